/*
 * Shared base for the event database helpers. It defines the current event table layout and
 * creates it on first open unless the type is 104. On downgrade it rebuilds the schema from
 * scratch. It also provides the column check and the marks and pt_v migration that subclass
 * upgrades call.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbUtils;
import app.database.SuffixedDbHelper;
import app.log.Logger;
import app.config2.PrefsProvider;

import java.util.List;

/**
 * Database schema holder.
 */
public abstract class EventDbHelperBase extends SuffixedDbHelper {

    public final int cacheType;

    public EventDbHelperBase(Context context, int cacheType, String appId, int version,
                             String prefix) {
        // The context is replaced with one from PrefsProvider for the appId argument before the
        // parent helper is built.
        super(PrefsProvider.contextFor(context, appId), appId, version, prefix, false);
        this.cacheType = cacheType;
    }

    @Override
    public void createTables(final SQLiteDatabase db, String prefix) {
        // Current layout: marks and pt_v default to 0, parent_id to -1 and data_type to 1.
        final String format = "CREATE TABLE IF NOT EXISTS event%s ( " +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " event_id TEXT" +
                " , data TEXT NOT NULL" +
                " , parent_id INTEGER DEFAULT -1" +
                " , data_type INTEGER DEFAULT 1" +
                " , origin_type INTEGER" +
                " , created_at INTEGER NOT NULL" +
                " , data_size INTEGER" +
                " , marks INTEGER DEFAULT 0" +
                " , pt_v INTEGER DEFAULT 0" +
                " )";
        execFormatted(db, format, prefix);
    }

    /**
     * Check whether column exits or not in table.
     */
    public final boolean hasColumn(final SQLiteDatabase db, String table,
                                   String column) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            db.beginTransaction();
            // LIMIT 0 returns no rows but still exposes the column names, so only the header is
            // read. Any exception yields false, which in upgradeToGdpr leads to an ADD COLUMN
            // attempt.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            boolean found = cursor != null && cursor.getColumnIndex(column) != -1;
            db.setTransactionSuccessful();
            exists = found;
        } catch (Throwable t) {
            if (Logger.enabled) {
                Logger.error("EventDBHelper", "checkColumnExist()",
                        t);
            }
        } finally {
            DbUtils.closeCursor(cursor);
            DbUtils.closeTransaction(db);
        }
        return exists;
    }

    /**
     * Create the event table without the marks and pt_v columns, used as the
     * target when moving old single_event data.
     */
    public void createLegacyTable(final SQLiteDatabase db, String prefix) {
        final String format = "CREATE TABLE IF NOT EXISTS event%s ( " +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " event_id TEXT" +
                " , data TEXT NOT NULL" +
                " , parent_id INTEGER DEFAULT -1" +
                " , data_type INTEGER DEFAULT 1" +
                " , origin_type INTEGER" +
                " , created_at INTEGER NOT NULL" +
                " , data_size INTEGER" +
                " )";
        execFormatted(db, format, prefix);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For type 104 no table is created here.
        if (cacheType != 104) {
            createTables(db, tablePrefix);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion,
                            int newVersion) {

        // Downgrade discards data: every table is dropped, or at least the prefixed event table
        // when that fails, and then onCreate recreates the schema.
        boolean result = dropAllTables2(db);
        if (!result) {
            result = dropTable(db, "event", tablePrefix);
        }
        if (Logger.enabled) {
            Logger.debug("EventDBHelper", "onDowngrade() drop success: "
                    + result);
        }
        onCreate(db);
    }

    public boolean upgradeToGdpr(SQLiteDatabase db) {
        // Suffixes are read before the transaction. Each event table gains only the marks or pt_v
        // column it lacks, so tables already on the current layout keep their columns.
        final List<String> suffixList = queryTableNames(db, "event");
        try {
            db.beginTransaction();

            for (String suffix : suffixList) {
                String table = "event" + tableSuffix(suffix);
                if (!hasColumn(db, table, "marks")) {
                    db.execSQL("ALTER TABLE " + table
                            + " ADD COLUMN marks INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, table, "pt_v")) {
                    db.execSQL("ALTER TABLE " + table
                            + " ADD COLUMN pt_v INTEGER DEFAULT 0");
                }
                // When GdprPolicy.shouldClearData() is true, a delete runs on each table once its
                // columns are in place.
                if (GdprPolicy.shouldClearData()) {
                    db.delete(table, "", null);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            if (Logger.enabled) {
                Logger.error("EventDBHelper",
                        "upgrade2GDPR() exception!", t);
            }
            return false;
        } finally {
            DbUtils.closeTransaction(db);
        }
        return true;
    }
}
