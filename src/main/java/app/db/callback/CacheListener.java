package app.db.callback;

import app.db.CacheItem;

import java.util.List;

/**
 * Hears which immediate-upload items were handed back to the cache after a result.
 */
public interface CacheListener {
    void onCacheResult(boolean hasMore, List<CacheItem> items);
}
