/*
 * Abstract looper whose start and stop are left to subclasses; setSpringSystem stores the system
 * it works with.
 */
package com.vivo.ic.webview.rebound.springkit.rebound;

public abstract class SpringLooper {
    public BaseSpringSystem mSpringSystem;

    public abstract void start();
    public abstract void stop();

    public void setSpringSystem(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }
}
