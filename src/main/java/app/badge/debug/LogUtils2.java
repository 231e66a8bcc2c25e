/*
 * Thin logging helpers that pass each message straight to android.util.Log at the matching level;
 * debug and info messages are written whatever sDebug says.
 */
package app.badge.debug;

import android.util.Log;

/**
 * Logger of the blur and badge helpers. sDebug only gates the building of detailed messages.
 */
public final class LogUtils2 {
    /**
     * Read once when the class loads, so a later change of the tag's log level is not seen until
     * the process restarts.
     */
    public static boolean sDebug = Log.isLoggable("TorviRia", Log.DEBUG);

    private LogUtils2() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
