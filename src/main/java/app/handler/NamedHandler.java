/*
 * Base Handler that casts each message's obj to T and passes it, with what, to onHandle on the
 * looper's thread, timing the call with a TaskTimer and logging tag, result and duration. begin
 * passes no name, so the thread keeps its own name. The boolean that onHandle returns is only
 * logged.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

public abstract class NamedHandler<T> extends Handler {
    public final TaskTimer timer = new TaskTimer();

    public NamedHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        timer.begin();
        //noinspection unchecked
        boolean result = onHandle(msg.what, (T) msg.obj);
        long useTime = timer.endWith(msg.what, getTag(), isTimingEnabled());
        String currentThreadName = Thread.currentThread().getName();
        if (Logger.enabled) {
            Logger.log("NamedHandler", "[" + getTag() + "]-what: " + msg.what + ", result: " + result + ", thread name: " + currentThreadName + " running use time: " + useTime + " ms");
        }
    }

    public abstract String getTag();

    public boolean isTimingEnabled() {
        return true;
    }

    public abstract boolean onHandle(int what, T data);
}
