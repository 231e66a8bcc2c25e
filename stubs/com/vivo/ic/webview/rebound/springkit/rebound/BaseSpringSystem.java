/*
 * Stand-in for the vendor web SDK's spring system base (not on any registry): binds itself to the
 * looper that drives it. The copy holds no springs, so a frame has nothing to advance.
 */
package com.vivo.ic.webview.rebound.springkit.rebound;

public class BaseSpringSystem {
    private final SpringLooper springLooper;

    public BaseSpringSystem(SpringLooper springLooper) {
        if (springLooper == null) {
            throw new IllegalArgumentException("springLooper is required");
        }
        this.springLooper = springLooper;
        springLooper.setSpringSystem(this);
    }

    /** One frame of ellapsedMillis; the looper calls it while it runs. */
    public void loop(double ellapsedMillis) {
    }
}
