/*
 * Handles the response of a retry upload of cached items and returns the same batch. A missing
 * response logs and cancels. A good body records success and data cost, then marks the retry items
 * as sent. Any other response reports code 212 and marks the items as failed.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.db.callback.CacheListener;
import app.http.call.Response2;
import app.log.Logger;
import app.upload.core.ChainContext;
import report.callback.ReportResult;

import java.util.List;

public class ImmRetryResultHandleTask extends Task<EventBatch, EventBatch> {

    public ImmRetryResultHandleTask(ObjectPool<Task<EventBatch, EventBatch>> objectPool) {
        super(objectPool, "v-retry-imme");
    }

    @Override
    public EventBatch process(EventBatch entity) {
        Response2 response = entity.getResponse();
        List<CacheItem> cacheList = entity.getRetryItems();
        entity.getPayload();
        context.getEventType();

        // Obtained before the response is checked, so the single recycle at the end covers all
        // three paths, including the missing-response one.
        ImmRetryResultCallback callback = ImmRetryResultCallback.obtain(appId, context);
        if (response == null) {
            if (Logger.debugEnabled)
                Logger.debug("ImmRetryResultHandleTask", "response is exception!!!,interrupt");
            cancel();
        } else {
            // Success does not call cancel here; only the missing-response path does.
            if (response.isOkBody()) {

                // The success count is the number of retried cache items, since this batch has no
                // event list.
                paramCache.addSuccess(cacheList.size(), 1).commitAll();
                // Same priority rule as the immediate path: cost is recorded for priority 0 or for
                // 2 and above.
                if (response.priority != 1 && response.priority > -1) {
                    paramCache.addDataCost(response.getTotalBytes(), 10).commitAll();
                }
                context.getDelivery().markRetrySent(cacheList, callback);
                if (Logger.debugEnabled)
                    Logger.debug("ImmRetryResultHandleTask", "retry events upload success!");
            } else {
                // Failure reports the fixed code 212 before the items are handed back through
                // markRetryFailed; no code is derived from the response.
                ReportResult result = ReportResult.obtain();
                result.initWithMsg(appId, 212, "重试上报失败");
                dispatcher.dispatch(result);
                context.getDelivery().markRetryFailed(cacheList, callback);
                if (Logger.debugEnabled)
                    Logger.debug("ImmRetryResultHandleTask", "retry events upload failure!!!");
            }
        }

        callback.recycle();
        return entity;
    }


    /**
     * Retry counterpart of the immediate result callback, with the same pooling, fields and reset.
     */
    public static class ImmRetryResultCallback extends ObjectPool.Poolable<ImmRetryResultCallback> implements CacheListener {

        public String appId;

        public ChainContext dispatcher;

        public static ImmRetryResultCallback obtain(String id, ChainContext dispatcher) {
            ImmRetryResultCallback handler = POOL.acquire();
            if (handler != null) {
                handler.dispatcher = dispatcher;
                handler.appId = id;
            }
            return handler;
        }

        private static final ObjectPool.Factory<ImmRetryResultCallback> FACTORY = new ObjectPool.Factory<ImmRetryResultCallback>() {
            @Override
            public ImmRetryResultCallback create() {
                return new ImmRetryResultCallback();
            }
        };

        public static final ObjectPool<ImmRetryResultCallback> POOL = new ObjectPool<>(2, "CacheAssistCallback", FACTORY);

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

            if (hasMore) {
                dispatcher.setAppId("uploadDelaySchedule");
            }

            if (items != null) {
                dispatcher.getStorage().updateEntries(appId, items);
            }
        }

    }

}
