package com.vivo.ic.webview;

import android.util.Log;

/**
 * Logger of the web view's spring helpers.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
