/*
 * Stores file-upload records in the plain SQLite file database, one table per module, and reacts
 * to inserts. insert writes an entity as a row with deleted set to 0 and params as JSON.
 * handleInsertResult then reports the outcome through PCConnUtil and either triggers an upload or
 * trims the module's table. Trimming removes rows older than 15 days. If the module is still at
 * its maximum size after that, it also removes the oldest rows beyond the maximum plus 10% of the
 * maximum, and passes the dropped event ids to QualityManager. queryPendingEntities reads back
 * rows whose delay has passed, newest first, using dbHelper and moduleCounts inherited from
 * SqliteDbDao.
 */
package com.vivo.vcodeimpl.db.sqlite.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.db.file.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbDao;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbHelper;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileDbDao extends SqliteDbDao<FileDbEntity> implements DbOperator<FileDbEntity> {


    public static FileDbDao getInstance() {
        return FileDbDaoHolder.getInstance();
    }

    @Override
    public int insert(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("start_time", entity.getEventTime());
        values.put("file_id", entity.getFileId());
        values.put("file_retry", entity.getRetryTimes());
        values.put("url", entity.getUrl());
        values.put("delay_time", entity.getDelayTime());
        values.put("rid", entity.getRid());

        Map<String, String> params = entity.getParams();
        // A null or empty map is stored as an empty string, not as JSON.
        if (params != null && !params.isEmpty()) {
            values.put("params", JsonUtil2.toJson(entity.getParams()).toString());
        } else {
            values.put("params", "");
        }
        // New rows always start with deleted 0, which queryPendingEntities requires before it will
        // select them.
        values.put("deleted", 0);
        return (int) db.insert(table, null, values);
    }

    @Override
    public int insertBatch(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull List<FileDbEntity> list) throws Exception {
        return 0;
    }

    @Override
    public int update(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("file_retry", entity.getRetryTimes());
        return db.update(table, values, "file_id = ? ", new String[]{entity.getFileId()});
    }

    /**
     * Each call builds a new FileDBHelper, so getSqliteHelper returns a fresh helper on every
     * call.
     */
    public FileDBHelper createFileHelper() {
        return new FileDBHelper();
    }

    @Override
    public SqliteDbHelper getSqliteHelper() {
        return createFileHelper();
    }

    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase db, String module, int num, List<String> eventIds) throws Exception {
        // Success needs both a positive count and a non-empty id list. Otherwise the ids are
        // reported with the value 4 and the text insert error.
        if (num > 0 && !ListUtil.isEmpty(eventIds)) {
            reportEvents(eventIds, 1, null);
        } else {
            reportEvents(eventIds, 4, "insert error");
        }
    }

    @Override
    public void onEntityStatusChanged(@NonNull String moduleId, int entityCount) throws Exception {
        // File DB 无数据消息,所以无需触发事件上报
    }

    @Override
    public void onCountChanged(int moduleCount) throws Exception {

    }

    @Override
    public void handleInsertResult(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int insertCount) throws Exception {
        // After a good insert, the upload path needs Wi-Fi, the config switch on, no power saving
        // and reporting allowed. On that path, an event with no random delay may trigger an
        // upload, while a delayed event or an event with no config trims the table instead, and a
        // missing module config does neither. Off that path, the table is trimmed.
        if (insertCount > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled() &&
                    !EventDispatcher.getInstance().isPowerSaving() && EventDispatcher.getInstance().isReportAllowed()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
                if (moduleConfig == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEvent(entity.getEventId());
                if (eventConfig == null) {
                    deleteExpiredData(db, entity);
                    return;
                }
                int delayTime = eventConfig.getRandomDelay();
                // A positive delay only trims here. The row then waits until queryPendingEntities
                // finds that its delay_time has passed.
                if (delayTime > 0) {
                    // 有延时上传的事件不走event上传
                    deleteExpiredData(db, entity);
                } else {
                    triggerUploadIfNeeded(entity.getModuleId());
                }
                return;
            }
            deleteExpiredData(db, entity);
        } else {
            LogUtil.e(TAG, "insert file error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            // A failed insert is passed to onDiscardDetail with the value 3 and the entity's event
            // id.
            QualityManager.getInstance().onDiscardDetail(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * Trims only when the module's count has reached getMaxSize, and returns at once below that.
     */
    private void deleteExpiredData(SQLiteDatabase db, FileDbEntity entity) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (config == null) {
            LogUtil.e(TAG, "may delete file data error, config is null");
            return;
        }
        int moduleCount = getCount(entity.getModuleId());
        if (moduleCount < config.getModule().getMaxSize()) {
            return;
        }

        String module = entity.getModuleId();
        String table = getFileDBHelper().getTableName(module);
        long now = System.currentTimeMillis();
        // 1296000000 ms is 15 days (15 x 86,400,000), so any row whose start_time is at or before
        // now minus 15 days counts as expired.
        long beforeTime = now - 1296000000L;
        Cursor cursor = null;
        int delCount;
        try {
            //1、先删除15天前的数据
            cursor = db.query(table, new String[]{"event_id"}, "start_time <= ? ",
                    new String[]{String.valueOf(beforeTime)}, null, null, null);
            final String[] ids = readEventIds(cursor);
            delCount = db.delete(table, "start_time <= ? ", new String[]{String.valueOf(beforeTime)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscardBatch(module, 0, ids);
                moduleCount -= delCount;
                LogUtil.d(TAG, "del expire count = " + delCount + ", curCount = " + moduleCount);
            }
            //2、仍超出上限，删除最旧的超出部分及上限的10%
            if (moduleCount >= config.getModule().getMaxSize()) {
                // Example: with maxSize 100 and 130 rows left, the limit is 130 - 100 + 10 = 40.
                // The 40 lowest _id rows are deleted, leaving 90.
                String deleteLimitSql = "_id in (select _id from " + table + " order by _id limit " + (moduleCount - config.getModule().getMaxSize() + (int) (config.getModule().getMaxSize() * 0.1)) + ")";
                // The first cursor is closed here because the variable is reused, and the finally
                // block only closes whichever cursor it holds last.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(table, new String[]{"event_id"}, deleteLimitSql, null, null, null, null);
                final String[] idsByLimit = readEventIds(cursor);
                delCount = db.delete(table, deleteLimitSql, null);
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscardBatch(module, 0, idsByLimit);
                    moduleCount -= delCount;
                    LogUtil.d(TAG, "delCount = " + delCount + ", curCount = " + moduleCount);
                }
            }
            // The cached count is updated only when nothing threw. After an exception it keeps its
            // old value.
            moduleCounts.put(module, moduleCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }


    /**
     * Returns null for a null cursor. The array is sized to the row count, but empty ids are
     * skipped, so trailing slots may stay null.
     */
    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) return null;
        String[] eventIds = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                final String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[i++] = eventId;
                }
            }
        }
        return eventIds;
    }

    @Override
    public List<FileDbEntity> queryPendingEntities(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String moduleId) throws Exception {
        List<FileDbEntity> entityList = null;
        Cursor cursor = null;
        try {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            cursor = db.query(table, null, "deleted =? and abs ( ? - start_time ) >= delay_time",
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())}, null, null, "start_time desc", String.valueOf(moduleConfig == null ? 100 : moduleConfig.getModule().getTriggerUpSize()));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(TAG, "query FileDbEntity, cursor.count = " + cursor.getCount());
                entityList = new ArrayList<>();
                do {
                    FileDbEntity entity = new FileDbEntity();
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The module id is not a column here; it comes from the caller's argument.
                    entity.setModuleId(moduleId);
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    entity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    entity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    // The params text is parsed back with JsonUtil2.toMap, and rows stored with an
                    // empty string go through the same call.
                    entity.setParams(JsonUtil2.toMap(cursor.getString(cursor.getColumnIndex("params"))));
                    entityList.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return entityList;
    }

    private FileDBHelper getFileDBHelper() {
        return (FileDBHelper) dbHelper;
    }

    @Override
    public void onUploadFinished(@NonNull String moduleId) {

    }

    @Override
    public void onModuleCleared(@NonNull String moduleId) {

    }


    /**
     * Uploads only when getCount minus getUploadCount reaches getTriggerUpSize. For example, 60
     * rows minus 20 counted by getUploadCount leaves 40, which triggers at a size of 40 but not at
     * 50.
     */
    public void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "may upload file data error, config is null");
            return;
        }
        int moduleCount = getCount(moduleId);
        int count = getUploadCount(moduleId);
        int countOfDb = moduleCount - count;
        if (countOfDb < config.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(TAG, "trigger upload data");
        // Passes false for needSizeLimit, unlike triggerUpload, which forwards the caller's flag.
        DataEventStore.getInstance().triggerUpload(moduleId, false);
    }

    @Override
    public void triggerUpload(String moduleId, boolean needSizeLimit) {
        DataEventStore.getInstance().triggerUpload(moduleId, needSizeLimit);
    }


    public static class FileDbDaoHolder {
        /**
         * The JVM creates this once, when the holder class is first loaded, so every getInstance
         * call returns the same DAO.
         */
        public static final FileDbDao INSTANCE = new FileDbDao();

        public static FileDbDao getInstance() {
            return INSTANCE;
        }
    }
}
