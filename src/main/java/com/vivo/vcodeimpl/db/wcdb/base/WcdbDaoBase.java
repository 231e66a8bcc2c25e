/*
 * Keeps file events in a WCDB database, one table per module, through a WcdbHelper the subclass
 * makes. Each operation goes through openDb, which creates the helper on first use and makes the
 * module's table when it is missing. openDb then hands the database and the quoted table name to
 * the subclass's abstract hooks that write and read rows. Row counts per module are cached in
 * eventCounts: one COUNT(*) fills each on first use, and insert and delete adjust it afterwards.
 * uploading holds how many rows the last query handed out. Failures are logged and returned as
 * false, 0 or null.
 */
package com.vivo.vcodeimpl.db.wcdb.base;

import androidx.annotation.NonNull;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.file.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.DbOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file-event store over WCDB (WcdbHelper): one table per module, counts per module. The
 * subclass writes and reads rows through its hooks; this opens the database, makes tables,
 * deletes uploaded rows and counts.
 */
public abstract class WcdbDaoBase implements DbOperator<FileDbEntity> {
    public static final String TAG = RuleUtil.genTag("WcdbDaoBase");

    /**
     * Null until the first operation; openDb creates it under the object's lock.
     */
    public WcdbHelper helper;
    /**
     * Cached row count per module. getEventCount fills a missing entry, and insert and delete keep
     * it current.
     */
    public final Map<String, Integer> eventCounts = new ConcurrentHashMap<>();
    /**
     * Per module, the number of rows the last query returned. Any delete resets it to 0.
     */
    private final Map<String, Integer> uploading = new ConcurrentHashMap<>();

    public abstract WcdbHelper createHelper();

    public abstract int insertRecord(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception;

    public abstract int insertRecord2(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception;

    public abstract int insertBatch(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull List<FileDbEntity> entities) throws Exception;

    public abstract void handleInsertResult(@NonNull SQLiteDatabase database, @NonNull FileDbEntity entity, int insertResult) throws Exception;

    public abstract void handleBatchInsertResult(@NonNull SQLiteDatabase database, String tableName, int insertResult, List list) throws Exception;

    public abstract List<FileDbEntity> queryPendingEvents(@NonNull SQLiteDatabase database, @NonNull String table, @NonNull String moduleId) throws Exception;

    public abstract void onTableChange(@NonNull String table, int newCount) throws Exception;

    public abstract void onTrimEvent(int tableNum) throws Exception;

    public abstract void triggerUpload(String moduleId, boolean force);

    public abstract void onTableDropped(@NonNull String table);

    public abstract void onDbOpened(String key);

    /**
     * Deletes the entities one statement at a time by _id and sums the rows removed; an id that
     * matches nothing adds 0. onTableChange gets the cached count minus that sum, so 50 cached and
     * 10 deleted gives 40.
     */
    private int deleteRows(SQLiteDatabase db, String moduleId, List<FileDbEntity> entities) throws Exception {
        int count = 0;
        for (FileDbEntity entity : entities) {
            count += db.delete(table(moduleId), "_id = ?", new String[]{String.valueOf(entity.getId())});
        }
        onTableChange(helper.getTableName(moduleId), getEventCount(moduleId) - count);
        return count;
    }

    /**
     * Every caller passes through here, so the module's table exists before any read or write.
     * Repeat calls are harmless because the table is created with IF NOT EXISTS.
     */
    protected synchronized SQLiteDatabase openDb(String moduleId) {
        if (helper == null) {
            helper = createHelper();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.createTable(db, helper.getTableName(moduleId));
        return db;
    }

    private String table(String moduleId) {
        // Double quotes make the module-specific name a single SQL identifier.
        return "\"" + helper.getTableName(moduleId) + "\"";
    }

    @Override
    public void initTable(String moduleId) {
        openDb(moduleId);
    }

    @Override
    public synchronized boolean insert(FileDbEntity entity) {
        try {
            SQLiteDatabase db = openDb(entity.getModuleId());
            // Read before writing, and this read may run COUNT(*) once, so the cached value set
            // below is this count plus exactly one.
            int before = getEventCount(entity.getModuleId());
            int row = insertRecord(db, table(entity.getModuleId()), entity);
            if (row > 0) {
                // Only a positive row id counts as a new row. handleInsertResult still receives
                // failed results (row <= 0).
                eventCounts.put(entity.getModuleId(), before + 1);
            }
            handleInsertResult(db, entity, row);
            return row > 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert error " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized int insertBatch(List<FileDbEntity> entities) {
        int total = 0;
        // Each entity goes through insert on its own, so one failure does not stop the rest. The
        // result is the number that succeeded.
        for (FileDbEntity entity : entities) {
            if (insert(entity)) {
                total++;
            }
        }
        return total;
    }

    @Override
    public synchronized List<FileDbEntity> query(String moduleId) {
        try {
            List<FileDbEntity> list = queryPendingEvents(openDb(moduleId), table(moduleId), moduleId);
            // A null result from the hook is recorded as 0 rows handed out.
            uploading.put(moduleId, list == null ? 0 : list.size());
            return list;
        } catch (Exception e) {
            LogUtil.e(TAG, "query error " + e.getMessage());
            // Callers get null, not an empty list, when the query throws.
            return null;
        }
    }

    @Override
    public synchronized int delete(String moduleId, List<FileDbEntity> entities) {
        try {
            SQLiteDatabase db = openDb(moduleId);
            int count = deleteRows(db, moduleId, entities);
            // deleteRows already read the same pre-delete count. The cache is floored at 0 in case
            // it was lower than the number deleted.
            eventCounts.put(moduleId, Math.max(0, getEventCount(moduleId) - count));
            // Cleared after any delete, even one that removed only part of the batch.
            uploading.put(moduleId, 0);
            return count;
        } catch (Exception e) {
            LogUtil.e(TAG, "delete error " + e.getMessage());
            return 0;
        }
    }

    @Override
    public synchronized int update(FileDbEntity entity) {
        try {
            // What an update does is left to insertRecord2. Any exception gives 0.
            return insertRecord2(openDb(entity.getModuleId()), table(entity.getModuleId()), entity);
        } catch (Exception e) {
            LogUtil.e(TAG, "update error " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getCount(String moduleId) {
        return getEventCount(moduleId);
    }

    public int getEventCount(String moduleId) {
        Integer cached = eventCounts.get(moduleId);
        if (cached != null) {
            return cached;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // Runs only when no count is cached. If it fails, count stays 0 and is cached below
            // like a real count.
            cursor = openDb(moduleId).rawQuery("SELECT COUNT(*) FROM " + table(moduleId), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "count error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        // A count made while a writer changed the table must not replace the writer's newer one.
        Integer raced = eventCounts.putIfAbsent(moduleId, count);
        return raced != null ? raced : count;
    }

    /** Rows of the module handed out for upload and not yet deleted. */
    public int getUploadingCount(String moduleId) {
        Integer count = uploading.get(moduleId);
        return count == null ? 0 : count;
    }

    public void reportBatch(List rids, int status, String msg) {
        if (rids != null) {
            for (Object rid : rids) {
                // Every rid gets the same status and message. String.valueOf turns a null element
                // into "null".
                PCConnUtil.eventReport(String.valueOf(rid), status, msg);
            }
        }
    }
}
