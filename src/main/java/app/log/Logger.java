/*
 * Static logcat logger: each output method writes at its own level under the tag prefixed with
 * "VivoData.", and the short names (log, d, i, w, e, logError) forward to those methods. The
 * public boolean flags are set together by init and read through isDebug and isTypeCheckEnabled;
 * the output methods write without checking any of them.
 */
package app.log;

import android.content.Context;
import android.util.Log;

/**
 * Logger of the analytics SDK (appId "65"); every call ends as a logcat line. The flags only gate the
 * building of messages: debug levels follow {@link #init(Context, boolean)}, warnings and errors are on.
 */
public final class Logger {
    /**
     * A call with tag "Upload" logs under "VivoData.Upload".
     */
    private static final String PREFIX = "VivoData.";

    public static boolean DEBUG, VERBOSE, debug, debugEnabled, verbose, verboseEnabled, isDebug, isVerbose;
    /**
     * sStrictMode is never assigned in this class, so isTypeCheckEnabled stays false unless the
     * field is set directly.
     */
    public static boolean infoEnabled, showParamsEnabled, printParams, sStrictMode;
    /**
     * These start true, and init leaves them unchanged.
     */
    public static boolean enabled = true, errorEnabled = true, transmitEnabled = true;

    private Logger() {
    }

    /** Turns the debug levels on when asked or when logcat's level for the SDK tag is DEBUG. */
    public static void init(Context context, boolean force) {
        // Log.isLoggable is asked about the bare "VivoData" tag, not the prefixed tags the output
        // methods use, so that one logcat property decides the flags.
        boolean on = force || Log.isLoggable("VivoData", Log.DEBUG);
        DEBUG = debug = debugEnabled = isDebug = infoEnabled = showParamsEnabled = printParams = on;
        // Verbose needs debug on and logcat's VERBOSE level for the tag: force true with the tag
        // at its default INFO level gives debug on and verbose off.
        VERBOSE = verbose = verboseEnabled = isVerbose = on && Log.isLoggable("VivoData", Log.VERBOSE);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isTypeCheckEnabled() {
        return sStrictMode;
    }

    /**
     * Each call writes straight to logcat, so nothing is buffered to flush.
     */
    public static void flush() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(PREFIX + tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(PREFIX + tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(PREFIX + tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        warn(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
