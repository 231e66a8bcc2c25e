/*
 * Drains event queues into one list for the immediate path. The realtime queue is always emptied,
 * while the normal and config queues are emptied only when the network is not ready or allowPopAll
 * is set. An empty result cancels the task, but the empty list is still returned.
 */
package app.task;

import app.config2.NetworkUtils2;
import app.config2.ObjectPool;
import app.db.EventQueue;
import app.event.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 弹出所有任务
 */
public class PopAllTask extends Task<String, List<AnalyticsEvent>> {

    /**
     * reset puts it back to false, so it has to be set before each run that should drain every
     * queue.
     */
    public boolean allowPopAll = false;

    public PopAllTask(ObjectPool<Task<String, List<AnalyticsEvent>>> objectPool) {
        super(objectPool, "v-pop-all");
    }

    @Override
    public void reset() {
        super.reset();
        allowPopAll = false;
    }

    @Override
    public List<AnalyticsEvent> process(String s) {
        List<AnalyticsEvent> events = new ArrayList<>(20);
        EventQueue<AnalyticsEvent> normalQueue = context.getQueue(10, false);
        EventQueue<AnalyticsEvent> configQueue = context.getQueue(10, true);
        EventQueue<AnalyticsEvent> realtimeQueue = context.getQueue(11, false);
        // 弹出实时队列所有数据
        if (realtimeQueue.size() != 0) {
            events.addAll(realtimeQueue.takeAll());
        }
        if (!NetworkUtils2.isNetworkReady() || allowPopAll) {
            events.addAll(normalQueue.takeAll());
            events.addAll(configQueue.takeAll());
        }
        if (events.size() == 0) {
            cancel();
        }
        return events;
    }

}
