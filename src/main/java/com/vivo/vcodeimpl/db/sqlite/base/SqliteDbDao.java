/*
 * Implements the DbOperator calls over an Android SQLite database for any event type. Each public
 * call is synchronized on the DAO, opens the database and the module's table through openDb, and
 * calls the subclass's insert or queryPendingEntities for the row work. Row counts are cached per
 * module in moduleCounts and moved by insert, insertBatch, delete and trim rather than re-counted,
 * while uploadingCounts holds the size of the last query until delete zeroes it. After writes it
 * reports each rid through PCConnUtil and trims a module that exceeds its configured maximum; the
 * empty hooks let a subclass follow deletes.
 */
package com.vivo.vcodeimpl.db.sqlite.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A store over SqliteDbHelper: one table per module, row counts kept per module. A subclass writes
 * and reads the rows (insert, queryPendingEntities); this opens the database, makes tables, deletes
 * uploaded rows and counts, and by default updates the delay, reports inserts and trims a module
 * over its maximum.
 */
public abstract class SqliteDbDao<E extends DbEntity> implements DbOperator<E> {
    public static final String TAG = RuleUtil.genTag("SqliteDbDao");

    public SqliteDbHelper dbHelper;
    /**
     * Filled by the first getCount of a module and afterwards only adjusted, so later counts do
     * not re-read the table.
     */
    public final Map<String, Integer> moduleCounts = new ConcurrentHashMap<>();
    /** Rows handed out for upload and not yet deleted, per module. */
    public final Map<String, Integer> uploadingCounts = new ConcurrentHashMap<>();

    public abstract int insert(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull E entity) throws Exception;

    public abstract SqliteDbHelper getSqliteHelper();

    public abstract List<E> queryPendingEntities(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String moduleId) throws Exception;

    /**
     * Counts only rows whose insert returned more than 0; the caller wraps this in one transaction
     * per module.
     */
    public int insertBatch(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull List<E> list) throws Exception {
        int count = 0;
        for (E entity : list) {
            if (insert(db, table, entity) > 0) {
                count++;
            }
        }
        return count;
    }

    public int update(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull E entity) throws Exception {
        ContentValues values = new ContentValues();
        // Only the delay goes back, matched by _id; other changed fields of the entity are not
        // written.
        values.put("delay_time", entity.getDelayTime());
        return db.update(table, values, "_id = ?", new String[]{String.valueOf(entity.getId())});
    }

    public void handleInsertResult(@NonNull SQLiteDatabase db, @NonNull E entity, int insertCount) throws Exception {
        // A failed insert reports the rid with status 4 and a discard detail, and skips trimming
        // since the table did not grow.
        if (insertCount <= 0) {
            reportEvents(java.util.Collections.singletonList(entity.getRid()), 4, "insert error");
            QualityManager.getInstance().onDiscardDetail(entity.getModuleId(), 3, entity.getEventId());
            return;
        }
        reportEvents(java.util.Collections.singletonList(entity.getRid()), 1, null);
        trim(db, entity.getModuleId());
    }

    public void onBatchInserted(@NonNull SQLiteDatabase db, String module, int num, List<String> eventIds) throws Exception {
        // Every rid of the module gets the same status: 1 when any row went in, 4 when none did;
        // trim runs either way.
        reportEvents(eventIds, num > 0 ? 1 : 4, num > 0 ? null : "insert error");
        trim(db, module);
    }

    /** Drops the oldest tenth of the module's rows when it holds more than its maximum. */
    private void trim(SQLiteDatabase db, String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // With no module config, the maximum of a fresh ModuleConfig.Module applies.
        int max = config == null ? new ModuleConfig.Module().getMaxSize() : config.getModule().getMaxSize();
        int count = getCount(moduleId);
        if (count <= max) {
            return;
        }
        String table = "\"" + dbHelper.getTableName(moduleId) + "\"";
        // Cuts a tenth of the maximum below it, not just the excess, so trimming is not needed on
        // every insert; max 1000 and count 1001 drops the 101 oldest rows, leaving 900.
        int drop = count - max + max / 10;
        int deleted = db.delete(table, "_id IN (SELECT _id FROM " + table + " ORDER BY _id LIMIT ?)",
                new String[]{String.valueOf(drop)});
        // Uses the rows actually deleted, so the cache stays right if fewer rows existed than
        // drop.
        moduleCounts.put(moduleId, count - deleted);
        QualityManager.getInstance().onDiscard(moduleId, 0, deleted);
    }

    public void onEntityStatusChanged(@NonNull String moduleId, int entityCount) throws Exception {
    }

    public void onCountChanged(int moduleCount) throws Exception {
    }

    public void onUploadFinished(@NonNull String moduleId) {
    }

    public void onModuleCleared(@NonNull String moduleId) {
    }

    public void triggerUpload(String moduleId, boolean needSizeLimit) {
    }

