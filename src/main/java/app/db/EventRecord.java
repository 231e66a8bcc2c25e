/*
 * Describes one segment read for a delayed upload. create derives the head id, the event count and
 * the first and last event ids from the given rows. Records come from a pool, and reset clears
 * every field so a recycled record starts empty.
 */
package app.db;

import app.config2.ObjectPool;
import app.upload.core.ChainContext;

import java.util.List;

/**
 * A segment read from storage for one delayed upload: the session head row, the event rows that
 * follow it (startId..endId) and whether the head has no rows left after them (complete).
 */
public final class EventRecord extends ObjectPool.Poolable<EventRecord> {
    private static final ObjectPool<EventRecord> POOL = new ObjectPool<>(8, "", EventRecord::new);

    /**
     * Set from the head row's id, or -1 when there is no head.
     */
    public int id = -1;
    public List<CacheItem> items;
    public CacheItem session;
    public CacheItem head;
    /** The number of events, sent as the request's reportCount. */
    public int uploadKey;
    public int startId = -1;
    public int endId = -1;
    public int count;
    public boolean complete;
    public boolean uploaded;
    public ChainContext context;

    public static EventRecord create(CacheItem head, List<CacheItem> items, boolean complete) {
        EventRecord record = POOL.acquire();
        // head and session always point at the same row.
        record.head = record.session = head;
        record.id = head != null ? head.getId() : -1;
        record.items = items;
        record.complete = complete;
        // items must not be null, because size() is called before any check.
        record.count = record.uploadKey = items.size();
        // With an empty list, startId and endId stay -1 and isValid is false. With events 12, 13
        // and 17, startId is 12, endId is 17 and count is 3.
        if (!items.isEmpty()) {
            record.startId = items.get(0).getId();
            record.endId = items.get(items.size() - 1).getId();
        }
        return record;
    }

    public static void trimByLevel(int level) {
        POOL.onTrimMemory(level);
    }

    public static void clearAll() {
        POOL.clear();
    }

    /**
     * Returns the uploaded flag.
     */
    public boolean isDelete() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isValid() {
        // True only when create saw at least one event.
        return startId >= 0 && endId >= 0;
    }

    public boolean hasEvents() {
        return items != null && !items.isEmpty();
    }

    public void recycle() {
        POOL.release(this);
    }

    @Override
    public void reset() {
        id = startId = endId = -1;
        items = null;
        session = head = null;
        uploadKey = count = 0;
        complete = uploaded = false;
        // The context is cleared too, so a reused record keeps no link to an earlier chain.
        context = null;
    }

    @Override
    public String toString() {
        return "EventRecord{head=" + id + ", " + startId + ".." + endId + ", count=" + count + ", complete=" + complete + "}";
    }
}
