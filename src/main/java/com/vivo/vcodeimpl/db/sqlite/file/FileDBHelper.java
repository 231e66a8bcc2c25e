/*
 * Defines the plain SQLite database for file-upload records inside a per-process file built from
 * VCodeFileEvent.db, with one table per module named file_event_ plus the module id. getColumns
 * gives the column layout to the base helper, and onCreate only logs and makes no table. Upgrades
 * walk each module table forward to version 6 by adding columns, while downgrades drop every
 * module table. The database getters return null on SQLException instead of throwing, so callers
 * must check for null.
 */
package com.vivo.vcodeimpl.db.sqlite.file;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class FileDBHelper extends SqliteDbHelper {

    public static final String TAG = RuleUtil.genTag(FileDBHelper.class);

    /**
     * Changing this runs onUpgrade or onDowngrade on existing databases, and each new version
     * needs its own step in onUpgrade.
     */
    public static final int DB_VERSION = 6;


    public FileDBHelper() {
        // getProcessDBName derives the file name from the context and the base name, and the
        // result goes to SqliteDbHelper along with DB_VERSION.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), DB_VERSION);
        LogUtil.d(TAG, "FileDBHelper " + DB_VERSION);
    }

    @Override
    public LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps the declared column order. The capacity of 8 is only a starting
        // size, and the map grows to hold the nine entries.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(8);
        map.put("event_id", "TEXT");
        map.put("url", "TEXT");
        map.put("start_time", "LONG");
        map.put("file_retry", "INTEGER DEFAULT 0");
        // UNIQUE means inserting a second row with the same file id fails, and db.insert then
        // returns -1.
        map.put("file_id", "TEXT UNIQUE");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("params", "TEXT");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER DEFAULT 0");
        return map;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            // A SQLException is logged and turned into null, so every caller must handle a null
            // database.
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public String getTableName(String moduleId) {
        // For example, module id 123 gives table file_event_123. The upgrade steps find tables by
        // this same prefix.
        return "file_event_" + moduleId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Each case runs the steps from its version up to 5, then all of them reach
        // upgradeToVersion6. For example, old version 3 adds deleted, then delay_time and params,
        // then rid. An unknown old version returns early and gets no step at all.
        switch (oldVersion) {
            case 1:
                // Dropping the version 1 tables first leaves the later steps an empty table list,
                // so they return at once.
                upgradeFromVersion1(db);
                // 新增deleted字段
                upgradeToVersion4(db);
                // 新增延时、参数字段
                upgradeToVersion5(db);
                break;

            case 2:
            case 3:
                // 新增deleted字段
                upgradeToVersion4(db);
                // 新增延时、参数字段
                upgradeToVersion5(db);
                break;
            case 4:
                upgradeToVersion5(db);
                break;
            // Version 5 only lacks the rid column, which is added after the switch.
            case 5:
                break;
            default:
                return;
        }
        upgradeToVersion6(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every file_event_ table is dropped, losing its rows, and onCreate then only logs.
        List<String> tables = queryTables(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tab : tables) {
            dropTable(db, tab);
        }
        onCreate(db);
    }

    /** Version 1 tables predate the current columns: they are dropped and made anew on use. */
    private void upgradeFromVersion1(SQLiteDatabase db) {
        for (String tab : queryTables(db, "file_event_")) {
            dropTable(db, tab);
        }
    }

    /**
     * 新增deleted字段
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tables = queryTables(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tab : tables) {
            // The default "0" matches the DEFAULT 0 given for deleted in getColumns.
            addColumn(db, tab, "deleted", "INTEGER", "0");
        }
    }

    /**
     * 新增延时、参数字段
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tables = queryTables(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tab : tables) {
            addColumn(db, tab, "delay_time", "INTEGER", "0");
            addColumn(db, tab, "params", "TEXT");
        }
    }

    /**
     * Adds the rid text column to every module table, and FileDbDao.queryPendingEntities reads it
     * back into the entity's rid.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> tables = queryTables(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tab : tables) {
            addColumn(db, tab, "rid", "TEXT");
        }
    }
}
