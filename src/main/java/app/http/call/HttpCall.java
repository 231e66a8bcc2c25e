/*
 * Wraps one HttpCallImpl so it runs at most once, either on the caller's thread through execute or
 * on a shared pool thread through enqueue. An HttpRequestException never escapes: execute turns it
 * into a Response2 built by Response2.fromError, while enqueue hands the exception to onFailure.
 */
package app.http.call;

import app.database.Call;
import app.database.Callback;
import app.database.ThreadPool;
import app.event.error.HttpRequestException;
import app.log.Logger;
import app.handler.NamedRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpCall implements Call<Response2> {

    /**
     * getAndSet checks and marks in one atomic step, so if two threads race, only one proceeds and
     * the other gets IllegalStateException; a call to execute also rules out a later enqueue, and
     * the reverse.
     */
    public volatile AtomicBoolean executed = new AtomicBoolean(false);

    public final HttpCallImpl httpCall;

    /**
     * Static, so every HttpCall shares this one pool.
     */
    public static final ThreadPool executor = new ThreadPool("v-http-executor");

    public HttpCall(Request2 req, Codec codec,
             SSLSocketFactory factory2, HostnameVerifier v2, boolean manual) {
        this.httpCall = new HttpCallImpl(req, codec, factory2, v2, manual);
    }

    @Override
    public Response2 execute() {
        if (executed.getAndSet(true))
            throw new IllegalStateException("Already executed.");
        Response2 src;
        try {
            src = this.httpCall.execute();
        } catch (HttpRequestException e) {
            // The caller gets an error response in place of the exception, so it must inspect the
            // response to tell success from failure.
            src = Response2.fromError(e);
            if (Logger.debug)
                Logger.log("HttpCall", "http request failed!!!", e);
        }
        return src;
    }

    @Override
    public void enqueue(final Callback<Response2> responseCallback) {
        if (executed.getAndSet(true))
            throw new IllegalStateException("Already executed.");
        // The request and both callbacks run on the pool thread, not on the thread that called
        // enqueue.
        executor.getExecutor().execute(new NamedRunnable("v-http-request") {
            @Override
            public void execute() {
                Response2 src = null;
                HttpRequestException e = null;
                try {
                    src = httpCall.execute();
                } catch (HttpRequestException ex) {
                    e = ex;
                    src = Response2.fromError(e);
                    if (Logger.debug)
                        Logger.log("HttpCall", "http request failed!!!", e);
                }

                // e stays null only when httpCall.execute returned normally, so it alone picks the
                // callback.
                if (e == null) {
                    responseCallback.onSuccess(HttpCall.this, src);
                } else {
                    responseCallback.onFailure(HttpCall.this, e);
                }
            }
        });
    }
}
