/*
 * Builds the SQL for per-module event tables on top of SQLiteOpenHelper, which opens the file and
 * calls the subclass's create and upgrade callbacks. createTable adds an _id key before the
 * subclass's columns, queryTables lists tables by name prefix, and dropTable and addColumn change
 * them; the listing and column calls log errors instead of throwing.
 */
package com.vivo.vcodeimpl.db.sqlite.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An SQLite file of per-module event tables: a subclass gives the columns and the table name of a
 * module; this makes, lists, drops and widens the tables.
 */
public abstract class SqliteDbHelper extends SQLiteOpenHelper {
    private static final String TAG = RuleUtil.genTag("SqliteDbHelper");

    public SqliteDbHelper(String name, int version) {
        // The context comes from TrackerConfigImpl, so it must hold one before any helper is made;
        // null selects the default cursor factory.
        super(TrackerConfigImpl.getInstance().getContext(), name, null, version);
    }

    public abstract LinkedHashMap<String, String> getColumns();

    public abstract String getTableName(String moduleId);

    public void createTable(SQLiteDatabase db, String table) {
        // IF NOT EXISTS makes this cheap to repeat, and SqliteDbDao.openDb calls it before every
        // operation.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : getColumns().entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());
    }

    public List<String> queryTables(SQLiteDatabase db, String prefix) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = null;
        try {
            // _ and % inside the prefix act as LIKE wildcards; on error the names read so far are
            // returned.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
                    new String[]{prefix + "%"});
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryTables error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return tables;
    }

    public void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    public void addColumn(SQLiteDatabase db, String table, String column, String type) {
        addColumn(db, table, column, type, null);
    }

    public void addColumn(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        try {
            // A failure, such as a column that already exists, is only logged, so an upgrade can
            // add columns again without stopping; defaultValue is raw SQL.
            db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + column + ' ' + type
                    + (defaultValue == null ? "" : " DEFAULT " + defaultValue));
        } catch (Exception e) {
            LogUtil.w(TAG, "addColumn " + table + "." + column + " " + e.getMessage());
        }
    }
}
