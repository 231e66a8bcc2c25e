/*
 * Stores file upload events in the per-module WCDB tables described by FileDbHelper, and after
 * each insert decides whether to start an upload or prune the table. insertRecord writes a row,
 * and handleInsertResult reports the outcome through PCConnUtil. Under Wi-Fi, with uploads
 * allowed, it may call triggerUploadIfNeeded; otherwise it runs deleteExpired. deleteExpired
 * removes rows past the expiry window and, if the module is still at its size cap, its oldest rows
 * as well. queryPendingEvents reads back the rows whose delay has passed, and one shared instance
 * is reached through getInstance.
 */
package com.vivo.vcodeimpl.db.wcdb.file;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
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
import com.vivo.vcodeimpl.db.wcdb.base.WcdbDaoBase;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * db operations
 *
 */
public class FileDbStore extends WcdbDaoBase implements DbOperator<FileDbEntity> {
    public static class InstanceHolder {
        public static final FileDbStore INSTANCE = new FileDbStore();

        public static FileDbStore getInstance() {
            return INSTANCE;
        }
    }

    public static FileDbStore getInstance() {
        return FileDbStore.InstanceHolder.getInstance();
    }

    @Override
    public FileDbHelper createHelper() {
        return new FileDbHelper();
    }
    /**
     * insert file db entity
     *
     * @param dbEntity FileDbEntity
     * @return inserted row id
     */
    @Override
    public int insertRecord(@NonNull SQLiteDatabase database, @NonNull String tableName,
                               @NonNull FileDbEntity dbEntity) throws Exception {

        ContentValues param = new ContentValues();

        param.put("event_id", dbEntity.getEventId());
        param.put("start_time", dbEntity.getEventTime());
        param.put("file_id", dbEntity.getFileId());
        param.put("file_retry", dbEntity.getRetryTimes());
        param.put("url", dbEntity.getUrl());
        param.put("delay_time", (long) dbEntity.getDelayTime());
        param.put("rid", dbEntity.getRid());
        Map<String, String> params = dbEntity.getParams();
        // Null and empty maps are both stored as an empty string rather than as JSON text.
        if (params == null || params.isEmpty()) {
            param.put("params", "");
        } else {
            param.put("params", JsonUtil2.mapToJson(dbEntity.getParams()).toString());
        }
        // Every new row starts with deleted = 0, the value queryPendingEvents selects on.
        param.put("deleted", 0);
        // The insert result is cast to int, and handleInsertResult treats only a positive value as
        // success.
        return (int) database.insert(tableName, null, param);
    }

    @Override
    public int insertRecord2(@NonNull SQLiteDatabase database, @NonNull String tableName,
                                @NonNull FileDbEntity dbEntity) throws Exception {
        // Only file_retry changes, on the row matching file_id, which columnArgs declares UNIQUE.
        // The result is the number of rows updated.
        ContentValues param = new ContentValues();
        param.put("file_retry", dbEntity.getRetryTimes());
        return database.update(tableName, param, "file_id = ? ", new String[]{dbEntity.getFileId()});
    }

    @Override
    public int insertBatch(@NonNull SQLiteDatabase database, @NonNull String tableName,
                              @NonNull List<FileDbEntity> fileDbEntities) throws Exception {
        return 0;
    }

