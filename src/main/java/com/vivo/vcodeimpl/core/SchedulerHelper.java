/*
 * Lazily created holder of a single "VCodeScheduler" HandlerThread whose looper callers use for
 * their handlers. Callers test the thread with isThreadDead and, when it is dead, swap their
 * handler for one from rebuildHandler on a new thread.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.vcodecommon.logcat.LogUtil;

public class SchedulerHelper {
    public static SchedulerHelper instance;
    public HandlerThread schedulerThread;

    public SchedulerHelper() {
        if (null == schedulerThread) {
            schedulerThread = new HandlerThread("VCodeScheduler");
            schedulerThread.start();
        }
    }

    public static SchedulerHelper getInstance() {
        // Double-checked locking on the class, so only the first caller under contention creates
        // the instance.
        if (null == instance) {
            synchronized (SchedulerHelper.class) {
                if (null == instance) {
                    instance = new SchedulerHelper();
                }
            }
        }
        return instance;
    }

    public Looper getLooper() {
        return schedulerThread.getLooper();
    }

    /**
     * Drops the old handler's callbacks and returns a handler on a freshly started thread; the
     * caller must use the returned handler.
     */
    public synchronized Handler rebuildHandler(Handler handler) {
        Looper looper = handler.getLooper();
        Thread thread = looper.getThread();
        LogUtil.i("VCode/ThreadPoolHelper", "The handler looper is " + looper + "thread name is " + thread + " isAlive is " + thread +
                " isCurrentThread is " );
        schedulerThread = new HandlerThread("VCodeScheduler");
        schedulerThread.start();
        handler.removeCallbacksAndMessages(null);
        return new Handler(schedulerThread.getLooper());
    }

    /**
     * A dead thread is told to quit and reported dead; the handler argument is not read.
     */
    public synchronized boolean isThreadDead(Handler handler) {
        if (null == schedulerThread) {
            LogUtil.i("VCode/ThreadPoolHelper", "The The HandlerThread is null");
            return true;
        }
        if (!schedulerThread.isAlive()) {
            schedulerThread.quitSafely();
            LogUtil.i("VCode/ThreadPoolHelper", "The The HandlerThread is alive" + schedulerThread.isAlive() + " thread name is " + schedulerThread.getName());
            return true;
        }
        return false;
    }
}
