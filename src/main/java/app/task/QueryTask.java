/*
 * Reads the next stored record for delayed upload after a series of gates. A per-type counter
 * checks the sending count once enough connections have been opened. Invalid identifiers, disabled
 * reporting, network limits and traffic limits each cancel with their own report. Past the gates,
 * it initialises the database and reads a record, handing it back unsent if its items are in
 * flight or pending. Otherwise it restores the items, bumps the counters and dispatches a continue
 * action when data remains.
 */
package app.task;

import app.config2.CommonUtils;
import app.config2.NetworkUtils2;
import app.config2.ObjectPool;
import app.db.EventRecord;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 查询任务
 */
public class QueryTask extends Task<Integer, EventRecord> {

    public QueryTask(ObjectPool<Task<Integer, EventRecord>> objectPool) {
        super(objectPool, "v-query");
    }

    @Override
    public EventRecord process(Integer count) {
        int eventType = context.getEventType();
        // Incremented once per record handed on. When it reaches POOL_SIZE it is reset to 0, and
        // the query goes on only if nothing is sending and the key is not a continue action.
        AtomicInteger currentCount = context.getCounter(11);
        EventRecord entity = null;
        if (currentCount.get() >= CommonUtils.POOL_SIZE) {
            currentCount.set(0);
            int advanced = context.getSendingCount().get();
            // For example, with two uploads still sending the task cancels, and with none sending
            // an uploadDelayContinue trigger still stops.
            boolean intercept = advanced != 0
                    || "uploadDelayContinue".equals(key);
            if(Logger.debugEnabled)
                Logger.debug("QueryTask", "no delay connection can use,  appId: " + appId
                        + ", eventType: " + eventType + " , action" + key
                        + ", still sending delay count : "+advanced + ((intercept) ? " can not send ":""));
            if (intercept) {
                cancel();
                return null;
            }

        }
        if (Logger.debugEnabled)
            Logger.info("QueryTask", "apply():50, appId: " + appId + ", eventType: " + eventType);
        int currentNet = NetworkUtils2.getCachedNetworkState();
        // Only the first matching gate reports. This one goes through reportFailure with code 404,
        // which also cancels.
        if (config.getCallbacks().isFlagSet(context.getPolicy().getVersionStatus(), context.getPolicy().isTraceEnabled())) {
            reportFailure(appId, eventType, "intercept upload data for invalid identifier: ", 404);
        } else if (context.getPolicy().isRemoteDisabled()) {
            // 禁用上报时，缓存依然正常入库等待分析，直到开启上报后再继续上报检测
            cancel();
            String message = "intercept upload data for disable report: " + appId + "," + eventType;
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 406, key, message);
            dispatcher.dispatch(result);
        } else if (context.getPolicy().isDelayRequestLimited(currentNet) || context.getPolicy().isRequestLimited(currentNet)) {
            cancel();
            String message = "limit by netType:" + currentNet + "," + appId + "," + eventType;
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 401, key, message);
            dispatcher.dispatch(result);
        } else if (context.getTraffic().isLimitReached(0, context.getPolicy(), currentNet)) {
            cancel();
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 407, key, "upload failed for traffic status limit !");
            dispatcher.dispatch(result);
        } else {
            // The database init step runs inline with 50 and is recycled at once, before the count
            // is read.
            DbInitTask dbInitTask = manager.obtainDBInitTask(context, chain, key);
            dbInitTask.process(50);
            dbInitTask.recycle();
            int totalCount = context.getStorage().count(appId);
            if (totalCount <= 0) {
                handleNullData(appId, eventType);
            } else {
                entity = context.getStorage().getRecord(appId, 50);
                if (entity != null) {
                    // the segment goes up from this chain's storage
                    entity.context = context;
                }
                if (entity != null && entity.items != null && !entity.items.isEmpty()) {
                    // Items already in flight or pending are not read again: the record is written
                    // back to storage and returned with the task cancelled.
                    if (context.getDelivery().isInFlight(entity.items) || context.getDelivery().isPending(entity.items)) {
                        cancel();
                        context.getStorage().updateRecord(appId, entity);
                        if (Logger.debugEnabled)
                            Logger.debug("QueryTask", " appId: " + appId + ", eventType: "
                                    + eventType + " delayUpload interrupt for imm merge or retry task");
                        return entity;
                    }
                    // entity.context was just set to this chain's context, so the items are
                    // restored from this chain's storage.
                    if (entity.context != null) {
                        context.getDelivery().restore(entity.context.getStorage(), entity.items);
                    }
                    int sendingCount = context.getSendingCount().incrementAndGet();
                    currentCount.getAndIncrement();
                    if(Logger.debugEnabled)
                        Logger.debug("QueryTask", " appId: " + appId + ", eventType: "
                            + eventType + " add one delay connection , current connection : "
                            + currentCount.get() + " , "+sendingCount +" is sending");
                    if (Logger.debugEnabled)
                        Logger.info("QueryTask", "query data: " + appId + "," + eventType +
                                "," + entity.items.size() + " , still has " + (totalCount - entity.items.size()));
                    // With 120 stored and 50 read, 70 remain, so code 1001 with
                    // uploadDelayContinue is dispatched to trigger another query.
                    if (totalCount - entity.items.size() > 0) {
                        // 继续触发延迟发送
                        ReportResult result = ReportResult.obtain();
                        result.initWithEventName(appId, 1001, "uploadDelayContinue", "");
                        dispatcher.dispatch(result);
                    }
                    return entity;
                } else {
                    handleNullData(appId, eventType);
                }
            }
        }
        return entity;
    }

    public final void handleNullData(String appId, int eventType) {
        reportFailure(appId, eventType, "null data: " + appId + "," + eventType, 210);
    }

    /**
     * Cancels and dispatches the given code, using this task's key as the event name.
     */
    public final void reportFailure(String appId, int eventType, String message, int resultCode) {
        super.cancel();
        ReportResult result = ReportResult.obtain();
        result.initWithEventName(appId, resultCode, key, message);
        dispatcher.dispatch(result);
    }

}
