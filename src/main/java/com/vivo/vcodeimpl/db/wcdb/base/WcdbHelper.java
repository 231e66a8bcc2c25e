/*
 * Opens one WCDB database file with a key, once per helper. It then runs the subclass's create,
 * upgrade or downgrade hook by comparing the file's stored version with this helper's version. The
 * subclass supplies the column list and the per-module table names. createTable, getAllTablesName,
 * dropTable, dropDb and appendColumn build and run their SQL on a database that open returned.
 */
package com.vivo.vcodeimpl.db.wcdb.base;

import android.content.Context;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A WCDB database file of per-module event tables: opens it (with the key PrefsStore.SqlCipherPrefs
 * gives), runs create/upgrade/downgrade by its stored version, and makes, lists, drops and widens
 * the tables from the subclass's columns.
 */
public abstract class WcdbHelper {
    protected final Context mContext;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public WcdbHelper(String name, int version) {
        // The context is taken at construction, so the tracker config must hold one before any
        // helper is made.
        this.mContext = TrackerConfigImpl.getInstance().getContext();
        this.name = name;
        this.version = version;
    }

    public abstract LinkedHashMap<String, String> columnArgs();

    public abstract String getTableName(String moduleId);

    public abstract String getDBName();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void onOpen(SQLiteDatabase db) {
    }

    public SQLiteDatabase getWritableDatabase() {
        // The key text is passed as its UTF-8 bytes.
        return open(com.vivo.vcodeimpl.db.sqlcipher.SqlCipherDbUtil.getKey().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public SQLiteDatabase getReadableDatabase() {
        // Reads and writes share the same handle.
        return getWritableDatabase();
    }

    /** Opens the file once with the key and brings it to this helper's version. */
    public synchronized SQLiteDatabase open(byte[] key) {
        // Only the first call opens the file. Later calls return the cached handle, whatever key
        // they pass.
        if (database == null) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath(name).getPath(), key);
            // Stored version 0 means a new file and runs onCreate. With helper version 2, a stored
            // 1 runs onUpgrade(db, 1, 2) and a stored 3 runs onDowngrade(db, 3, 2). In every case
            // the file is then stamped with this helper's version.
            int current = db.getVersion();
            if (current == 0) {
                onCreate(db);
            } else if (current < version) {
                onUpgrade(db, current, version);
            } else if (current > version) {
                onDowngrade(db, current, version);
            }
            db.setVersion(version);
            onOpen(db);
            database = db;
        }
        return database;
    }

    public void createTable(SQLiteDatabase db, String table) {
        // With columns {rid: TEXT} this builds CREATE TABLE IF NOT EXISTS "t" (_id INTEGER PRIMARY
        // KEY AUTOINCREMENT, rid TEXT). Column names and types go in unquoted.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : columnArgs().entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());
    }

    public List<String> getAllTablesName(SQLiteDatabase db, String prefix) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = null;
        try {
            // SQLite LIKE ignores ASCII case and treats '_' and '%' in the prefix as wildcards, so
            // a prefix such as single_event_ can match more than its literal text.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
                    new String[]{prefix + "%"});
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return tables;
    }

    public void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    /** Drops every event table of the file. */
    public void dropDb(SQLiteDatabase db) {
        for (String table : getAllTablesName(db, "")) {
            // Tables starting with sqlite_, such as the sqlite_sequence table that AUTOINCREMENT
            // keeps, are internal and are left alone.
            if (!table.startsWith("sqlite_")) {
                dropTable(db, table);
            }
        }
    }

    public void appendColumn(SQLiteDatabase db, String table, String column, String type) {
        appendColumn(db, table, column, type, null);
    }

    public void appendColumn(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        // The default value is inserted as written, so a text default must carry its own quotes. A
        // null default adds no DEFAULT clause.
        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + column + ' ' + type
                + (defaultValue == null ? "" : " DEFAULT " + defaultValue));
    }
}
