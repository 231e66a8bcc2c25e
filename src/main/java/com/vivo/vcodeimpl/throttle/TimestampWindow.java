/*
 * Counts events in the last second. record appends a monotonic timestamp and drops stale ones, and
 * count reports the size; both run under one lock.
 */
package com.vivo.vcodeimpl.throttle;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimestampWindow {

    public List<Long> timestamps = new ArrayList<>();
    public final Object lock = new Object();

    public void record() {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        synchronized (lock) {
            timestamps.add(now);
            prune(now);
        }
    }

    /**
     * count does not prune, so it reflects the window as of the last record.
     */
    public int count() {
        synchronized (lock) {
            return timestamps.size();
        }
    }

    private void prune(long now) {
        Iterator<Long> iterator = timestamps.iterator();
        while (iterator.hasNext()) {
            Long item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            long abs = Math.abs(now - item);
            if (abs > 1000) {
                //only keep the timestamps in last one second
                iterator.remove();
            } else {
                // Timestamps are appended in nondecreasing order, so the first one within 1000 ms
                // ends the scan.
                break;
            }
        }
    }
}
