/*
 * Checks whether events may be reported at all. When the policy's resolveFileName() is true, the
 * whole app is treated as forbidden: the chain is cancelled, every event is reported with 402, and
 * the list is returned unchanged. Otherwise each event gets its event config added, and events
 * whose config is flagged are removed from the list in place and reported together with 408.
 */
package app.task;

import app.config2.ObjectPool;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @描述 禁用检查：应用被禁用时取消任务并上报，否则移除配置被标记的事件并上报<br/>
 */
public class ForbidTask extends Task<List<AnalyticsEvent>, List<AnalyticsEvent>> {

    public ForbidTask(ObjectPool<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>> pool) {
        super(pool, "v-event-forbid");
    }

    public List<AnalyticsEvent> forbidEvents(List<AnalyticsEvent> events) {
        // On this path the list is not emptied; cancel() is what stops later tasks from handling
        // these events.
        if (context.getPolicy().resolveFileName()) {
            cancel();
            StringBuilder builder = new StringBuilder("appId: ").append(appId)
                    .append("is forbidden !");
            if (Logger.debugEnabled) {
                builder.append(" events:").append(events);
            }
            ReportResult report = ReportResult.obtain();
            report.initWithEvents(appId, events, 402, builder.toString());
            dispatcher.dispatch(report);
        } else {
            List<AnalyticsEvent> cancelledEvents = new ArrayList<>();
            boolean result;
            for (Iterator<AnalyticsEvent> iterator = events.iterator(); iterator.hasNext(); ) {
                AnalyticsEvent event = iterator.next();
                // Config is added for every event, flagged or not, before the flag is checked.
                result = context.getPolicy().addEventConfig2(event);//添加事件配置
                if (Logger.debugEnabled) {
                    Logger.debug("Task", "append event config result: " + result);
                }
                //配置被标记的事件丢弃
                if (EventHelper.isConfigFlagged(event)) {
                    // Removal goes through the iterator, so the caller's list shrinks and the
                    // returned list holds only unflagged events.
                    iterator.remove();   //移除处理的事件
                    cancelledEvents.add(event);
                }
            }

            //提示被禁用的事件
            if (!cancelledEvents.isEmpty()) {
                StringBuilder builder = new StringBuilder("these events have been forbidden !");
                if (Logger.debugEnabled) {  //调试模式才显示
                    builder.append(" forbid events:").append(cancelledEvents);
                }
                ReportResult report = ReportResult.obtain();
                report.initWithEvents(appId, cancelledEvents, 408, builder.toString());
                dispatcher.dispatch(report);
            }
        }
        return events;
    }

    @Override
    public List<AnalyticsEvent> process(List<AnalyticsEvent> events) {
        return forbidEvents(events);
    }
}