    /**
     * handle inserted result, may upload file event data if possible
     *
     * @param database     database instance
     * @param dbEntity     FileDbEntity
     * @param insertResult inserted result
     * @throws Exception throw exceptions if error occurs
     */
    @Override
    public void handleInsertResult(@NonNull SQLiteDatabase database, @NonNull FileDbEntity dbEntity,
                                      int insertResult) throws Exception {
        // On success, the rid is reported with status 1 before any upload or pruning decision. A
        // failed insert is reported with status 4 and recorded as a discard with code 3.
        if (insertResult > 0) {
            PCConnUtil.eventReport(dbEntity.getRid(),1, null);
            // All four conditions must hold for an upload to be considered; if any fails, the
            // table is pruned instead. A missing module config returns without pruning. An event
            // with no config, or with a positive random delay, is pruned rather than uploaded
            // right away.
            if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())
                    && ConfigSwitch.isUploadSwitchOn()
                    && !EventDispatcher.getInstance().isPowerSaving()
                    && EventDispatcher.getInstance().isReportAllowed()) {

                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(dbEntity.getModuleId());
                if (moduleConfig == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEvent(dbEntity.getEventId());
                if (eventConfig == null) {
                    deleteExpired(database, dbEntity);
                    return;
                }
                if (eventConfig.getRandomDelay() > 0) {
                    deleteExpired(database, dbEntity);
                    return;
                }
                triggerUploadIfNeeded(dbEntity.getModuleId());
            } else {
                deleteExpired(database, dbEntity);
            }
        } else {
            LogUtil.e(TAG, "insert file error!!!");
            PCConnUtil.eventReport(dbEntity.getRid(),4, "insert error");
            QualityManager.getInstance().onDiscardDetail(dbEntity.getModuleId(),
                    3, dbEntity.getEventId());
        }

    }

    @Override
    public void handleBatchInsertResult(@NonNull SQLiteDatabase database, String tableName, int insertResult,
                                 List list) throws Exception {
        // A null or empty list is reported with status 4 even when insertResult is positive.
        if (insertResult > 0 && !ListUtil.isEmpty(list)) {
            reportBatch(list, 1, null);
        } else {
            reportBatch(list, 4, "insert error");
        }

    }

    private void deleteExpired(SQLiteDatabase database, FileDbEntity dbEntity) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(dbEntity.getModuleId());
        if (moduleConfig == null) {
            LogUtil.e(TAG,"may delete file data error, config is null");
            return;
        }
        // Nothing is pruned until the module's count from getEventCount reaches its configured max
        // size.
        int currentCount = getEventCount(dbEntity.getModuleId());
        if (currentCount < moduleConfig.getModule().getMaxSize()) {
            return;
        }
        String moduleId = dbEntity.getModuleId();
        String tableName = ((FileDbHelper) helper).getTableName(moduleId);
        // 15天前的数据视为过期
        long expireTime = System.currentTimeMillis() - 1296000000L;
        Cursor cursor = null;
        try {
            String[] col = new String[]{"event_id"};
            String[] args = new String[]{String.valueOf(expireTime)};
            cursor = database.query(tableName, col, "start_time <= ? ", args, null, null, null);

            // Event ids are read before the delete, because the deleted rows can no longer be
            // queried for the discard report.
            String[] expiredEvents = collectEventIds(cursor);

            // 删除过期数据
            int delCount = database.delete(tableName, "start_time <= ? ",
                    new String[]{String.valueOf(expireTime)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscardBatch(moduleId, 0, expiredEvents);
                currentCount -= delCount;
                LogUtil.d(TAG, "del expire count = " + delCount + ", curCount = " + currentCount);
            }

            // For example, with maxSize 1000 and 1050 rows left after the expired ones are
            // removed, the limit is 1050 - 1000 + 100 = 150. The 150 lowest _id rows are deleted
            // and the count drops to 900.
            if (currentCount >= moduleConfig.getModule().getMaxSize()) {
                // 超过上限时丢弃最早的数据，并额外丢弃上限的10%
                String where = "_id in (select _id from " + tableName + " order by _id limit " +
                        (currentCount - moduleConfig.getModule().getMaxSize() +
                                (int) (moduleConfig.getModule().getMaxSize() * 0.1)) + ")";
                // The first cursor is closed before the variable is reused, since the finally
                // block closes only the cursor the variable holds last.
                IoUtil.closeQuietly(cursor);
                cursor = database.query(tableName, new String[]{"event_id"}, where, null, null, null, null);
                String[] deletedEvents = collectEventIds(cursor);
                delCount = database.delete(tableName, where, null);
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscardBatch(moduleId, 0, deletedEvents);
                    currentCount -= delCount;
                    LogUtil.d(TAG, "delCount = " + delCount + ", curCount = " + currentCount);
                }
            }
            // The reduced count is written back under the module id, even when nothing was
            // deleted.
            eventCounts.put(moduleId, currentCount);
        } catch (Exception e) {
            // Errors are logged and swallowed, so handleInsertResult never sees a pruning failure.
            LogUtil.e(TAG, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    private String[] collectEventIds(Cursor cursor) {
        if(cursor == null) {
            return null;
        }
        // The array is sized to the cursor's row count. Rows with an empty event_id are skipped,
        // so their slots stay null at the end of the array. A null cursor gives null.
        String[] ids = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if(cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    ids[index ++] = eventId;
                }
            }
        }
        return ids;
    }

    /**
     * query un-upload events by limited module id
     *
     * @param database database instance
     * @param table    table name
     * @param moduleId module id
     * @return un-upload file events
     */
    @Override
    public List<FileDbEntity> queryPendingEvents(@NonNull SQLiteDatabase database, @NonNull String table,
                                                    @NonNull String moduleId) throws Exception{
        Cursor cursor = null;
        List<FileDbEntity> result = null;
        try {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Without a module config, at most 100 rows are read; otherwise the module's
            // triggerUpSize is the limit.
            int uploadSize = 100;
            if (moduleConfig != null) {
                uploadSize = moduleConfig.getModule().getTriggerUpSize();
            }
            // Selects rows not marked deleted whose age, the absolute value of now minus
            // start_time, is at least delay_time, newest first. For example, start_time 1000 and
            // delay_time 500 at now 1400 gives 400, so that row keeps waiting.
            cursor = database.query(table, null, "deleted =? and abs ( ? - start_time ) >= delay_time",
                        new String[] {String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                        null, null, "start_time desc", String.valueOf(uploadSize));
            // If no row matches, result stays null rather than becoming an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(TAG, "query FileDbEntity, cursor.count = " + cursor.getCount());
                result = new ArrayList<>();
                do {
                    FileDbEntity fileDbEntity = new FileDbEntity();
                    fileDbEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    fileDbEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    fileDbEntity.setModuleId(moduleId);
                    fileDbEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    fileDbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    fileDbEntity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    fileDbEntity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    fileDbEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    fileDbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    fileDbEntity.setParams(JsonUtil2.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));
                    result.add(fileDbEntity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * 表数据数量改变监听，预留
     *
     * @param table    table name
     * @param newCount table data count of current table
     */
    @Override
    public void onTableChange(@NonNull String table, int newCount) throws Exception {

    }

    @Override
    public void onTrimEvent(int tableNum) throws Exception {

    }

    @Override
    public void triggerUpload(String moduleId, boolean force) {
        // Unlike triggerUploadIfNeeded, this makes no count check and passes the force flag
        // straight to DataEventStore.
        DataEventStore.getInstance().upload(moduleId, force);
    }

    @Override
    public void onTableDropped( @NonNull String table ) {
        // empty implementation
    }

    @Override
    public void onDbOpened(String key) {

    }

    public void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG,"may upload file data error, config is null");
            return;
        }
        int currentCount = getEventCount(moduleId);
        int storedCount = getUploadingCount(moduleId);
        // An upload starts only when the events not already uploading reach triggerUpSize. For
        // example, with 120 stored, 30 uploading and a trigger size of 100, 90 is below 100 and
        // nothing happens.
        if (currentCount - storedCount < moduleConfig.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(TAG, "trigger upload data");
        DataEventStore.getInstance().upload(moduleId, false);
    }
}
