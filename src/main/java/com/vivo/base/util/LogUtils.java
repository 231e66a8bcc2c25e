package com.vivo.base.util;

import android.util.Log;

/** The older app's logger: lines to logcat. */
public class LogUtils {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
