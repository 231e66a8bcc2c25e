/*
 * Runs the file-event store over one SQLCipher database. Each DbOperator call takes the object's
 * lock, opens the database through openDb, and hands the SQL to the subclass hooks. Row counts per
 * module are cached in countMap and adjusted by insert and delete rather than re-counted. The
 * uploading map records how many rows the last query handed out, and delete resets it to zero, so
 * query comes before delete.
 */
package com.vivo.vcodeimpl.db.sqlcipher.base;

import androidx.annotation.NonNull;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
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
 * The file-event store over SQLCipher (SqlCipherDbHelper): one table per module, counts per module. The
 * subclass writes and reads rows through its hooks; this opens the database, makes tables,
 * deletes uploaded rows and counts.
 */
public abstract class BaseDbHelper implements DbOperator<FileDbEntity> {
    public static final String TAG = RuleUtil.genTag("BaseDbHelper");

    public SqlCipherDbHelper dbHelper;
    /**
     * Filled on the first getStoredCount of a module, then kept in step by insert and delete
     * rather than read from the table.
     */
    public final Map<String, Integer> countMap = new ConcurrentHashMap<>();
    /**
     * Size of the last query's result per module, zeroed by delete.
     */
    private final Map<String, Integer> uploading = new ConcurrentHashMap<>();

    public abstract void handleLevel(int level) throws Exception;

    public abstract void clearModule(String moduleId);

    public abstract void handleModuleLevel(@NonNull String moduleId, int level) throws Exception;

    public abstract int insert(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception;

    public abstract int updateFileRetry(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception;

    public abstract int deleteByIds(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull List ids) throws Exception;

    public abstract void requestUpload(String moduleId, boolean forceUpload);

    public abstract SqlCipherDbHelper createDbHelper();

    public abstract void onInserted(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int rowId) throws Exception;

    public abstract void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int count, List ids) throws Exception;

    public abstract List<FileDbEntity> queryEvents(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception;

    public abstract void releaseModule(@NonNull String moduleId);

    private static List<Integer> idsOf(List<FileDbEntity> entities) {
        List<Integer> ids = new ArrayList<>();
        for (FileDbEntity entity : entities) {
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * Synchronized so only one helper is created; the table is made on every call with IF NOT
     * EXISTS, so any operation can be the first on a module. Callers go through here before
     * table(), which needs dbHelper set.
     */
    protected synchronized SQLiteDatabase openDb(String moduleId) {
        if (dbHelper == null) {
            dbHelper = createDbHelper();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.createTable(db, dbHelper.getTableName(moduleId));
        return db;
    }

    private String table(String moduleId) {
        return "\"" + dbHelper.getTableName(moduleId) + "\"";
    }

    @Override
    public void initTable(String moduleId) {
        openDb(moduleId);
    }

    @Override
    public synchronized boolean insert(FileDbEntity entity) {
        try {
            SQLiteDatabase db = openDb(entity.getModuleId());
            // Read before the insert: if no count is cached yet, the COUNT(*) query runs now and
            // excludes the new row, so before + 1 is right; 5 rows stored gives 6.
            int before = getStoredCount(entity.getModuleId());
            int row = insert(db, table(entity.getModuleId()), entity);
            if (row > 0) {
                countMap.put(entity.getModuleId(), before + 1);
            }
            // onInserted gets the row result even when it is zero or less, so the subclass sees
            // failures too.
            onInserted(db, entity, row);
            return row > 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert error " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized int insertBatch(List<FileDbEntity> entities) {
        // Inserts one at a time through insert, with no shared transaction, so a failure only
        // loses that entity; 3 entities with one failing return 2.
        int total = 0;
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
            List<FileDbEntity> list = queryEvents(openDb(moduleId), table(moduleId), moduleId);
            // Records the handed-out size, 0 when the hook returns null; on an exception the old
            // value stays.
            uploading.put(moduleId, list == null ? 0 : list.size());
            return list;
        } catch (Exception e) {
            LogUtil.e(TAG, "query error " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized int delete(String moduleId, List<FileDbEntity> entities) {
        try {
            SQLiteDatabase db = openDb(moduleId);
            int count = deleteByIds(db, table(moduleId), idsOf(entities));
            // Lowers the cached count, floored at 0; 4 cached and 5 deleted leaves 0.
            countMap.put(moduleId, Math.max(0, getStoredCount(moduleId) - count));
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
            return updateFileRetry(openDb(entity.getModuleId()), table(entity.getModuleId()), entity);
        } catch (Exception e) {
            LogUtil.e(TAG, "update error " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getCount(String moduleId) {
        return getStoredCount(moduleId);
    }

    public int getStoredCount(String moduleId) {
        // A cached value is returned without touching the database; only a module seen first here
        // is counted by SQL, and a failed count caches 0.
        Integer cached = countMap.get(moduleId);
        if (cached != null) {
            return cached;
        }
        int count = 0;
        Cursor cursor = null;
        try {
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
        Integer raced = countMap.putIfAbsent(moduleId, count);
        return raced != null ? raced : count;
    }

    /** Rows of the module handed out for upload and not yet deleted. */
    public int getUploadingCount(String moduleId) {
        Integer count = uploading.get(moduleId);
        return count == null ? 0 : count;
    }

    public void reportEvents(List rids, int status, String msg) {
        if (rids != null) {
            for (Object rid : rids) {
                // String.valueOf turns each element, of whatever type, into the rid sent; a null
                // list reports nothing.
                PCConnUtil.eventReport(String.valueOf(rid), status, msg);
            }
        }
    }
}
