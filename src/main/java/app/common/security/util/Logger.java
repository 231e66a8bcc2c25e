package app.common.security.util;

import android.util.Log;

/**
 * Logger of the key SDK's keystore proxy.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
