/*
 * Wraps a computation as a Callable that renames the running thread to threadName while compute
 * runs, then restores the old name and logs the elapsed milliseconds. The finally block does this
 * even when compute throws, and the exception then propagates.
 */
package app.handler;

import app.log.Logger;

import java.util.concurrent.Callable;

public abstract class NamedCallable<T> implements Callable<T> {
    public final String threadName;
    public TaskTimer timer = new TaskTimer();

    public NamedCallable(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public T call() {
        T result;
        timer.beginNamed(threadName);
        try {
            result = compute();
        } finally {
            long useTime = timer.end();
            if (Logger.enabled) {
                Logger.log("NamedCallable", "thread name: " + threadName + ", running use time: " + useTime + " ms");
            }
        }
        return result;
    }

    public abstract T compute();
}
