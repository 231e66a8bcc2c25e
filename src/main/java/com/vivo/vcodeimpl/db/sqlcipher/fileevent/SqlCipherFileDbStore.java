/*
 * Stores file events as FileDbEntity rows in a single shared instance, using the FileEventDbHelper
 * returned by createDbHelper. insert maps an entity to columns. onInserted then reports the
 * outcome through PCConnUtil and chooses between trimming the module's table (deleteExpireData)
 * and possibly starting an upload. queryEvents reads back pending rows whose delay has passed,
 * newest first, capped at the module's trigger size. The row counts that getCount and
 * getUploadingCount return come from the base class. deleteExpireData writes its adjusted count
 * back into the inherited countMap.
 */
package com.vivo.vcodeimpl.db.sqlcipher.fileevent;

import android.content.ContentValues;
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
import com.vivo.vcodeimpl.db.sqlcipher.base.BaseDbHelper;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherFileDbStore extends BaseDbHelper implements DbOperator<FileDbEntity> {

    public static class InstanceHolder {
        /**
         * The JVM runs holder-class initialization, so the instance is built on the first access
         * to InstanceHolder and only once.
         */
        public static final SqlCipherFileDbStore INSTANCE = new SqlCipherFileDbStore();

        public static SqlCipherFileDbStore getInstance() {
            return INSTANCE;
        }
    }

    /** get SqlCipherFileDbStore.*/
    public static SqlCipherFileDbStore getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void handleLevel(int level) throws Exception {

    }

    /**
     * Pending rows are the total count minus those being uploaded, and an upload starts once
     * pending reaches triggerUpSize. Example: count 120, uploading 30, trigger 100 gives 90 < 100,
     * so no upload.
     */
    public void maybeTriggerUpload(String str) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(str);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "may upload file data error, config is null");
        } else if (getCount(str) - getUploadingCount(str) < moduleConfig.getModule().getTriggerUpSize()) {
            // 未达到上传条数，不触发上传
        } else {
            LogUtil.d(TAG, "trigger upload data");
            DataEventStore.getInstance().triggerUpload(str, false);
        }
    }

    @Override
    public void clearModule(String str) {
    }

    @Override
    public void handleModuleLevel(@NonNull String moduleId, int level) throws Exception {

    }

    @Override
    public int insert(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity dbEntity) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_id", dbEntity.getEventId());
        contentValues.put("start_time", dbEntity.getEventTime());
        contentValues.put("file_id", dbEntity.getFileId());
        contentValues.put("file_retry", dbEntity.getRetryTimes());
        contentValues.put("url", dbEntity.getUrl());
        contentValues.put("delay_time", dbEntity.getDelayTime());
        contentValues.put("rid", dbEntity.getRid());
        Map<String, String> paramsMap = dbEntity.getParams();
        // A null or empty map is stored as the empty string, not as a JSON object.
        if (paramsMap == null || paramsMap.isEmpty()) {
            contentValues.put("params", "");
        } else {
            contentValues.put("params", JsonUtil2.toJson(dbEntity.getParams()).toString());
        }
        contentValues.put("deleted", Integer.valueOf(0));
        // The long row id is narrowed to int. onInserted treats any value of 0 or below as a
        // failed insert.
        return (int) db.insert(tableName, null, contentValues);
    }

    @Override
    public int updateFileRetry(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity dbEntry) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_retry", dbEntry.getRetryTimes());
        // Only file_retry changes, matched by the unique file_id; the return is the number of rows
        // updated.
        return db.update(tableName, contentValues, "file_id = ? ", new String[]{dbEntry.getFileId()});
    }

    @Override
    public int deleteByIds(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull List ids) throws Exception {
        int count = 0;
        // One delete per id, matched on "_id" via String.valueOf; the return is the total number
        // of rows removed.
        for (Object id : ids) {
            count += db.delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
        }
        return count;
    }

    /**
     * Unlike maybeTriggerUpload, this skips the pending-count check and passes the caller's force
     * flag through.
     */
    @Override
    public void requestUpload(String moduleId, boolean forceUpload) {
        DataEventStore.getInstance().triggerUpload(moduleId, forceUpload);
    }

    @Override
    public FileEventDbHelper createDbHelper() {
        // deleteExpireData casts the inherited dbHelper to FileEventDbHelper, which relies on this
        // method returning that type.
        return new FileEventDbHelper();
    }

    @Override
    public void onInserted(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int rowId) throws Exception {
        if (rowId > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            // An upload is only considered on Wi-Fi, with ConfigSwitch enabled and power saving
            // off; in every other case the table is just trimmed.
            if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled()
                    && !EventDispatcher.getInstance().isPowerSaving()) {
                if (!EventDispatcher.getInstance().isReportAllowed()) {
                    this.deleteExpireData(db, entity);
                    return;
                }
                ModuleConfig mConfig = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
                // With no module config, neither a trim nor an upload happens after a successful
                // insert.
                if (mConfig != null) {
                    ModuleConfig.EventConfig eConfig = mConfig.getEvent(entity.getEventId());
                    if (eConfig == null) {
                        this.deleteExpireData(db, entity);
                    } else {
                        // An event with a random delay is left for a later upload; only the size
                        // trim runs now.
                        if (eConfig.getRandomDelay() > 0) {
                            this.deleteExpireData(db, entity);
                            return;
                        }
                        this.maybeTriggerUpload(entity.getModuleId());
                    }
                }
            } else {
                this.deleteExpireData(db, entity);
            }
        } else {
            LogUtil.e(TAG, "insert file error!!!");
            // On failure the rid is reported with code 4 and the discard is recorded with reason 3
            // for this event.
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityManager.getInstance().onDiscardDetail(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    @Override
    public void onBatchInserted(@NonNull SQLiteDatabase sqLiteDatabase, String str, int count, List ids) throws Exception {
        // Success needs both a positive count and a non-empty id list; otherwise the same ids are
        // reported with code 4.
        if (count > 0 && !ListUtil.isEmpty(ids)) {
            reportEvents(ids, 1, null);
        } else {
            reportEvents(ids, 4, "insert error");
        }
    }

    /**
     * 新增数据时，判断当前总数是否超过限制值, 超过就删除
     *
     * @param dbEntity 插入数据库的实体信息
     */
    private void deleteExpireData(SQLiteDatabase db, FileDbEntity dbEntity) {
        // Trims in two passes: first rows older than 15 days, then, if the count is still at or
        // above maxSize, the oldest rows by _id. Exceptions are logged and swallowed.
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(dbEntity.getModuleId());
        if (config == null) {
            LogUtil.e(TAG, "may delete file data error, config is null");
            return;
        }
        int curCount = getCount(dbEntity.getModuleId());
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }
        String curModuleId = dbEntity.getModuleId();
        String tableName = ((FileEventDbHelper) dbHelper).getTableName(curModuleId);
        String query = "start_time <= ? ";

        // 超过 15 天的数据视为过期
        String latestParams = String.valueOf(System.currentTimeMillis() - (15 * 24 * 60 * 60 * 1000L));
        String latestParams2;
        int delCount;
        Cursor cursor = null;
        try {
            // The event ids are read before the delete, with the same condition and timestamp, so
            // that exactly the removed events are passed to onDiscardBatch.
            cursor = db.query(tableName, new String[]{"event_id"}, query, new String[]{String.valueOf(latestParams)}, null, null, null);
            String eventIds[] = getEventIds(cursor);
            delCount = db.delete(tableName, query, new String[]{String.valueOf(latestParams)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscardBatch(curModuleId, 0, eventIds);
                curCount = curCount - delCount;
                LogUtil.d(TAG, "del expire count = " + delCount + ", curCount = " + curCount);
            }
            if (curCount >= config.getModule().getMaxSize()) {
                // The limit is the excess plus 10% of maxSize, with the cast truncating. Example:
                // maxSize 505 and curCount 520 give 15 + 50 = 65 of the lowest _id rows deleted,
                // leaving 455.
                latestParams2 = "_id in (select _id from " + tableName + " order by _id limit " + (((curCount - config.getModule().getMaxSize()) + (int) (config.getModule().getMaxSize() * 0.1))) + ")";
                // The first cursor is closed before the variable is reused; the finally block
                // closes the second one.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, latestParams2, null, null, null, null);
                eventIds = getEventIds(cursor);
                delCount = db.delete(tableName, latestParams2, null);
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscardBatch(curModuleId, 0, eventIds);
                    curCount = curCount - delCount;
                    LogUtil.d(TAG, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }
            // The adjusted count is stored in countMap. If an exception is thrown earlier, this
            // line is skipped and countMap is not updated.
            this.countMap.put(curModuleId, curCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    private String[] getEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The array is sized to the cursor's row count. Rows with an empty event_id are skipped,
        // so trailing slots stay null. A fresh cursor starts before the first row, so moveToNext
        // visits every row.
        String[] strArr = new String[cursor.getCount()];

        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String string = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(string)) {
                    strArr[index] = string;
                    index++;
                }
            }
        }
        return strArr;
    }

    /**
     * 查询未删除且已过延迟时间的数据，按 start_time 降序排列
     *
     * @return 没有数据时返回 null
     */
    @Override
    public List<FileDbEntity> queryEvents(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        List<FileDbEntity> entities = null;
        Cursor cursor = null;
        try {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Selects rows not flagged deleted where |now - start_time| >= delay_time. Example:
            // start 1000, delay 500, now 1400 gives 400 < 500, so the row is excluded. Because of
            // abs, rows with a future start_time also qualify once they are far enough ahead.
            String sql = "deleted =? and abs ( ? - start_time ) >= delay_time";
            cursor = db.query(tableName, null, sql, new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())}, null, null,
                    "start_time desc", String.valueOf((config == null ? 100 : config.getModule().getTriggerUpSize())));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(TAG, "query FileDbEntity, cursor.count = " + cursor.getCount());
                entities = new ArrayList<>();
                do {
                    FileDbEntity dbEntity = new FileDbEntity();
                    // "_id" is the same key that deleteByIds matches on.
                    dbEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    dbEntity.setModuleId(moduleId);
                    dbEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    dbEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    dbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    dbEntity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    dbEntity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    dbEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    dbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    dbEntity.setParams(JsonUtil2.toMap(cursor.getString(cursor.getColumnIndex("params"))));
                    entities.add(dbEntity);
                } while (cursor.moveToNext());
            }
        } finally {
            // No catch is present, so query or mapping exceptions propagate to the caller, and the
            // cursor is still closed.
            IoUtil.closeQuietly(cursor);

        }
        return entities;
    }

    @Override
    public void releaseModule(@NonNull String moduleId) {

    }
}
