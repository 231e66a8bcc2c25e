/*
 * Thin wrappers over android.util.Log for the key update code: info and error go to Log.i and
 * Log.e, every log overload goes to Log.d, and overloads taking a CipherConfig put its short name
 * before the message.
 */
package sdk.security.seckey.util;

import android.util.Log;

import seckey.update.CipherConfig;

/**
 * Logger of the key SDK's key update.
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, CipherConfig config, String msg) {
        Log.i(tag, prefix(config) + msg);
    }

    public static void error(String tag, CipherConfig config, String msg) {
        Log.e(tag, prefix(config) + msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void log(String tag, CipherConfig config, String msg, Throwable t) {
        Log.d(tag, prefix(config) + msg, t);
    }

    private static String prefix(CipherConfig config) {
        // A null config adds nothing; otherwise short name "aes" gives "[aes] " before the
        // message.
        return config == null ? "" : "[" + config.getShortName() + "] ";
    }
}
