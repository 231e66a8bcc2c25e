/*
 * Forwards each call straight to android.util.Log at the matching level (debug to d, info to i,
 * error to e), passing the tag, message and optional throwable unchanged.
 */
package lib.securekey.sdk.util;

import android.util.Log;

/**
 * Logger of the secure-key SDK's platform and node classes.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
