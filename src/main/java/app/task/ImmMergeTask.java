/*
 * Starts the immediate upload path by bundling a list of analytics events with the delivery's
 * cached items into a new EventBatch for the next task.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.event.AnalyticsEvent;
import report.callback.ReportResult;

import java.util.List;

public class ImmMergeTask extends Task<List<AnalyticsEvent>, EventBatch> {

    public ImmMergeTask(ObjectPool<Task<List<AnalyticsEvent>, EventBatch>> objectPool) {
        super(objectPool, "v-imme-merge");
    }

    @Override
    public EventBatch process(List<AnalyticsEvent> events) {
        // Null and empty lists are handled alike: the task is cancelled, code 210 is reported with
        // the list as given, and null is returned.
        if (events == null || events.size() == 0) {
            cancel();
            ReportResult result = ReportResult.obtain();
            result.initWithEvents(appId, events, 210, "event data is null");
            dispatcher.dispatch(result);
            return null;
        }
        EventBatch entity = new EventBatch();
        List<CacheItem> merged = context.getDelivery().getCachedItems();
        entity.setEvents(events);
        entity.setCacheItems(merged);
        return entity;
    }

}
