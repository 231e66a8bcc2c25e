/*
 * Writes SDK log lines through android.util.Log under the caller's tag. Debug lines check
 * LogCtrl.isDebug() on every call, so a change of the switch takes effect at once. Info, warning
 * and error lines are always written.
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

/**
 * The tracker SDK's logger: each call is a logcat line through android.util.Log. Debug lines are
 * written only while LogCtrl has logging on.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (LogCtrl.isDebug()) {
            // String.valueOf turns a null message into the text "null", so each overload passes a
            // real string on instead of null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LogCtrl.isDebug()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
