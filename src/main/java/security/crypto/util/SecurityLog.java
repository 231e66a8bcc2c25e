/*
 * Forwards tagged debug messages, and error messages with a throwable, to Android's Log.
 */
package security.crypto.util;

import android.util.Log;

/**
 * Logger of the security SDK.
 */
public class SecurityLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
