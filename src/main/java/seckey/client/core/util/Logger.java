/*
 * Wraps android.util.Log at debug, info, warn and error levels for the cipher code; overloads
 * taking a CipherConfig put a bracketed prefix of its short name and level before the message, and
 * the prefix is package-visible so ActionLogger builds its lines the same way.
 */
package seckey.client.core.util;

import android.util.Log;

import seckey.update.CipherConfig;

/**
 * Logger of the key SDK's cipher; lines about one cipher carry its short name and level.
 */
public class Logger {

    public static void debug(String tag, CipherConfig config, String msg) {
        Log.d(tag, prefix(config) + msg);
    }

    public static void info(String tag, CipherConfig config, String msg) {
        Log.i(tag, prefix(config) + msg);
    }

    public static void info(String tag, CipherConfig config, String msg, Throwable t) {
        Log.i(tag, prefix(config) + msg, t);
    }

    public static void warn(String tag, CipherConfig config, String msg) {
        Log.w(tag, prefix(config) + msg);
    }

    public static void error(String tag, CipherConfig config, String msg) {
        Log.e(tag, prefix(config) + msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static String prefix(CipherConfig config) {
        // A null config adds nothing; otherwise short name "aes" at level 2 gives "[aes/2] ".
        return config == null ? "" : "[" + config.getShortName() + "/" + config.getLevel() + "] ";
    }
}
