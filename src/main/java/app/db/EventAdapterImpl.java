/*
 * Keeps a per-key cache of events in a database-backed EventDao and hands them out in segments.
 * insertEntry must run first for a key. It prunes old, excess and unwanted rows, records the
 * inserted row's id and creates the key's SegmentState, which getRecord, updateRecord and
 * insertRecord read without a null check. getRecord takes a cached segment or builds a new one
 * with queryEventsInternal and marks it uploading. insertRecord then deletes that segment's rows,
 * while updateRecord moves it back to the cached set. eventCounts tracks how many rows are still
 * waiting to be handed out.
 */
package app.db;

import android.content.Context;
import android.text.TextUtils;

import app.database.DaoFactory;
import app.database.Row;
import app.http.RequestConfig;
import app.config.RemoteDataConfig;
import app.log.Logger;
import app.config2.ProcessInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event cache implementation
 */

public final class EventAdapterImpl implements CacheStore {

    /**
     * Id of the row inserted by the last insertEntry for each key, or -1 when that insert returned
     * nothing; a key's presence here is what exists reports.
     */
    public Map<String, Integer> lastIds;

    /**
     * Per-key count of rows not yet handed out. insertEntry sets it from countReportable,
     * getRecord and deletions lower it, and updateRecord and queryEntries raise it.
     */
    public Map<String, Integer> eventCounts;

    /**
     * Per-key flag computed in insertEntry. It is true when the oldest row is not of data type 2
     * and has no event id, and it makes queryEventsInternal read the range ending at the first
     * head.
     */
    public Map<String, Boolean> pendingFlags;

    /**
     * Per-key tracking of cached and uploading segments; each insertEntry replaces it with an
     * empty state, so segments tracked before are forgotten.
     */
    public Map<String, SegmentState> segmentStates;

    public final EventDao dao;

    /**
     * Selects the helper class in createDao; values other than 101 to 104 leave dao null.
     */
    public final int eventType;

    public final Context context;

    public EventAdapterImpl(Context context, RequestConfig config, int eventType) {
        lastIds = new HashMap<>(8);
        eventCounts = new HashMap<>(8);
        pendingFlags = new HashMap<>(8);
        segmentStates = new HashMap<>(8);
        // context must be set before createDao runs, because createDao passes this field to each
        // helper.
        this.context = context;
        this.eventType = eventType;
        DaoFactory daoFactory = config.getCache();
        ProcessInfo processInfo = config.getConfig();
        // The factory's database name goes in as createDao's appId argument, and the Row.Creator
        // makes the dao produce CacheItem rows.
        this.dao = createDao(daoFactory, processInfo, eventType, daoFactory.getDbName(),
                new Row.Creator() {
                    @Override
                    public Row create() {
                        return CacheItem.newInstance();
                    }
                });
    }

