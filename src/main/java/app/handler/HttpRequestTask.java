/*
 * Runs one HTTP request as a named task: execute builds the request through createRequest, hands
 * it with the useCache flag to the factory's call, and routes the outcome through callback to
 * handleResponse or onFailure and then onFinished. When sync is true, startRequest blocks the
 * worker thread on lock until onFinished sets callDone and notifies, or until getTimeout
 * milliseconds pass. The running flag is true from execute until onFinished, so in async mode it
 * stays set after execute returns.
 */
package app.handler;

import android.os.SystemClock;

import app.database.Call;
import app.database.Callback;
import app.http.call.HttpRequestFactory;
import app.http.call.Request2;
import app.http.call.Response2;
import app.log.Logger;

import java.util.concurrent.TimeUnit;

public abstract class HttpRequestTask extends NamedRunnable {
    public final boolean sync;
    public HttpRequestFactory client;
    public boolean useCache;
    /**
     * Set in execute and cleared in onFinished; volatile so other threads can poll it while the
     * callback thread clears it.
     */
    public volatile boolean running = false;//is in request
    public Object lock = new Object();
    /**
     * Completion flag for sync mode, read and written under lock except for the reset in
     * startRequest.
     */
    private volatile boolean callDone = false;

    public HttpRequestTask(HttpRequestFactory client, String threadName, boolean sync, boolean useCache) {
        super(threadName);
        TimeUnit.SECONDS.toMillis(60L);
        this.client = client;
        this.sync = sync;
        this.useCache = useCache;
    }

    @Override
    public final void execute() {
        running = true;
        if (!startRequest()) {
            // no request could be created
            onFinished(3);
        }
    }

    public final boolean startRequest() {
        Request2 request = createRequest();
        if (request != null) {
            // Reset before enqueue, not after, because the callback may finish on another thread
            // before startRequest reaches the lock.
            callDone = false;
            this.client.newCall(request, this.useCache).enqueue(callback);
            if (this.sync) {
                synchronized (lock) {
                    long startTime = 0;
                    try {
                        //指定的请求超时时间必须是大于0
                        long maxWaitTime = Math.abs(getTimeout());
                        if (Logger.enabled) {
                            startTime = SystemClock.elapsedRealtime();
                            Logger.log("HttpRequestRunnable", "sync http request wait max time: " + maxWaitTime + " ms");
                        }
                        // Skips the wait when onFinished already ran, for example when the
                        // callback finished before this thread took the lock; otherwise wait would
                        // sleep the full timeout.
                        if (!callDone) {
                            lock.wait(maxWaitTime);
                        }
                        if (Logger.enabled) {
                            long costTime = SystemClock.elapsedRealtime() - startTime;
                            Logger.log("HttpRequestRunnable", "request use time : " + costTime + " ms");
                        }
                    } catch (Exception e) {
                        if (Logger.enabled) {
                            Logger.logError("HttpRequestRunnable", "request wait() exception!", e);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public abstract Request2 createRequest();

    public abstract long getTimeout();

    public abstract boolean handleResponse(Call<Response2> call, Response2 resp);

    public abstract void onFailure(Call<Response2> call, Throwable t);

    /**
     * reqCode: 0 response handled, 1 response not handled, 2 request failed, 3 no request created
     */
    public void onFinished(int reqCode) {
        if (Logger.enabled) {
            Logger.log("HttpRequestRunnable", "request finished requestCode: " + reqCode);
        }
        // wakes a sync request waiting in startRequest()
        if (sync) {
            synchronized (lock) {
                callDone = true;
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                    if (Logger.enabled) {
                        Logger.logError("HttpRequestRunnable", "request notifyAll() exception!", e);
                    }
                }
            }
        }
        running = false;
    }

    public Callback<Response2> callback = new Callback<Response2>() {
        @Override
        public void onSuccess(Call<Response2> call, Response2 response) {
            boolean success = handleResponse(call, response);
            onFinished(success ? 0 : 1);
        }

        @Override
        public void onFailure(Call<Response2> call, Throwable throwable) {
            HttpRequestTask.this.onFailure(call, throwable);
            onFinished(2);
        }
    };
}
