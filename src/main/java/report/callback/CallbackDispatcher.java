/*
 * Forwards report results to registered batch callbacks, but only for codes at or below 1000 whose
 * event name is one of four accepted names, labelling each with text chosen from its event type
 * and net type.
 */
package report.callback;

import android.text.TextUtils;

import app.core.BatchCallback;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackDispatcher {

    public List<BatchCallback> callbacks;
    public List<String> validEventNames;

    public CallbackDispatcher() {
        // Copy-on-write, so callbacks can be added or removed while a dispatch is iterating, with
        // each dispatch seeing a snapshot.
        this.callbacks = new CopyOnWriteArrayList<>();
        this.validEventNames = new ArrayList<>();
        initEventNames();
    }

    public final void initEventNames() {
        this.validEventNames.add("init");
        this.validEventNames.add("manualReport");
        this.validEventNames.add("onDelayEvent");
        this.validEventNames.add("onImmediateEvent");
    }

    public final boolean isValidEvent(String name) {
        return !TextUtils.isEmpty(name) && this.validEventNames.contains(name);
    }

    /**
     * Appends nothing for an event type other than 101, 102 or 103, or for a net type other than 0
     * and 1, such as the -1 a ReportResult holds when it has no events.
     */
    public final void appendLabels(int eventType, int netType, StringBuilder builder) {
        if (eventType == 101) {
            builder.append("路径");
        } else if (eventType == 102) {
            builder.append("独立");
        } else if (eventType == 103) {
            builder.append("监控");
        }
        if (netType == 0) {
            builder.append("延时埋点 ");
        } else if (netType == 1) {
            builder.append("实时埋点 ");
        }
    }

    public void dispatch(ReportResult result) {
        // Example: code 1000 is dispatched, while 1001 is dropped.
        if (result == null || result.getCode() > 1000) {
            return;
        }
        int code = result.getCode();
        String eventName = result.getEventName();
        String msg = result.getMsg();
        if (isValidEvent(eventName)) {
            StringBuilder builder = new StringBuilder();
            appendLabels(result.getEventType(), result.getNetType(), builder);
            builder.append(result.getEventName());
            // The try wraps the whole loop, so a callback that throws stops delivery to the
            // callbacks after it for this result, and the error is logged only when debug logging
            // is on.
            try {
                for (BatchCallback callback : this.callbacks) {
                    callback.onBatch(code, builder.toString(), result.getEvents(), msg);
                }
            } catch (Throwable e) {
                if (Logger.debugEnabled) {
                    Logger.error("CallbackWrapper", "callback onRespond happen Exception:" + e);
                }
            }
        }
    }

    public void addCallback(BatchCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(BatchCallback callback) {
        this.callbacks.remove(callback);
    }
}
