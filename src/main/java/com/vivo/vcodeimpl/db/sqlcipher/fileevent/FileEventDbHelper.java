/*
 * Defines the SQLCipher database that holds file events, with one table per module. Tables are
 * named "file_event_" plus the module id and take their columns from columnArgs. The database name
 * is made per process and the schema version is 6. Upgrades walk every existing "file_event_"
 * table and add the columns that versions 4, 5 and 6 introduced. A downgrade drops those tables
 * instead. Opening goes through SqlCipherDbUtil; an SQLException is logged and null is returned,
 * so callers must expect a null database.
 */
package com.vivo.vcodeimpl.db.sqlcipher.fileevent;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherDbUtil;
import com.vivo.vcodeimpl.db.sqlcipher.base.SqlCipherDbHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class FileEventDbHelper extends SqlCipherDbHelper {
    public static final String logTag = RuleUtil.genTag(FileEventDbHelper.class);

    public FileEventDbHelper() {
        // Version 6 has to match the last step of onUpgrade: for old versions 1 to 5, that method
        // always ends by calling upgradeToVersion6.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(logTag, "FileDBHelper 6");
    }


    /**
     * Adds the "deleted" flag, defaulting to 0, to each existing file_event_ table. If the prefix
     * matches no table (null or empty list), nothing is done.
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion4");
        List<String> list = getAllTablesName(db, "file_event_");
        if (list != null && list.size() != 0) {
            Iterator tableName = list.iterator();

            while(tableName.hasNext()) {
                String token = (String)tableName.next();
                appendColumn(db, token, "deleted", "INTEGER", "0");
            }

        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion5");
        List<String> list = getAllTablesName(db, "file_event_");
        if (list != null && list.size() != 0) {
            Iterator tableName = list.iterator();

            while(tableName.hasNext()) {
                String token = (String)tableName.next();
                appendColumn(db, token, "delay_time", "INTEGER", "0");
                // "params" gets no default, so rows that existed before the upgrade hold NULL in
                // this column.
                appendColumn(db, token, "params", "TEXT");
            }

        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion6");
        List<String> list = getAllTablesName(db, "file_event_");
        if (list != null && list.size() != 0) {
            Iterator tableName = list.iterator();

            while(tableName.hasNext()) {
                String token = (String)tableName.next();
                appendColumn(db, token, "rid", "TEXT");
            }

        }
    }

    @Override
    public LinkedHashMap<String, String> columnArgs() {
        // The LinkedHashMap keeps these definitions in insertion order, so the column order stays
        // stable. Because "file_id" is UNIQUE, a second row with the same file_id is rejected on
        // insert.
        LinkedHashMap<String, String> map = new LinkedHashMap(8);
        map.put("event_id", "TEXT");
        map.put("url", "TEXT");
        map.put("start_time", "LONG");
        map.put("file_retry", "INTEGER DEFAULT 0");
        map.put("file_id", "TEXT UNIQUE");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("params", "TEXT");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER DEFAULT 0");
        return map;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;

        try {
            // Returns null when SQLCipher throws SQLException, so every caller must check the
            // result before use.
            db = SqlCipherDbUtil.openReadableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
        }

        return db;
    }

    @Override
    public String getTableName(String event) {
        // For example, the module id "abc" maps to the table "file_event_abc"; getAllTablesName
        // matches on this same prefix.
        return "file_event_" + event;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;

        try {
            db = SqlCipherDbUtil.openWritableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
        }

        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; per-module tables are made later under getTableName.
        LogUtil.d(logTag, "create new File DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every per-module table and then runs onCreate. When no "file_event_" table exists,
        // neither step runs.
        List<String> list = getAllTablesName(db, "file_event_");
        if (list != null && list.size() != 0) {
            Iterator tableName = list.iterator();

            while(tableName.hasNext()) {
                String token = (String)tableName.next();
                dropTable(db, token);
            }

            onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(logTag, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(logTag, StringUtil.concat("onUpgrade oldVersion :", Integer.valueOf(oldVersion), ", newVersion: " + newVersion));
        // Cases 2 and 3 fall through on purpose. Traced: old version 1 runs dropDb, then v4, v5
        // and v6. Versions 2 and 3 run v4, v5 and v6. Version 4 runs v5 and v6, and version 5 runs
        // only v6. Any other value, such as 0 or 6, returns without changes.
        switch(oldVersion) {
            case 1:
                dropDb(db);
                upgradeToVersion4(db);
                upgradeToVersion5(db);
                break;
            case 2:
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                break;
            default:
                return;
        }

        upgradeToVersion6(db);
    }

    @Override
    public String getDBName() {
        return "VCodeFileEvent.db";
    }
}
