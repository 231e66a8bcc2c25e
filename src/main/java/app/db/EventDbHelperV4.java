package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config2.ProcessInfo;

/**
 * Event database of cache type 104 ("WarnReportDB[-process].db"); tables per key come from createTables.
 */
public class EventDbHelperV4 extends EventDbHelperBase {

    public EventDbHelperV4(Context context, String tablePrefix, ProcessInfo info) {
        super(context, 104, info.getDatabaseName("WarnReportDB"), 1, tablePrefix);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
