/*
 * Measures elapsed time with SystemClock.elapsedRealtime and can rename the current thread for a
 * while: beginNamed saves the old name and sets the new one, and endWith restores it, clears the
 * state and returns the milliseconds between the two calls. Calls must pair on the same thread,
 * since one instance holds a single start time.
 */
package app.handler;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class TaskTimer {


    private static final long LONG_EXECUTING_THRESHOLD = TimeUnit.MINUTES.toMillis(2);
    public long startTime = 0;
    public String previousName = "";

    public void begin() {
        beginNamed("");
    }

    public long end() {
        return endWith(-1, "", true);
    }

    public void reset() {
        startTime = 0;
        previousName = "";
    }

    public void beginNamed(String name) {
        startTime = SystemClock.elapsedRealtime();
        if (!TextUtils.isEmpty(name)) {
            String currentThreadName = Thread.currentThread().getName();
            // An empty current name is stored as empty, so endWith leaves the task name on the
            // thread.
            previousName = TextUtils.isEmpty(currentThreadName) ? "" : currentThreadName;
            Thread.currentThread().setName(name);
        }
    }

    public long endWith(int what, String tag, boolean timingEnabled) {

        long finishTime = SystemClock.elapsedRealtime();
        long timeTaken = finishTime - startTime;

        if (!TextUtils.isEmpty(previousName)) {
            Thread.currentThread().setName(previousName);
        }

        startTime = 0;
        previousName = "";

        return timeTaken;

    }
}
