/*
 * Stores a batch of analytics events and reports the outcome. Each event becomes a cache item,
 * filed as failed if it should not be uploaded or as immediate otherwise. The three lists are
 * fields reused across runs and cleared by reset. Failed items go to the delivery's failed cache
 * and immediate ones are released after the write. The return value is the input size, or 0 for
 * null or empty input.
 */
package app.task;

import app.config2.NetworkUtils2;
import app.config2.ObjectPool;
import app.db.CacheItem;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 存储上传容错和实时上传的事件
 */
public class StorageTask extends Task<List<AnalyticsEvent>, Integer> {

    /**
     * Only when this is set, and the stored count has reached the policy maximum while the network
     * is ready, is a limitReport action dispatched with code 300.
     */
    public boolean limitReportEnabled = false;

    public final List<CacheItem> savedEvents;
    public final List<CacheItem> failedEvents;
    public final List<CacheItem> immEvents;

    public StorageTask(ObjectPool<Task<List<AnalyticsEvent>, Integer>> objectPool) {
        super(objectPool, "v-storage");
        savedEvents = new ArrayList<>();
        failedEvents = new ArrayList<>();
        immEvents = new ArrayList<>();
    }

    /**
     * 回收EventEntity类对象
     *
     * @param dataList 待回收的数据
     */
    public final void releaseEntities(List<CacheItem> dataList) {
        // Releases each item, then empties the list so released items cannot be reached through
        // it.
        for (CacheItem data : dataList) {
            data.release();
        }
        dataList.clear();
    }

    @Override
    public void reset() {
        super.reset();
        limitReportEnabled = false;
        savedEvents.clear();
        failedEvents.clear();
        immEvents.clear();
    }

    @Override
    public Integer process(List<AnalyticsEvent> dataList) {
        if (Logger.debugEnabled)
            Logger.info("StorageTask", "apply:" + dataList);
        // Empty input returns before any database work or report.
        if (dataList == null || dataList.size() == 0) return 0;
        DbInitTask dbInitTask = manager.obtainDBInitTask(context, chain, key);
        dbInitTask.process(dataList);
        dbInitTask.recycle();
        int currentNum = 0;
        // The value returned by deleteKey is used as the index id for every item built below.
        int indexId = context.getStorage().deleteKey(appId);
        for (AnalyticsEvent event : dataList) {
            CacheItem data = context.getConfig().getEventEntity2(event, indexId, config.getCallbacks(), context.getPolicy());
            savedEvents.add(data);
            if (!EventHelper.shouldUpload(event)) {
                if (Logger.debugEnabled)
                    Logger.debug("StorageTask", "imm failed event add to cache: " + event);
                failedEvents.add(data);
            } else {
                immEvents.add(data);
            }
        }
        if (Logger.debugEnabled) {
            for (int i = 0; i < savedEvents.size(); i++) {
                CacheItem item = savedEvents.get(i);
                Logger.debug("StorageTask", "SQL_INSERT_11111 mAppId:" + appId + " index: " + i + " EventEntity:" + item);
            }
        }
        // What queryEntries returns is taken as the inserted items, and the difference counts as
        // write failures: 10 saved and 8 returned adds 2.
        List<CacheItem> exceptEvents = context.getStorage().queryEntries(appId, savedEvents);
        int exceptSize = exceptEvents == null ? 0 : exceptEvents.size();
        currentNum = context.getStorage().count(appId);
        if (Logger.debugEnabled)
            Logger.debug("StorageTask", "insert event of count: " + exceptSize);
        int dropped = savedEvents.size() - exceptSize;
        if (dropped > 0) {
            paramCache.addWriteFailed(dropped);
        }
        int maxCount = context.getPolicy().getMaxSize();
        if (limitReportEnabled
                && currentNum >= maxCount
                && NetworkUtils2.isNetworkReady()) {
            String ext = null;
            if (Logger.debugEnabled) {
                ext = "storage totalCount = " + currentNum + ", upload data";
            }
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 300, "limitReport", ext);
            dispatcher.dispatch(result);
        }

        // Any inserted item makes the report 300 with a success message; none gives 301.
        int statusCode = exceptSize > 0 ? 300 : 301;
        String message = (exceptSize > 0) ? "save data success!" : "save events data failed ! ";
        ReportResult result = ReportResult.obtain();
        result.initWithEvents(appId, dataList, statusCode, message);
        dispatcher.dispatch(result);

        // Only the immediate items are released here; the saved and failed lists keep their items
        // until reset clears them.
        context.getDelivery().cacheFailed(failedEvents);
        releaseEntities(immEvents);
        return dataList.size();
    }

}
