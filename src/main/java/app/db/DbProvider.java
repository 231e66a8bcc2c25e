/*
 * Opens the warn database at schema version 1 and creates its single warn table, the storage
 * behind DbHelper and DbEntity.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config2.ProcessInfo;
import app.config2.PrefsProvider;
import app.database.BaseDbHelper;

/**
 * The self-monitoring database ("WarnEventDB[-process].db") behind DbHelper.
 */
public final class DbProvider extends BaseDbHelper {

    public DbProvider(Context context, ProcessInfo info) {
        // The context comes from PrefsProvider.contextFor under "warn", and the file name from
        // ProcessInfo.
        super(PrefsProvider.contextFor(context, "warn"), info.getDatabaseName("WarnEventDB"), 1, false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless; with tab and data NOT NULL, SQLite
        // rejects rows that lack either.
        createTable2(db, "CREATE TABLE IF NOT EXISTS warn ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT, tab TEXT NOT NULL, data TEXT NOT NULL )");
    }

    /**
     * Version 1 is the only schema, so there are no steps to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
