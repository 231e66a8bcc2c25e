/*
 * Suppresses logging for a tag once that tag records too many calls within the last second. One
 * TimestampWindow per tag is kept in a concurrent map.
 */
package com.vivo.vcodeimpl.throttle;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogThrottle {

    public static final String TAG = RuleUtil.genTag(LogThrottle.class);

    public static LogThrottle getInstance() {
        return ThrottleHolder.getInstance();
    }

    public static class ThrottleHolder {
        public static final LogThrottle INSTANCE = new LogThrottle();

        public static LogThrottle getInstance() {
            return INSTANCE;
        }
    }

    private LogThrottle() {
    }

    public Map<String, TimestampWindow> counters = new ConcurrentHashMap<>();


    public boolean shouldLog(String tag) {
        if (TextUtils.isEmpty(tag)) {
            //unknown tag always log
            return true;
        }
        // Get-or-create is checked again under the map lock, so two threads that both see no
        // window do not each insert a fresh one and lose timestamps.
        TimestampWindow timestampWindow = counters.get(tag);
        if (timestampWindow == null) {
            synchronized (counters) {
                timestampWindow = counters.get(tag);
                if (timestampWindow == null) {
                    timestampWindow = new TimestampWindow();
                    counters.put(tag, timestampWindow);
                }
            }
        }
        // Every call is recorded, including suppressed ones, so steady output stays blocked.
        // Within one second, calls 1 to 298 return true. The 299th returns false and logs the
        // pause notice, and later calls return false silently until pruning lowers the count.
        timestampWindow.record();
        counters.put(tag, timestampWindow);
        if (timestampWindow.count() >= 299) {
            if (timestampWindow.count() == 299) {
                LogUtil.i(TAG, "TAG:" + tag + " Log printing has reached 300 lines per second. so pause!!!");
            }
            return false;
        }
        return true;
    }
}
