/*
 * Takes events for immediate sending while holding one slot of the context's connection counter
 * for type 10. popped marks that a slot is already held, so no new one is claimed. The sending
 * queue is drained in preference to the immediate queue. When both queues are empty, the chain is
 * cancelled and a held slot is given back.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.EventQueue;
import app.event.AnalyticsEvent;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImmediatePopTask extends Task<String, List<AnalyticsEvent>> {

    /**
     * Cleared by reset(), so a pooled task never starts out believing it still holds a connection
     * slot.
     */
    public boolean popped = false;

    public ImmediatePopTask(ObjectPool<Task<String, List<AnalyticsEvent>>> pool) {
        super(pool, "v-imme-pop");
    }

    @Override
    public void reset() {
        super.reset();
        popped = false;
    }

    /**
     * @描述 从实时队列取出待发送事件，并占用一个实时连接<br/>
     */
    @Override
    public List<AnalyticsEvent> process(String trigger) {
        List<AnalyticsEvent> list = new ArrayList<>(20);
        EventQueue<AnalyticsEvent> immediateQueue = context.getQueue(10, false);
        EventQueue<AnalyticsEvent> sendingQueue = context.getQueue(10, true);
        AtomicInteger counter = context.getCounter(10);
        if (immediateQueue.size() != 0 || sendingQueue.size() != 0) {
            // decrementAndGet claims a slot: a counter of 2 becomes 1 and the pop proceeds, while
            // a counter of 0 becomes -1, which the else branch restores to 0 before cancelling.
            if (popped || (counter.decrementAndGet() >= 0)) {
                if (!popped && Logger.debugEnabled) {
                    Logger.debug("Task", "event type : " +
                            context.getEventType() + " , appId : " + appId +
                            " decrement one immediate connection ; still has " + counter.get());
                }

                // Only one queue is drained per call; immediate events wait while the sending
                // queue has anything.
                if (sendingQueue.size() != 0) {
                    list.addAll(sendingQueue.takeAll());
                } else {
                    list.addAll(immediateQueue.takeAll());
                }
            } else {
                counter.getAndIncrement();
                cancel();
            }
        } else {
            // With nothing to send, the chain stops here, and the slot is returned only if this
            // task had claimed one.
            cancel();
            if (popped) {
                counter.getAndIncrement();
                if (Logger.debugEnabled) {
                    Logger.debug("Task", "event type : " +
                            context.getEventType() + " , appId : " + appId +
                            " release one immediate connection");
                }
            }
        }
        return list;
    }

}
