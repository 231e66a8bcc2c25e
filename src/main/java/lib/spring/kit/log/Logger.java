package lib.spring.kit.log;

import android.util.Log;

/**
 * Logger of the spring kit (scroller, nested-scroll layouts, snap helpers); each level goes to
 * logcat under the caller's tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
