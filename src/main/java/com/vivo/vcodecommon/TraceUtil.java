/*
 * Measures elapsed time between paired begin and end calls and logs each span in milliseconds.
 * Start times sit in one shared map keyed by mark alone, so the tag only picks the log channel,
 * and two callers using the same mark overwrite each other.
 */
package com.vivo.vcodecommon;

import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * trace util
 */
@Keep
public class TraceUtil {
    /**
     * Guarded by synchronizing on itself; begin adds an entry and end removes it, so unmatched
     * begins stay until the MAX check blocks new ones.
     */
    public static final ArrayMap<String, Long> TAGS = new ArrayMap<>();
    public static final int MAX = 200;

    public static void begin(String tag, String mark) {
        if (tag == null || mark == null) {
            return;
        }
        synchronized (TAGS) {
            if (TAGS.size() > MAX) {
                LogUtil.w(tag, "Trace reach threshold, ignore the mark: " + mark);
                return;
            }
            Long begin = TAGS.get(mark);
            if (begin != null) {
                LogUtil.w(tag, "Trace ignore the present mark: " + mark);
            }
            TAGS.put(mark, SystemClock.uptimeMillis());
            LogUtil.d(tag, mark + " begin");
        }
    }

    public static void end(String tag, String mark) {
        if (tag == null || mark == null) {
            return;
        }
        // Read before taking the lock so that time spent waiting for the lock is not counted in
        // the span.
        long end = SystemClock.uptimeMillis();
        synchronized (TAGS) {
            Long value = TAGS.remove(mark);
            if (value != null) {
                LogUtil.d(tag, StringUtil.concat(mark, " end [", end - value, " ms]"));
            } else {
                LogUtil.w(tag, "Trace no begin: " + mark);
            }
        }
    }
}
