/*
 * Installs itself once as the default uncaught-exception handler, keeping the handler that was
 * there before. On a crash it reports with isCrash true, then passes the throwable on to that
 * previous handler.
 */
package com.vivo.vcode.exception;

import android.app.Application;

import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.interf.exception.IExceptionHandler;

/**
 * Sees the app's uncaught exceptions first, hands them to the registry's exception handler as
 * crashes, then to the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Stops a second init from wrapping this handler in another instance, which would report every
     * crash twice.
     */
    private static volatile boolean sInstalled = false;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Calls after the first do nothing.
     */
    public static synchronized void init(Application application) {
        if (!sInstalled) {
            sInstalled = true;
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            IExceptionHandler handler = TrackerRegistry.getExceptionHandler();
            if (handler != null) {
                handler.handle(thread, throwable, true);
            }
        } finally {
            // With no previous handler, the throwable stops here after reporting.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
