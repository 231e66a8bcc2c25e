/*
 * Wraps VLog for logging. Each method first asks LogConfig whether its Android priority may be
 * logged and, if so, forwards the message, and any Throwable, under the tag prefixed with
 * "RTCSDK/". With level set to INFO, debug("Peer", "x") is dropped, while error("Peer", "x") is
 * logged under the tag "RTCSDK/Peer".
 */
package rtc.log;

import android.util.Log;

import vivo.util.VLog;

public class RtcLog {
    public static void debug(String tag, String message) {
        if (!isLoggable(Log.DEBUG)) {
            return;
        }
        VLog.d(prefixTag(tag), message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable tr) {
        if (!isLoggable(Log.WARN)) {
            return;
        }
        VLog.w(prefixTag(tag), message, tr);
    }

    public static void info(String tag, String message) {
        if (!isLoggable(Log.INFO)) {
            return;
        }
        VLog.i(prefixTag(tag), message);
    }

    public static void verbose(String tag, String message) {
        if (!isLoggable(Log.VERBOSE)) {
            return;
        }
        VLog.v(prefixTag(tag), message);
    }

    public static void warn(String tag, String message) {
        if (!isLoggable(Log.WARN)) {
            return;
        }
        VLog.w(prefixTag(tag), message);
    }

    /**
     * ASSERT is the highest Android priority, so wtf passes any level setting as long as logging
     * is enabled.
     */
    public static void wtf(String tag, String message) {
        if (!isLoggable(Log.ASSERT)) {
            return;
        }
        VLog.wtf(prefixTag(tag), message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable tr) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        VLog.e(prefixTag(tag), message, tr);
    }

    public static void error(String tag, String message) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        VLog.e(prefixTag(tag), message);
    }

    /**
     * This is the single gate every method here uses, so changing LogConfig at runtime affects all
     * later calls.
     */
    public static boolean isLoggable(int level) {
        return LogConfig.isLoggable(level);
    }

    /***
     * 给每个tag加个前缀
     */
    public static String prefixTag(String tag) {
        return "RTCSDK" + "/" + tag;
    }
}
