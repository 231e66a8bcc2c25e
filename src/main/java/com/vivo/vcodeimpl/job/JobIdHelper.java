/*
 * Generates job ids inside 7355608 to 7365607 and records the process id that created each one, so
 * ownership can be checked later. Generation and the ownership check synchronize on lock, which
 * guards the counter and the map.
 */
package com.vivo.vcodeimpl.job;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JobIdHelper {

    public static List<Integer> jobIds = new ArrayList<>();

    public static ArrayMap<Integer, Integer> jobIdPidMap = new ArrayMap<>(10);
    public static AtomicInteger idCounter = null;
    public static Object lock = new Object();
    public static int pid = android.os.Process.myPid();

    public static int unsetJobId = -1;

    /**
     * The id is the base, plus the process name's hash mod 10000, plus a counter whose first value
     * returned is 2. Different process names therefore start at different offsets.
     */
    public static int generateJobId() {
        synchronized (lock) {
            String processName = SystemUtil.getProcessName(TrackerConfigImpl.getInstance().getContext());
            if (idCounter == null) {
                idCounter = new AtomicInteger(1);
            }
            int newId;
            if (TextUtils.isEmpty(processName)) {
                // With no process name, the offset is the counter alone, and no wrap is applied.
                newId = 7355608 + idCounter.incrementAndGet();
            } else {
                newId = 7355608 + Math.abs(processName.hashCode()) % 10000 + idCounter.incrementAndGet();

                // Wraps back into the range: a hash remainder of 9998 with counter 2 gives an
                // offset of 10000, which becomes 7355608.
                if (newId >= 7365608) {
                    newId = 7355608 + (newId - 7355608) % 10000;
                }
            }
            LogUtil.i("JobIdHelper", "newId=" + newId + " process=" + processName + " pid=" + pid);
            jobIdPidMap.put(newId, pid);
            return newId;
        }
    }

    public static boolean isOwnedByThisProcess(int jobId) {
        synchronized (lock) {
            if (jobIdPidMap.isEmpty()) {
                return false;
            }
            Integer integer = jobIdPidMap.get(jobId);
            if (integer == null) {
                return false;
            }
            // True only if this process generated the id and the recorded pid equals the current
            // one.
            return integer.intValue() == android.os.Process.myPid();
        }
    }

    /**
     * A range test only; it says nothing about which process generated the id.
     */
    public static boolean isInJobIdRange(int jobId) {
        return jobId >= 7355608 && jobId < 7365608;
    }

}
