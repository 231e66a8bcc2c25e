package app.db;

import app.config.RemoteDataConfig;
import app.db.callback.CacheListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The immediate-upload bookkeeping of one appId and event type: stored rows that wait to ride along
 * with the next immediate upload (cached), rows whose immediate upload failed and wait for the
 * retry timer (pending), and the rows of uploads under way. Rows handed back through the listener
 * are deleted from storage by it.
 */
public final class Delivery {
    private final RemoteDataConfig config;
    private final List<CacheItem> cached = new ArrayList<>();
    private final List<CacheItem> pending = new ArrayList<>();
    private final List<CacheItem> inFlight = new ArrayList<>();
    private final List<CacheItem> retrying = new ArrayList<>();
    private int retries;
    private int rawId = -1;

    public Delivery(RemoteDataConfig config) {
        this.config = config;
    }

    /** Nothing to retry, or a retry is already under way. */
    public synchronized boolean isLimited() {
        return pending.isEmpty() || !retrying.isEmpty();
    }

    /** The session row the current rows belong to. */
    public synchronized void setRawId(int rawId) {
        this.rawId = rawId;
    }

    /** Takes the rows waiting to ride along with an immediate upload. */
    public synchronized List<CacheItem> getCachedItems() {
        List<CacheItem> items = new ArrayList<>(cached);
        cached.clear();
        inFlight.addAll(items);
        return items;
    }

    /** Takes the rows to retry. */
    public synchronized List<CacheItem> getPendingItems() {
        List<CacheItem> items = new ArrayList<>(pending);
        pending.clear();
        retrying.addAll(items);
        return items;
    }

    public void markSent(List<CacheItem> items, CacheListener listener) {
        boolean hasMore;
        synchronized (this) {
            removeAll(inFlight, items);
            hasMore = !pending.isEmpty();
        }
        listener.onCacheResult(hasMore, items);
    }

    public void markFailed(List<CacheItem> items, CacheListener listener) {
        synchronized (this) {
            removeAll(inFlight, items);
            if (items != null) {
                pending.addAll(items);
            }
        }
        listener.onCacheResult(false, null);
    }

    public void markRetrySent(List<CacheItem> items, CacheListener listener) {
        synchronized (this) {
            removeAll(retrying, items);
            retries = 0;
        }
        listener.onCacheResult(false, items);
    }

    /** Failed retries wait for the next one until the configured retry times are spent; then the delayed upload takes the rows. */
    public void markRetryFailed(List<CacheItem> items, CacheListener listener) {
        boolean giveUp;
        synchronized (this) {
            removeAll(retrying, items);
            giveUp = ++retries > config.getRetryTimes();
            if (giveUp) {
                retries = 0;
            } else if (items != null) {
                pending.addAll(items);
            }
        }
        listener.onCacheResult(giveUp, null);
    }

    public synchronized boolean isInFlight(List<CacheItem> items) {
        return containsAny(inFlight, items) || containsAny(retrying, items);
    }

    /** Rows waiting for the retry timer. */
    public synchronized boolean isPending(List<CacheItem> items) {
        return containsAny(pending, items);
    }

    /** The delayed upload took these rows: they no longer wait here. */
    public synchronized void restore(CacheStore store, List<CacheItem> items) {
        removeAll(cached, items);
        removeAll(pending, items);
    }

    /** Stored rows whose immediate upload is still owed. */
    public synchronized void cacheFailed(List<CacheItem> items) {
        if (items != null) {
            cached.addAll(items);
        }
    }

    private static boolean containsAny(List<CacheItem> list, List<CacheItem> items) {
        if (items == null) {
            return false;
        }
        for (CacheItem item : items) {
            if (indexOf(list, item.getId()) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static void removeAll(List<CacheItem> list, List<CacheItem> items) {
        if (items == null) {
            return;
        }
        for (CacheItem item : items) {
            int index = indexOf(list, item.getId());
            if (index >= 0) {
                list.remove(index);
            }
        }
    }

    private static int indexOf(List<CacheItem> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
