/*
 * Handles the outcome of an immediate upload carried in an EventBatch and always returns the
 * batch's event list. A missing response only cancels. Otherwise a pooled ImmResultCallback is
 * given to the delivery so it can mark the batch's cached items as sent or failed, and reports are
 * dispatched with a code derived from the response. The callback writes returned entries back to
 * storage and can switch the context's app id to the delay-schedule action.
 */
package app.task;

import android.text.TextUtils;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.db.callback.CacheListener;
import app.event.AnalyticsEvent;
import app.http.call.Response2;
import app.log.Logger;
import app.upload.core.ChainContext;
import report.callback.ReportResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 立即上传结果处理
 */
public class ImmResultHandleTask extends Task<EventBatch, List<AnalyticsEvent>> {

    public ImmResultHandleTask(ObjectPool<Task<EventBatch, List<AnalyticsEvent>>> objectPool) {
        super(objectPool, "v-imm-result");
    }

    @Override
    public List<AnalyticsEvent> process(EventBatch entity) {
        Response2 response = entity.getResponse();
        List<AnalyticsEvent> events = entity.getEvents();
        List<CacheItem> cacheList = entity.getCacheItems();
        String json = entity.getPayload();
        int eventType = context.getEventType();
        if (response == null) {
            cancel();
        } else {
            // It is recycled after either branch has handed it to the delivery.
            ImmResultCallback callback = ImmResultCallback.obtain(appId, context);
            if (response.isOkBody()) {
                // A good body also cancels: after the success count is recorded, code 200 is
                // reported and no later task gets the events.
                cancel();
                paramCache.addSuccess(events.size(), 1).commitAll();
                // Data cost is added only for priority 0 or 2 and above; priority 1 and negative
                // values are skipped.
                if (response.priority != 1 && response.priority > -1) {
                    paramCache.addDataCost(response.getTotalBytes(), 10).commitAll();
                }
                String msg = buildMessage("upload successfully! ", eventType, json);
                context.getDelivery().markSent(cacheList, callback);
                ReportResult result = ReportResult.obtain();
                result.initWithEvents(appId, events, 200, msg);
                dispatcher.dispatch(result);
            } else {
                int code;
                String msg;
                // A successful response without an ok body gets code 209. Any other failure adds
                // 200 to the error code, so error code 5 becomes 205.
                if (response.isSuccessful()) {
                    code = 209;
                    msg = buildMessage("server return exception! ", eventType, json);
                } else {
                    code = response.error.getCode() + 200;
                    msg = buildMessage("has occurred a network exception! ", eventType, json);
                }
                // The items go back to the delivery as failed, then two reports follow: a generic
                // one with code 213 and one listing the events with the derived code.
                context.getDelivery().markFailed(cacheList, callback);
                ReportResult failure = ReportResult.obtain();
                failure.initWithMsg(appId, 213, "实时埋点上报失败");
                dispatcher.dispatch(failure);

                ReportResult result = ReportResult.obtain();
                result.initWithEvents(appId, events, code, msg);
                dispatcher.dispatch(result);
            }
            callback.recycle();
            return events;
        }
        return events;
    }


    /**
     * Wraps the action as JSON with msg, eventType and data only when verbose logging is on and a
     * payload exists; otherwise, or if building the JSON throws, the plain action text is
     * returned.
     */
    public final String buildMessage(String action, int eventType, String json) {
        if (Logger.verboseEnabled && !TextUtils.isEmpty(json)) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("msg", action);
                payload.put("eventType", eventType);
                payload.put("data", json);
                return payload.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return action;
        }
        return action;
    }


    /**
     * Pooled CacheListener: obtain fills appId and the chain context, and reset clears both.
     */
    public static class ImmResultCallback extends ObjectPool.Poolable<ImmResultCallback> implements CacheListener {

        public String appId;

        public ChainContext dispatcher;

        public static ImmResultCallback obtain(String id, ChainContext dispatcher) {
            ImmResultCallback handler = POOL.acquire();
            if (handler != null) {
                handler.dispatcher = dispatcher;
                handler.appId = id;
            }
            return handler;
        }

        private static final ObjectPool.Factory<ImmResultCallback> FACTORY = new ObjectPool.Factory<ImmResultCallback>() {
            @Override
            public ImmResultCallback create() {
                return new ImmResultCallback();
            }
        };

        public static final ObjectPool<ImmResultCallback> POOL = new ObjectPool<>(2, "CacheAssistCallback", FACTORY);

        public void recycle() {
            POOL.release(this);
        }

        @Override
        public void reset() {
            dispatcher = null;
            appId = null;
        }

        @Override
        public void onCacheResult(boolean hasMore, List<CacheItem> items) {
            if (items != null) {
                dispatcher.getStorage().updateEntries(appId, items);
            }
            if (hasMore) {
                dispatcher.setAppId("uploadDelaySchedule");
            }
        }

    }

}
