package com.vivo.vcodeimpl.log;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Second name of the tracker logger, used by a few core classes; hands on to LogUtil.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogUtil.w(tag, msg);
    }
}
