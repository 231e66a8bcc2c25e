/*
 * Starts the retry path by taking the delivery's pending cached items and wrapping them as retry
 * items in a new EventBatch, or cancelling and returning null when none are pending.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.log.Logger;

import java.util.List;

public class ImmRetryTask extends Task<String, EventBatch> {

    public ImmRetryTask(ObjectPool<Task<String, EventBatch>> objectPool) {
        super(objectPool, "v-retry-imme");
    }

    @Override
    public EventBatch process(String action) {
        List<CacheItem> retryCache = context.getDelivery().getPendingItems();
        // Null and empty pending lists both stop here without any report.
        if (retryCache == null || retryCache.size() == 0) {
            cancel();
            if (Logger.debugEnabled)
                Logger.debug("ImmRetryTask", "retry events is empty!!!!");
            return null;
        }
        if (Logger.debugEnabled)
            Logger.debug("ImmRetryTask", "retry events size = " + retryCache.size());
        EventBatch entity = new EventBatch();
        entity.setRetryItems(retryCache);
        return entity;
    }

}
