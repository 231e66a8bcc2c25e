package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config2.ProcessInfo;

/**
 * Event database of cache type 102 ("SingleEventDB[-process].db"); tables per key come from createTables.
 */
public class EventDbHelperV2 extends EventDbHelperBase {

    public EventDbHelperV2(Context context, String tablePrefix, ProcessInfo info) {
        super(context, 102, info.getDatabaseName("SingleEventDB"), 1, tablePrefix);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
