/*
 * Wraps execute in a final run that renames the current thread to threadName and times the work. A
 * finally block restores the previous name and logs the duration, so subclasses override execute,
 * not run.
 */
package app.handler;

import app.log.Logger;

/**
 * task thread run
 */
public abstract class NamedRunnable implements Runnable {
    public final String threadName;
    public TaskTimer timer = new TaskTimer();

    public NamedRunnable(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final void run() {
        timer.beginNamed(threadName);
        try {
            execute();
        } finally {
            long useTime = timer.end();
            if (Logger.enabled) {
                Logger.log("NamedRunnable", "thread name: " + threadName + ", running use time: " + useTime + " ms");
            }
        }
    }

    public abstract void execute();
}