    /**
     * Synchronized so the helper is fetched once. A null database skips table creation, and each
     * caller then returns false, 0 or null; otherwise the module's table is made with IF NOT
     * EXISTS, so any call can be the first for a module and table() can use dbHelper.
     */
    protected synchronized SQLiteDatabase openDb(String moduleId) {
        if (dbHelper == null) {
            dbHelper = getSqliteHelper();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            dbHelper.createTable(db, dbHelper.getTableName(moduleId));
        }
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
    public synchronized boolean insert(E entity) {
        String moduleId = entity.getModuleId();
        try {
            SQLiteDatabase db = openDb(moduleId);
            if (db == null) {
                return false;
            }
            // Read before inserting: a first COUNT(*) here excludes the new row, so before + 1 is
            // right; read afterwards it would count the row twice.
            int before = getCount(moduleId);
            int row = insert(db, table(moduleId), entity);
            if (row > 0) {
                moduleCounts.put(moduleId, before + 1);
            }
            handleInsertResult(db, entity, row);
            return row > 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert error " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized int insertBatch(List<E> entities) {
        // Groups by module in first-seen order so each module gets one table and one transaction.
        Map<String, List<E>> byModule = new LinkedHashMap<>();
        for (E entity : entities) {
            List<E> list = byModule.get(entity.getModuleId());
            if (list == null) {
                list = new ArrayList<>();
                byModule.put(entity.getModuleId(), list);
            }
            list.add(entity);
        }
        int total = 0;
        for (Map.Entry<String, List<E>> entry : byModule.entrySet()) {
            String moduleId = entry.getKey();
            List<String> eventIds = new ArrayList<>();
            for (E entity : entry.getValue()) {
                eventIds.add(entity.getRid());
            }
            try {
                SQLiteDatabase db = openDb(moduleId);
                if (db == null) {
                    continue;
                }
                int before = getCount(moduleId);
                int num;
                db.beginTransaction();
                try {
                    num = insertBatch(db, table(moduleId), entry.getValue());
                    // Marked successful even when some inserts returned 0, so the rows that went
                    // in are kept; an exception skips this, endTransaction rolls the module back,
                    // and the outer catch moves on to the next module.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Cached before the report so the trim in onBatchInserted sees the new count.
                moduleCounts.put(moduleId, before + num);
                total += num;
                onBatchInserted(db, moduleId, num, eventIds);
            } catch (Exception e) {
                LogUtil.e(TAG, "insertBatch error " + e.getMessage());
            }
        }
        return total;
    }

    @Override
    public synchronized List<E> query(String moduleId) {
        try {
            SQLiteDatabase db = openDb(moduleId);
            List<E> list = db == null ? null : queryPendingEntities(db, table(moduleId), moduleId);
            // Records what was handed out, 0 for none; an exception leaves the old value.
            uploadingCounts.put(moduleId, list == null ? 0 : list.size());
            return list;
        } catch (Exception e) {
            LogUtil.e(TAG, "query error " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized int delete(String moduleId, List<E> entities) {
        int count = 0;
        try {
            SQLiteDatabase db = openDb(moduleId);
            if (db == null) {
                return 0;
            }
            for (E entity : entities) {
                // One DELETE per entity, matched by _id; ids no longer present add 0.
                count += db.delete(table(moduleId), "_id = ?", new String[]{String.valueOf(entity.getId())});
            }
            // The cache drops by the deleted rows, floored at 0, before the hooks, so
            // onCountChanged gets the new count.
            moduleCounts.put(moduleId, Math.max(0, getCount(moduleId) - count));
            uploadingCounts.put(moduleId, 0);
            onEntityStatusChanged(moduleId, count);
            onCountChanged(getCount(moduleId));
            onUploadFinished(moduleId);
        } catch (Exception e) {
            LogUtil.e(TAG, "delete error " + e.getMessage());
        }
        return count;
    }

    @Override
    public synchronized int update(E entity) {
        try {
            SQLiteDatabase db = openDb(entity.getModuleId());
            return db == null ? 0 : update(db, table(entity.getModuleId()), entity);
        } catch (Exception e) {
            LogUtil.e(TAG, "update error " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getCount(String moduleId) {
        // A cached value is returned without a query; only the first count of a module reads the
        // table, and a null database or an error caches 0.
        Integer cached = moduleCounts.get(moduleId);
        if (cached != null) {
            return cached;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDb(moduleId);
            if (db != null) {
                cursor = db.rawQuery("SELECT COUNT(*) FROM " + table(moduleId), null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getCount error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        // A count made while a writer changed the table must not replace the writer's newer one.
        Integer raced = moduleCounts.putIfAbsent(moduleId, count);
        return raced != null ? raced : count;
    }

    /** Rows of the module handed out for upload and not yet deleted. */
    public int getUploadCount(String moduleId) {
        Integer count = uploadingCounts.get(moduleId);
        return count == null ? 0 : count;
    }

    public void reportEvents(List<String> rids, int status, String msg) {
        if (rids != null) {
            for (String rid : rids) {
                PCConnUtil.eventReport(rid, status, msg);
            }
        }
    }
}
