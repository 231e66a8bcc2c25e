/*
 * Drains the queue that FilterTask fills with held-back events, getQueue(11, false). The trigger
 * argument is ignored.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.EventQueue;
import app.event.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class DelayPopTask extends Task<Integer, List<AnalyticsEvent>> {

    public DelayPopTask(ObjectPool<Task<Integer, List<AnalyticsEvent>>> pool) {
        super(pool, "v-delay-pop");
    }

    @Override
    public List<AnalyticsEvent> process(Integer trigger) {
        EventQueue<AnalyticsEvent> queue = context.getQueue(11, false);
        // An empty queue yields a fresh empty list without calling takeAll.
        if (queue.size() <= 0) {
            return new ArrayList<AnalyticsEvent>(0);
        }
        return queue.takeAll();
    }

}
