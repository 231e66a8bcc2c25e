/*
 * Defines the WCDB schema for file upload events, with schema version 6. There is one table per
 * module, named file_event_ plus the module id, with the columns listed in columnArgs. An upgrade
 * walks an old database forward one version at a time, appending columns to every existing
 * file_event_ table. A downgrade drops all of those tables.
 */
package com.vivo.vcodeimpl.db.wcdb.file;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.base.WcdbHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * file db helper
 *
 */
public class FileDbHelper extends WcdbHelper {
    public static final String TAG = RuleUtil.genTag(FileDbHelper.class);

    public FileDbHelper() {
        // The version 6 passed here must match the last step reached in onUpgrade, which brings
        // older files up to it.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(TAG, "FileDBHelper 6");
    }

    @Override
    public String getDBName() {
        return "VCodeFileEvent.db";
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        // LinkedHashMap keeps insertion order, so the columns come out in the order written here.
        // The deleted, delay_time and rid columns are the same ones the upgrade steps append to
        // older tables.
        LinkedHashMap<String, String> columnArgsMap = new LinkedHashMap<>(8);
        columnArgsMap.put("event_id", "TEXT");
        columnArgsMap.put("url", "TEXT");
        columnArgsMap.put("start_time", "LONG");
        columnArgsMap.put("file_retry", "INTEGER DEFAULT 0");
        columnArgsMap.put("file_id", "TEXT UNIQUE");
        columnArgsMap.put("delay_time", "INTEGER DEFAULT 0");
        columnArgsMap.put("params", "TEXT");
        columnArgsMap.put("rid", "TEXT");
        columnArgsMap.put("deleted", "INTEGER DEFAULT 0");
        return columnArgsMap;
    }

    @Override
    public String getTableName(String moduleId) {
        return "file_event_" + moduleId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every module table is dropped, so their rows are lost. onCreate only logs, so no table
        // is rebuilt here.
        List<String> allTables = getAllTablesName(db, "file_event_");
        if (allTables == null || allTables.size() == 0) {
            return;
        }
        for (String tableName : allTables) {
            dropTable(db, tableName);
        }
        onCreate(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The cases have no break, so each old version runs every later step. For example,
        // oldVersion 3 runs upgradeToVersion4, 5 and 6 in turn, and oldVersion 1 first calls
        // dropDb and then runs all three.
        switch (oldVersion) {
            case 1:
                dropDb(db);
            case 2:
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            default:
                break;
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> allTables = getAllTablesName(db, "file_event_");
        if (allTables == null || allTables.size() == 0) {
            return;
        }
        for (String tableName : allTables) {
            // Existing rows get deleted = 0, which is the value FileDbStore.queryPendingEvents
            // selects on.
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> allTables = getAllTablesName(db, "file_event_");
        if (allTables == null || allTables.size() == 0) {
            return;
        }
        for (String tableName : allTables) {
            // A default delay of 0 makes old rows pass the delay_time check in the pending-event
            // query at once.
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
            appendColumn(db, tableName, "params", "TEXT");
        }
    }
    private void upgradeToVersion6(SQLiteDatabase db) {

        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> allTables = getAllTablesName(db, "file_event_");
        if (allTables == null || allTables.size() == 0) {
            return;
        }
        for (String tableName : allTables) {
            appendColumn(db, tableName, "rid", "TEXT");
        }

    }
}
