/*
 * Adds no behavior to BaseSpringSystem; create() builds one with the looper from
 * AndroidSpringLooperFactory, while the constructor accepts any SpringLooper.
 */
package com.vivo.ic.webview.rebound.springkit.rebound;

public class SpringSystem extends BaseSpringSystem {

    /**
     * Creates a new instance of SpringSystem.
     */
    public static SpringSystem create() {
        return new SpringSystem(AndroidSpringLooperFactory.createSpringLooper());
    }

    public SpringSystem(SpringLooper springLooper) {
        super(springLooper);
    }
}
