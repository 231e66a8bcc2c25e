/*
 * Carries one operation's outcome from DatabaseCall to the response converter. It holds the type
 * code, text, cursor, count or row id, inserted records and any error. The selectionArgs,
 * tableName and sql constructor arguments are not kept.
 */
package app.database;

import android.database.Cursor;

import java.util.List;

public final class QueryResult {
    public final int type;
    /**
     * DatabaseCall passes the statement's SQL or where clause here, or "" for create and insert.
     */
    public final String name;
    public final Cursor cursor;
    /**
     * Not final; -1 is the failure value that the create, insert and update paths use.
     */
    public long count = -1;
    public final List<? extends Record> items;
    public final Throwable error;

    public QueryResult(int type, String name, String[] selectionArgs, String tableName,
                       String sql, Cursor cursor, long count, List<? extends Record> items, Throwable error) {
        this.type = type;
        this.name = name;
        this.cursor = cursor;
        this.count = count;
        this.items = items;
        this.error = error;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public long getCount() {
        return count;
    }

    public List<? extends Record> getItems() {
        return items;
    }

    public Throwable getError() {
        return error;
    }
}
