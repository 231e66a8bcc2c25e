/*
 * Static wrappers that hand tag and message straight to android.util.Log at debug, info, warn and
 * error level, plus an error variant that also logs a throwable.
 */
package com.vivo.security.ic;

import android.util.Log;

/**
 * Logger of the security SDK (1.0.9).
 */
public final class VLog {

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private VLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
