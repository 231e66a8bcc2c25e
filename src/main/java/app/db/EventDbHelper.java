/*
 * Opens the event database of type 103 at schema version 4 and migrates older schemas step by
 * step. Version 1 holds a single_event table that is renamed with a suffix. Version 2 gains
 * columns and has each single_event table copied into an event table and dropped. Version 3 gains
 * the marks and pt_v columns through upgradeToGdpr.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbUtils;
import app.log.Logger;
import app.config2.ProcessInfo;

import java.util.List;

public class EventDbHelper extends EventDbHelperBase {

    public EventDbHelper(Context context, String tablePrefix, ProcessInfo info) {
        // Type 103 and version 4 are fixed here; the database name comes from ProcessInfo.
        super(context, 103, info.getDatabaseName("MonitorEventDB"), 4, tablePrefix);
    }

    public final boolean upgrade1To2(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE single_event " + "RENAME TO single_event"
                    + tableSuffix(tablePrefix));
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            if (Logger.enabled) {
                Logger.error("EventDBHelpers", "upgrade1_2() exception!",
                        t);
            }
            return false;
        } finally {
            DbUtils.closeTransaction(db);
        }
        return true;
    }

    public final boolean upgrade2To3(SQLiteDatabase db) {
        final String table = "single_event";
        // Table suffixes are read before the transaction opens; each one gets four new columns, a
        // legacy event table and a copy of its rows.
        final List<String> oldTableSuffixList = queryTableNames(db, table);
        try {
            db.beginTransaction();

            for (String suffix : oldTableSuffixList) {
                String table_ = table + tableSuffix(suffix);

                db.execSQL("ALTER TABLE " + table_
                        + " ADD COLUMN parent_id INTEGER");
                db.execSQL("ALTER TABLE " + table_
                        + " ADD COLUMN origin_type INTEGER");
                db.execSQL("ALTER TABLE " + table_
                        + " ADD COLUMN data_size INTEGER");
                db.execSQL("ALTER TABLE " + table_
                        + " ADD COLUMN event_id TEXT");

                // The legacy layout lacks marks and pt_v, which upgrade3To4 adds afterwards.
                createLegacyTable(db, suffix);
                String legacyTabLe = "event" + tableSuffix(suffix);
                // single_task is copied into data, single_event_type into data_type and
                // single_time into created_at; the other columns keep their names.
                db.execSQL("INSERT INTO " + legacyTabLe + " "
                        + "(event_id, data, parent_id, data_type, origin_type"
                        + ", created_at, data_size ) SELECT event_id, "
                        + "single_task, parent_id, single_event_type, "
                        + "origin_type, single_time, data_size" + " FROM "
                        + table_);
                dropTable(db, table, suffix);
            }
            // Reached only if every suffix was migrated without an exception; any throw returns
            // false instead.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            if (Logger.enabled) {
                Logger.error("EventDBHelpers", "upgrade2_3() exception!",
                        t);
            }
            return false;
        } finally {
            DbUtils.closeTransaction(db);
        }
        return true;
    }

    public final boolean upgrade3To4(SQLiteDatabase db) {
        return upgradeToGdpr(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean result = true;
        // The cases fall through: starting at version 1 runs all three steps, starting at 3 only
        // the last. A failed step is only logged, and the next step still runs.
        switch (oldVersion) {
            case 1:
                result = upgrade1To2(db);
                if (Logger.enabled) {
                    Logger.debug("EventDBHelpers", "onUpgrade() upgrade1_2: "
                            + result);
                }
            case 2:
                result = upgrade2To3(db);
                if (Logger.enabled) {
                    Logger.debug("EventDBHelpers", "onUpgrade() upgrade2_3: "
                            + result);
                }
            case 3:
                result = upgrade3To4(db);
                if (Logger.enabled) {
                    Logger.debug("EventDBHelpers", "onUpgrade() upgrade3_4: "
                            + result);
                }
            default:
                break;
        }
    }

}
