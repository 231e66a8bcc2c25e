/*
 * Per-event-type access to what chain tasks share: storage, policy, event converter, delivery,
 * traffic stats, queues, counters and the event cache. Tasks reach all of it through
 * Chain.getContext().
 */
package app.upload.core;

import app.config.RemoteDataConfig;
import app.db.CacheStore;
import app.db.Delivery;
import app.db.EventQueue;
import app.event.AnalyticsEvent;
import app.event.convert.EventConverter;
import app.trace.stash.TraceStashApi;

import java.util.concurrent.atomic.AtomicInteger;

public interface ChainContext {

    AtomicInteger getCounter(int eventType);

    CacheStore getStorage();

    RemoteDataConfig getPolicy();

    EventConverter getConfig();

    Delivery getDelivery();

    TrafficStats getTraffic();

    /**
     * The tasks here use (10, false) as the immediate queue, (10, true) as the sending queue and
     * (11, false) as the held-back queue.
     */
    EventQueue<AnalyticsEvent> getQueue(int eventType, boolean waitForSend);

    /**
     * Count of delayed uploads in flight; DelayUploadTask decrements it when handed a null
     * segment.
     */
    AtomicInteger getSendingCount();

    TraceStashApi getEventCache();

    int getEventType();

    void setAppId(String appId);
}
