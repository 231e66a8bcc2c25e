/*
 * Bounds a piece of work in time: compute starts doWork on a fresh thread named taskName and waits
 * up to getTimeoutMillis for its result. On a timeout, an exception from doWork or an interrupt,
 * the error is logged and null is returned, and the worker thread is left to finish on its own.
 */
package app.handler;

import app.log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class TimedCallable<T> extends NamedCallable<T> {
    public final String taskName;

    public TimedCallable(String threadName) {
        super(threadName);
        TimeUnit.SECONDS.toMillis(60L);
        this.taskName = threadName;
    }

    public abstract T doWork();

    @Override
    public final T compute() {
        FutureTask<T> mFuture = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return doWork();
            }
        });
        new Thread(mFuture, taskName).start();
        T result = null;
        try {
            result = mFuture.get(getTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that the interrupted get cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            if (Logger.enabled) {
                Logger.logError("WaitTimeRunnable", "FutureTask.get() time out!!", e);
            }
        }
        if (Logger.enabled) {
            Logger.log("WaitTimeRunnable", "FutureTask of " + taskName + " finished!!");
        }
        return result;
    }

    public abstract long getTimeoutMillis();
}
