/*
 * Declares operations on the event table of one key, each passing the key as its @ParamMarker
 * argument, with the SQL or table given by annotations. Counts and range queries tell session
 * heads (origin_type 2) from events, and deletes work by age, type, id, id range or a list of
 * rows.
 */
package app.db;

import app.database.Call;
import app.report.annotation.MethodAlias;
import app.report.annotation.MethodKey;
import app.report.annotation.MethodLabel;
import app.report.annotation.MethodNames;
import app.report.annotation.ParamFlag;
import app.report.annotation.ParamMarker;
import app.report.annotation.ParamTag;

import java.util.List;

/**
 * Access to the event table of one key (table event_<key>); DaoFactory.createProxy implements
 * it. Session heads are the rows of origin_type 2, their events point at them through parent_id.
 */
public interface EventDao {
    @MethodLabel
    Call<Void> ensureTable(@ParamMarker String key);

    @MethodKey(name = "SELECT COUNT(*) FROM event")
    Call<Integer> countAll(@ParamMarker String key);

    /**
     * Session heads are left out of the count; countAll includes them.
     */
    @MethodKey(name = "SELECT COUNT(*) FROM event WHERE origin_type != 2")
    Call<Integer> countReportable(@ParamMarker String key);

    @MethodNames(type = "event")
    Call<Integer> deleteAll(@ParamMarker String key);

    /**
     * before is compared with created_at, which holds the time set through CacheItem.setTime.
     */
    @MethodNames(type = "event", group = "created_at < ?")
    Call<Integer> deleteOverdue(@ParamMarker String key, @ParamFlag long before);

    /**
     * Drops rows that are neither events (1) nor session heads (2).
     */
    @MethodNames(type = "event", group = "origin_type NOT IN (1, 2)")
    Call<Integer> deleteUnknownType(@ParamMarker String key);

    @MethodNames(type = "event", group = "_id = ?")
    Call<Integer> deleteById(@ParamMarker String key, @ParamFlag int id);

    /**
     * Both ends are inclusive: deleteRange(5, 8) removes ids 5, 6, 7 and 8.
     */
    @MethodNames(type = "event", group = "_id >= ? AND _id <= ?")
    Call<Integer> deleteRange(@ParamMarker String key, @ParamFlag int minId, @ParamFlag int maxId);

    /**
     * Rows are matched on _id, taken from each CacheItem's getId.
     */
    @MethodNames(type = "event", description = "_id")
    Call<Integer> delete(@ParamMarker String key, List<CacheItem> items);

    @MethodAlias(alias = "event")
    Call<CacheItem> insert(@ParamMarker String key, CacheItem item);

    @MethodAlias(alias = "event")
    Call<List<CacheItem>> insertAll(@ParamMarker String key, List<CacheItem> items);

    /**
     * Returns the single row with the highest _id; queryEarliest returns the lowest.
     */
    @MethodKey(name = "SELECT * FROM event ORDER BY _id DESC")
    Call<CacheItem> queryLatest(@ParamMarker String key);

    @MethodKey(name = "SELECT * FROM event ORDER BY _id ASC")
    Call<CacheItem> queryEarliest(@ParamMarker String key);

    /** Events after startId and before endId; a count below 1 sets no limit. */
    @MethodKey(name = "SELECT * FROM event WHERE _id > ? AND _id < ? AND origin_type != 2 ORDER BY _id ASC")
    Call<List<CacheItem>> queryRange(@ParamMarker String key, @ParamFlag int startId, @ParamFlag int endId, @ParamTag int count);

    /**
     * Heads come oldest first after fromId, so passing the last head seen pages forward.
     */
    @MethodKey(name = "SELECT * FROM event WHERE origin_type = 2 AND _id > ? ORDER BY _id ASC")
    Call<List<CacheItem>> queryHeads(@ParamMarker String key, @ParamFlag int fromId, @ParamTag int count);

    /**
     * origin_type is not filtered here; only parent_id and the id bound select the rows.
     */
    @MethodKey(name = "SELECT * FROM event WHERE parent_id = ? AND _id > ? ORDER BY _id ASC")
    Call<List<CacheItem>> queryChildren(@ParamMarker String key, @ParamFlag int headId, @ParamFlag int afterId, @ParamTag int count);
}
