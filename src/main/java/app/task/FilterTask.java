/*
 * Routes each event into one of three context queues. Events that may not be sent now go to the
 * held-back queue getQueue(11, false). Sendable events go to the sending queue (10, true) when
 * their config is compressed and to the immediate queue (10, false) otherwise. The checks run in a
 * fixed order (shouldUpload, invalid identifier 405, remote disabled 406, network limit 401,
 * traffic limit 407) and the first match marks the event invalid. Summary reports and create
 * counts follow, and the same list is returned.
 */
package app.task;

import app.config2.NetworkUtils2;
import app.config2.ObjectPool;
import app.db.EventQueue;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.List;

/**
 * @描述 配置过滤，网络过滤，缓存策略过滤<br/>
 */
public class FilterTask extends Task<List<AnalyticsEvent>, Object> {

    public FilterTask(ObjectPool<Task<List<AnalyticsEvent>, Object>> pool) {
        super(pool, "v-filter");
    }

    /**
     * @描述 判断事件是否需要上报，判断当前网络状况<br/>
     */
    public List<AnalyticsEvent> filterEvents(List<AnalyticsEvent> events) {
        if (Logger.debugEnabled) {
            Logger.info("FilterTask", "Chain appId: " + appId + ", events:" + events);
        }

        // createdCount tallies events marked invalid and failedCount the others; they are passed
        // to addCreate with second arguments 0 and 1 respectively.
        int createdCount = 0;
        int failedCount = 0;
        EventQueue<AnalyticsEvent> forbidQueue = context.getQueue(11, false);
        EventQueue<AnalyticsEvent> compressedQueue = context.getQueue(10, true);
        EventQueue<AnalyticsEvent> localQueue = context.getQueue(10, false);

        for (AnalyticsEvent event : events) {
            boolean invalid = false;
            // An event for which shouldUpload is true is held back without any report of its own.
            if (EventHelper.shouldUpload(event)) {
                createdCount++;
                invalid = true;
            } else if (config.getCallbacks().isFlagSet(
                    context.getPolicy().getVersionStatus(),
                    context.getPolicy().isTraceEnabled())) { //标识无效
                invalid = true;
                String msg = "intercept upload for invalid identifier:" + appId
                        + "," + context.getEventType();
                ReportResult report = ReportResult.obtain();
                report.initWithEvent(appId, event, 405, msg);
                dispatcher.dispatch(report);
                createdCount++;
            } else if (context.getPolicy().isRemoteDisabled()) { //被禁用
                invalid = true;
                String msg = "disable report data :" + appId + ","
                        + context.getEventType();
                ReportResult report = ReportResult.obtain();
                report.initWithEvent(appId, event, 406, msg);
                dispatcher.dispatch(report);
                createdCount++;
            } else if (NetworkUtils2.getCachedNetworkState() != 1
                    && !EventHelper.isConfigCompressed(event)) { //检查网络类型和流量限制

                if (EventHelper.isNetLimited(event,
                        NetworkUtils2.getCachedNetworkState(), context.getPolicy().getNetType())) {

                    invalid = true;
                    String msg = "net limit! curNetType:"
                            + NetworkUtils2.getCachedNetworkState() + "," + appId
                            + "," + context.getEventType();
                    ReportResult report = ReportResult.obtain();
                    report.initWithEvent(appId, event, 401, msg);
                    dispatcher.dispatch(report);
                    createdCount++;

                } else if (context.getTraffic().isLimitReached(
                        1, context.getPolicy(),
                        NetworkUtils2.getCachedNetworkState())) {
                    //超过流量限制
                    invalid = true;
                    ReportResult report = ReportResult.obtain();
                    report.initWithEvent(appId, event, 407,
                            "upload failed for traffic status limit !");
                    dispatcher.dispatch(report);
                    createdCount++;
                }
            }

            if (!invalid) {
                failedCount++;
            }

            int length = EventHelper.getParamLength(event);
            // Invalid events always go to the held-back queue whatever their compression flag;
            // only valid events are split by compression.
            if (invalid) {
                forbidQueue.push(event, length);//延迟队列
            } else if (EventHelper.isConfigCompressed(event)) { //放入发送队列
                compressedQueue.push(event, length);
            } else {
                localQueue.push(event, length);
            }
        }

        // size() covers the whole shared queue, so these reports can fire even when earlier
        // events, not this batch, are waiting.
        if (forbidQueue.size() > 0) {
            ReportResult report = ReportResult.obtain();
            report.initWithMsg(appId, 1000, "event in delay cache");
            dispatcher.dispatch(report);
        }

        if (compressedQueue.size() > 0 || localQueue.size() > 0) {
            ReportResult report = ReportResult.obtain();
            report.initWithMsg(appId, 2000, "event in immediate cache");
            dispatcher.dispatch(report);
        }

        if (failedCount > 0) {
            paramCache.addCreate(failedCount, 1).commitAll();
        }

        if (createdCount > 0) {
            paramCache.addCreate(createdCount, 0).commitAll();
        }

        return events;
    }

    @Override
    public Object process(List<AnalyticsEvent> source) {
        return filterEvents(source);
    }

}
