package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config2.ProcessInfo;

/**
 * Event database of cache type 101 ("TraceEventDB[-process].db"); tables per key come from createTables.
 */
public class EventDbHelperV1 extends EventDbHelperBase {

    public EventDbHelperV1(Context context, String tablePrefix, ProcessInfo info) {
        super(context, 101, info.getDatabaseName("TraceEventDB"), 1, tablePrefix);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
