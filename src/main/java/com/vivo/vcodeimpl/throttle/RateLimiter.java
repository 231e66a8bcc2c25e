/*
 * Per-tag limiter over a sliding one-second window that returns a status code rather than
 * throwing.
 */
package com.vivo.vcodeimpl.throttle;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RateLimiter {

    public Map<String, TimestampWindow> counters = new ConcurrentHashMap<>();

    public static RateLimiter getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final RateLimiter INSTANCE = new RateLimiter();

        public static RateLimiter getInstance() {
            return INSTANCE;
        }
    }

    private RateLimiter() {
    }

    /**
     * @return <pre>
     *     1: normal
     *     -1: invalid tag
     *     -2: traffic limit
     * </pre>
     */
    public int checkLimit(String tag, int limit) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        TimestampWindow timestampWindow;
        // Lookup, creation and recording happen under one lock on the singleton, and a rejected
        // call is still recorded.
        synchronized (this) {
            timestampWindow = counters.get(tag);
            if (timestampWindow == null) {
                timestampWindow = new TimestampWindow();
            }
            timestampWindow.record();
            counters.put(tag, timestampWindow);
        }
        // The count includes this call. With limit 5, calls 1 to 4 within a second return 1 and
        // the fifth returns -2. A limit of zero or below always returns -2.
        if (timestampWindow.count() >= limit) {
            return -2;
        }
        return 1;
    }

}
