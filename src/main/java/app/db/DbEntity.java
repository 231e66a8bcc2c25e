/*
 * Holds one row of the warn table: readFrom reads _id, key, tab and data, and applyValues writes
 * back key, tab and data. Instances are pooled through obtain and recycle, and reset clears them
 * for reuse.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.config2.ObjectPool;
import app.database.Record;
import app.database.Row;

/**
 * One row of the self-monitoring (warn) database: the text of a warn record under its key, in its
 * logical table (column tab). Rows come from a pool.
 */
public final class DbEntity extends ObjectPool.Poolable<DbEntity> implements Row, Record {
    private static final ObjectPool<DbEntity> POOL = new ObjectPool<>(16, "", DbEntity::new);

    private int id = -1;
    private String key = "";
    private String table = "";
    private String data = "";

    public static DbEntity obtain() {
        return POOL.acquire();
    }

    public static DbEntity create() {
        return obtain();
    }

    public static void trimByLevel(int level) {
        POOL.onTrimMemory(level);
    }

    public static void clearAll() {
        POOL.clear();
    }

    public void recycle() {
        POOL.release(this);
    }

    @Override
    public void reset() {
        id = -1;
        // Restores the field defaults, so a pooled row reused by obtain carries no old values.
        key = table = data = "";
    }

    @Override
    public boolean readFrom(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        table = cursor.getString(cursor.getColumnIndexOrThrow("tab"));
        data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        // Returns false only for a null data column; the table declares data NOT NULL.
        return data != null;
    }

    @Override
    public ContentValues applyValues(ContentValues values) {
        // _id is not put, so id comes only from readFrom or setId.
        values.put("key", key);
        values.put("tab", table);
        values.put("data", data);
        return values;
    }

    @Override
    public int getVersion() {
        // Returns the row id, the same value as getId.
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns the same text as getData.
     */
    public String getContent() {
        return data;
    }
}
