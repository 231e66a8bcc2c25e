/*
 * Stores trace events in a per-process SQLite file with one table per module, and reads back the
 * events whose hold-back delay has run out. The two parameter maps are written as JSON text
 * through JsonUtil2 and parsed back into maps on read; every other field maps one-to-one onto a
 * column. getSqliteHelper gives the schema, insert and queryPendingEntities convert between
 * entities and rows, and the base SqliteDbDao calls them. The shared instance comes lazily from
 * Holder, and the protected constructor lets a subclass use another file.
 */
package com.vivo.vcodeimpl.db.sqlite.trace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbDao;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Trace events in SQLite ("VCodeTraceEvent.db", table trace_event_&lt;module&gt;): parameters as
 * JSON with record id, times and hold-back delay. A module over its config's maximum loses
 * its oldest tenth.
 */
public class TraceSqliteHelper extends SqliteDbDao<TraceDbEntity> {
    /**
     * Bare file name, turned into the per-process name by SystemUtil each time getSqliteHelper
     * builds a helper.
     */
    private final String dbName;

    protected TraceSqliteHelper(String dbName) {
        this.dbName = dbName;
    }

    public static TraceSqliteHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public SqliteDbHelper getSqliteHelper() {
        // A new helper object is built on every call, at schema version 1.
        return new SqliteDbHelper(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), dbName), 1) {
            @Override
            public LinkedHashMap<String, String> getColumns() {
                // Insertion order is kept. Unlike the single-event table, there are no size or
                // net_limit columns.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("rid", "TEXT");
                map.put("event_id", "TEXT");
                map.put("params", "TEXT");
                map.put("pierce_params", "TEXT");
                map.put("no", "TEXT");
                map.put("ms", "TEXT");
                map.put("start_time", "LONG");
                map.put("event_time", "LONG");
                map.put("delay_time", "INTEGER DEFAULT 0");
                map.put("version_info", "TEXT");
                return map;
            }

            @Override
            public String getTableName(String moduleId) {
                // The module id is appended unchanged, so module "A1" gives trace_event_A1.
                return "trace_event_" + moduleId;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public int insert(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull TraceDbEntity entity) {
        ContentValues values = new ContentValues();
        values.put("rid", entity.getRid());
        values.put("event_id", entity.getEventId());
        // Both maps go in as JSON text and come back through JsonUtil2.toMap in
        // queryPendingEntities.
        values.put("params", JsonUtil2.toJson(entity.getParams()).toString());
        values.put("pierce_params", JsonUtil2.toJson(entity.getPierceParams()).toString());
        values.put("no", entity.getNo());
        values.put("ms", entity.getMs());
        values.put("start_time", entity.getStartTime());
        values.put("event_time", entity.getEventTime());
        values.put("delay_time", entity.getDelayTime());
        values.put("version_info", entity.getVersionInfo());
        return (int) db.insert(table, null, values);
    }

    @Override
    public List<TraceDbEntity> queryPendingEntities(@NonNull SQLiteDatabase db, @NonNull String table,
                                                     @NonNull String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // Batch size is the module's trigger-upload size, or 100 when the module has no config.
        int limit = config == null ? 100 : config.getModule().getTriggerUpSize();
        List<TraceDbEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A row is due when the distance between now and event_time reaches delay_time. With
            // the default delay of 0, a row is due at once, because abs(...) >= 0 always holds.
            // With event_time 2000 and delay 3000 it is due from 5000 on. Rows come in ascending
            // _id order, at most limit of them.
            cursor = db.query(table, null, "abs(? - event_time) >= delay_time",
                    new String[]{String.valueOf(System.currentTimeMillis())}, null, null, "_id", String.valueOf(limit));
            while (cursor.moveToNext()) {
                TraceDbEntity e = new TraceDbEntity(cursor.getString(cursor.getColumnIndexOrThrow("rid")));
                e.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                // The module id is taken from the caller, since no column holds it.
                e.setModuleId(moduleId);
                e.setEventId(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                e.setParams(JsonUtil2.toMap(cursor.getString(cursor.getColumnIndexOrThrow("params"))));
                e.setPierceParams(JsonUtil2.toMap(cursor.getString(cursor.getColumnIndexOrThrow("pierce_params"))));
                e.setNo(cursor.getString(cursor.getColumnIndexOrThrow("no")));
                e.setMs(cursor.getString(cursor.getColumnIndexOrThrow("ms")));
                e.setstartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                e.setEventTime(cursor.getLong(cursor.getColumnIndexOrThrow("event_time")));
                e.setDelayTime(cursor.getInt(cursor.getColumnIndexOrThrow("delay_time")));
                e.setVersionInfo(cursor.getString(cursor.getColumnIndexOrThrow("version_info")));
                list.add(e);
            }
        } finally {
            // Closed even if the query or a column lookup throws.
            IoUtil.closeQuietly(cursor);
        }
        return list;
    }

    private static class Holder {
        /**
         * Created once, on the first getInstance call, by JVM class initialization.
         */
        static final TraceSqliteHelper INSTANCE = new TraceSqliteHelper("VCodeTraceEvent.db");
    }
}