    /**
     * Prepares a key and stores one item. The pruning steps run in this order so each later count
     * sees the already pruned table: cap check, expiry, unknown types, a newest type-2 row, then
     * the optional full wipe. The value is recycled after the insert, so callers must not use it
     * afterwards. Returns the new row id or -1.
     */
    @Override
    public int insertEntry(String key, CacheItem value, RemoteDataConfig config) {
        dao.ensureTable(key).execute();
        int callCount = dao.countAll(key).execute();
        int count = 0;
        int maxSize = config.getMaxSize();
        // A maxSize of 0 or less disables the cap. Otherwise reaching it wipes the whole key, not
        // only the excess: maxSize 1000 with 1000 rows deletes all 1000, while 999 rows deletes
        // none.
        if (maxSize > 0 && callCount >= maxSize) {
            count = dao.deleteAll(key).execute();
        }
        if (Logger.enabled) {
            Logger.debug("EventAdapterImpl",
                    "deleteAllWhenOverflow() delete count: " + count + ", call count: " + callCount + ", maxSize: " + maxSize);
        }
        // Rows created before now minus the expiration window are removed; a window of 86400000 ms
        // drops every row older than one day.
        long expiry = System.currentTimeMillis() - config.getDataExpirationMillis();
        count = dao.deleteOverdue(key, expiry).execute();
        if (Logger.enabled) {
            Logger.debug("EventAdapterImpl",
                    "deleteOverdueEvents() count: " + count);
        }
        count = dao.deleteUnknownType(key).execute();
        if (Logger.enabled) {
            Logger.debug("EventAdapterImpl",
                    "deleteUnknownType() count: " + count);
        }
        CacheItem newest = dao.queryLatest(key).execute();
        // A newest row of data type 2 is removed before the new item goes in.
        if (newest != null && newest.getDataType() == 2) {
            count = dao.deleteById(key, newest.getId()).execute();
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "deleteById() count: " + count);
            }
        }
        if (config.resolveFileName()) {
            count = dao.deleteAll(key).execute();
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "deleteAll() of appId: " + key + ", count: " + count);
            }
        }
        // Counted before the insert, so the row added just below is not part of eventCounts.
        callCount = dao.countReportable(key).execute();
        setEventCount(key, callCount);
        CacheItem last = dao.insert(key, value).execute();
        final int lastId = (last != null) ? last.getId() : -1;
        final CacheItem check1 = dao.queryEarliest(key).execute();
        // pending needs an oldest row that is not type 2 and has no event id; an empty table gives
        // false.
        final boolean pending = check1 != null && check1.getDataType() != 2
                               && TextUtils.isEmpty(check1.getEventId());
        pendingFlags.put(key, pending);
        segmentStates.put(key, new SegmentState());
        lastIds.put(key, lastId);
        if (Logger.enabled) {
            Logger.debug("EventAdapterImpl",
                    "event adapter prepare() of appId: " + key + ", eventType: "
                            + eventType);
        }
        value.recycle();
        return lastId;
    }

    /**
     * Only reads lastIds; no row or map entry is removed. Returns -1 for a key insertEntry never
     * prepared.
     */
    @Override
    public int deleteKey(String key) {
        return exists(key) ? lastIds.get(key).intValue() : -1;
    }

    @Override
    public int count(String key) {
        return eventCounts.containsKey(key) ? eventCounts.get(key).intValue() : 0;
    }

    /**
     * Deletes the given items and lowers the key's count by the number the dao reports deleted;
     * zero deletions leave the count unchanged.
     */
    @Override
    public int updateEntries(String key, List<CacheItem> values) {
        int count = dao.delete(key, values).execute();
        if (count > 0) {
            addEventCount(key, -count);
        }
        return count;
    }

    /**
     * Rereads a cached segment's rows, widening the id bounds by one on each side: startId 10 and
     * endId 20 query 9 to 21, limited to record.count rows. The new record keeps the old head and
     * complete flag. An invalid record or an empty result yields null.
     */
    public final EventRecord buildSegmentFromRange(String key, EventRecord record) {
        if (record != null && record.isValid()) {
            int minId = Math.max(-1, record.startId - 1);
            int maxId = Math.min(record.endId + 1, Integer.MAX_VALUE);
            List<CacheItem> items = dao.queryRange(key, minId, maxId, record.count).execute();
            if (items.size() > 0) {
                return EventRecord.create(record.head, items, record.complete);
            }
        }
        return null;
    }

    /**
     * Takes a segment out of the uploading set into the cached set, where getRecord picks it
     * first. Its count is added back to eventCounts, undoing getRecord's subtraction, even when
     * the removal fails. Requires insertEntry to have run for the key.
     */
    @Override
    public int updateRecord(String key, EventRecord segment) {
        int count = 0;
        if (segment != null && segment.isValid()) {
            count = segment.count;
            boolean result = segmentStates.get(key).removeUploading(segment);
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "removeUploadingSegment() result: " + result);
            }
            if (result) {
                result = segmentStates.get(key).addCached(segment);
                if (Logger.enabled) {
                    Logger.debug("EventAdapterImpl",
                            "addToCacheSegments() result: " + result);
                }
            }
            addEventCount(key, count);
        }
        return count;
    }

    public final void setEventCount(String key, int count) {
        eventCounts.put(key, count);
    }

    /**
     * A key without an entry starts from 0; returns the new total, which is not clamped and can go
     * below zero.
     */
    public final int addEventCount(String key, int delta) {
        int count = eventCounts.containsKey(key) ? eventCounts.get(key) : 0;
        eventCounts.put(key, count += delta);
        return count;
    }

    @Override
    public boolean exists(String id) {
        return lastIds.containsKey(id);
    }

    /**
     * Inserts the list through dao.insertAll and raises the count by the number of rows returned;
     * a null result leaves the count as is.
     */
    @Override
    public List<CacheItem> queryEntries(String key, List<CacheItem> queryArgs) {
        List<CacheItem> result = dao.insertAll(key, queryArgs).execute();
        if (result != null) {
            addEventCount(key, result.size());
        }
        return result;
    }

    /**
     * Serves a cached segment first, rebuilt from current rows. If none is cached or it comes back
     * empty, builds the segment after the last one tracked. A record with events is marked
     * uploading, and only when that succeeds does its count leave eventCounts. Requires
     * insertEntry for the key.
     */
    @Override
    public EventRecord getRecord(String key, int count) {
        EventRecord record = segmentStates.get(key).pollCached();
        if (record != null) {
            record = buildSegmentFromRange(key, record);
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "queryEventsToReport() from cache, result: " + record);
            }
        }
        if (record == null) {
            record = queryEventsInternal(key, segmentStates.get(key).getLastSegment(), count, 0);
        }
        if (record != null && record.hasEvents()) {
            boolean result = segmentStates.get(key).addUploading(record);
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "addToUploadingSegments() result: " + result);
            }
            if (result) {
                addEventCount(key, -record.count);
            }
        }
        return record;
    }

    /**
     * Builds the next segment from at most two head rows found from fromId. level counts retries:
     * a head whose rows come back empty is deleted and the search restarts, up to five times.
     */
    public final EventRecord queryEventsInternal(String key, EventRecord segment, int count,
                                                 int level) {
        // A complete segment continues after its end id, and an incomplete one restarts from its
        // own head so that head's remaining rows are read. With no segment the search starts from
        // -1.
        int fromId = -1;
        if (segment != null) {
            if (segment.complete) {
                fromId = segment.endId;
            } else {
                fromId = segment.head != null ? segment.head.getId() : -1;
            }
        }
        int tmpSegmentEndId = segment != null ? segment.endId : -1;
        List<CacheItem> items = dao.queryHeads(key, fromId, 2).execute();
        int size = items.size();
        if (size > 0) {
            boolean pending = false;
            Boolean pendingCfg = null;
            if (pendingFlags.containsKey(key)) {
                pendingCfg = pendingFlags.get(key);
                if (pendingCfg != null) {
                    pending = pendingCfg.booleanValue();
                }
            }
            // With the pending flag set, returns the rows up to the first head. It starts after
            // the previous segment's end only if that end lies before the head, and the record is
            // marked not complete.
            if (size > 0 && pending) {
                CacheItem current = items.get(0);
                int endId = current.getId();
                int startId = tmpSegmentEndId < endId ? tmpSegmentEndId : -1;
                List<CacheItem> items1 = dao.queryRange(key, startId, endId, count).execute();
                int size1 = items1.size();
                if (size1 > 0) {
                    return EventRecord.create(current, items1, false);
                }
            }
            if (size > 1) {
                CacheItem newer = items.get(0);
                CacheItem older = items.get(1);
                boolean hasMore = false;
                // One extra row is requested to learn whether more than count rows exist; a
                // negative count is passed through unchanged.
                int count1 = count;
                if (count >= 0) {
                    count1 = count + 1;
                }
                List<CacheItem> items1;
                if (!TextUtils.isEmpty(newer.getEventId())) {
                    items1 = dao.queryChildren(key, newer.getId(), tmpSegmentEndId, count1).execute();
                } else {
                    int startEventId = newer.getId();
                    int endEventId = older.getId();
                    int startId = startEventId;
                    int endId = endEventId;
                    // Never starts before the end of the previous segment.
                    if (startId < tmpSegmentEndId) {
                        startId = tmpSegmentEndId;
                    }
                    items1 = dao.queryRange(key, startId, endId, count1).execute();
                }
                int size1 = items1.size();
                // No rows for the newer head: that head is deleted and the search retried; after
                // five levels an empty record falls through instead.
                if (size1 <= 0 && level < 5) {
                    int deleteCount = dao.deleteById(key, newer.getId()).execute();
                    if (Logger.enabled) {
                        Logger.debug("EventAdapterImpl",
                                "deleteById() count: " + deleteCount);
                    }
                    return queryEventsInternal(key, segment, count, level + 1);
                }
                // With count 50, 51 rows are asked for. Getting all 51 means more remain, so the
                // extra row is dropped and the segment is passed as not complete. Getting 30 rows,
                // or using a negative count, passes it as complete.
                if (count1 != count && items1.size() > count) {
                    items1.remove(items1.size() - 1);
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                return EventRecord.create(newer, items1, hasMore);
            } else if (size > 0) {
                CacheItem newer = items.get(0);
                List<CacheItem> items1;
                if (!TextUtils.isEmpty(newer.getEventId())) {
                    items1 = dao.queryChildren(key, newer.getId(), tmpSegmentEndId, count).execute();
                } else {
                    items1 = dao.queryRange(key, Math.max(newer.getId(), tmpSegmentEndId),
                            Integer.MAX_VALUE, count).execute();
                }
                if (items1.size() > 0) {
                    return EventRecord.create(newer, items1, false);
                }
            }
        }
        return null;
    }

    /**
     * Finishes a segment by deleting its rows by id range; min and max let reversed bounds work.
     * It also drops the segment from the uploading set and, for a complete segment whose head no
     * tracked segment still holds, deletes the head row. eventCounts is left alone because
     * getRecord already subtracted it. The segment is recycled, and the deleted row count is
     * returned.
     */
    @Override
    public int insertRecord(String key, EventRecord segment) {
        int count = 0;
        if (segment != null) {
            boolean result;
            if (segment.isValid()) {
                int minId = Math.min(segment.startId, segment.endId);
                int maxId = Math.max(segment.startId, segment.endId);
                count = dao.deleteRange(key, minId, maxId).execute();
                if (Logger.enabled) {
                    Logger.debug("EventAdapterImpl",
                            "deleteByRange() count: " + count);
                }
            }
            result = segmentStates.get(key).removeUploading(segment);
            if (Logger.enabled) {
                Logger.debug("EventAdapterImpl",
                        "removeUploadingSegment() result: " + result);
            }
            if (segment.complete && !segmentStates.get(key).containsHead(segment.head)) {
                int deleteCount = dao.deleteById(key, segment.head.getId()).execute();
                if (Logger.enabled) {
                    Logger.debug("EventAdapterImpl",
                            "deleteById() count: " + deleteCount);
                }
            }
            segment.recycle();
        }
        return count;
    }

    /**
     * Each event type maps to its own helper class; any other type returns null.
     */
    public final EventDao createDao(DaoFactory cache, ProcessInfo config, int eventType,
                                    String appId, Row.Creator creator) {
        EventDao eventDao = null;
        switch (eventType) {
            case 101:
                eventDao = cache.createProxy(EventDao.class,
                        new EventDbHelperV1(context, appId, config), creator);
                break;
            case 102:
                eventDao = cache.createProxy(EventDao.class,
                        new EventDbHelperV2(context, appId, config), creator);
                break;
            case 103:
                eventDao = cache.createProxy(EventDao.class,
                        new EventDbHelper(context, appId, config), creator);
                break;
            case 104:
                eventDao = cache.createProxy(EventDao.class,
                        new EventDbHelperV4(context, appId, config), creator);
                break;
            default:
                eventDao = null;
                break;
        }
        return eventDao;
    }
}
