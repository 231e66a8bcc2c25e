/*
 * Abstract SQLiteOpenHelper that can share one reference-counted connection among callers. When
 * cacheConnections is set, each getReadableDatabase or getWritableDatabase call increments
 * openCount. Only the first call opens the database and stores it in the database field; later
 * calls return that stored object. close decrements the count and really closes only when it
 * reaches zero. It also offers transactional helpers to create a table or drop every user table,
 * and it reports problems through the optional logger.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库帮助类
 *
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {


    /**
     * 是否启用连接缓存
     */
    public boolean cacheConnections;

    /**
     * 连接打开次数
     */
    public AtomicInteger openCount = new AtomicInteger(0);

    /**
     * 缓存数据库连接对象
     */
    public volatile SQLiteDatabase database;


    /**
     * 替代日志输出对象
     */
    public DbLogger logger;

    /**
     * 构造函数
     *
     * @param context DB上下文
     * @param name DB名称
     * @param version DB版本号
     * @param cacheConnections  连接开关
     */
    public BaseDbHelper(Context context, String name, int version, boolean cacheConnections) {
        // Supplying this handler replaces the framework's default corruption handling, so here a
        // corrupt database only produces a log line with its path.
        super(context, name, null, version, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Log.e("DatabaseHelper", "database onCorruption(). name: " + dbObj.getPath());
            }
        });
        this.cacheConnections = cacheConnections;
    }

    /**
     * 删除所有的数据表
     *
     * @param db 数据库连接
     * @return 删除结果
     */
    public boolean dropAllTables2(SQLiteDatabase db) {
        boolean result = false;
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            // result stays false unless the whole loop ran without an exception and the outer try
            // reached setTransactionSuccessful.
            boolean dropped = true;
            try {
                // On an empty schema, moveToFirst returns false, so nothing is dropped and the
                // method returns true.
                if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        String tableName = cursor.getString(0);
                        // The android_metadata and sqlite_sequence tables are skipped; every other
                        // named table is dropped.
                        if (!TextUtils.isEmpty(tableName) && !"android_metadata".equals(tableName) && !"sqlite_sequence"
                                .equals(tableName)) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failing DROP ends the loop, but the transaction is still marked successful
                // below, so tables dropped before the failure stay dropped while the method
                // returns false.
                dropped = false;
                if (null != logger) {
                    logger.logWarningError("DatabaseHelper", "DROP TABLE SQL Failed!!! ", e);
                }
            } finally {
                DbUtils.closeCursor(cursor);
            }
            db.setTransactionSuccessful();
            result = dropped;
        } catch (Exception e) {
            if (null != logger) {
                logger.logWarningError("DatabaseHelper", "dropAllTables() Failed!!! ", e);
            }
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // work is rolled back.
            DbUtils.closeTransaction(db);
        }
        return result;
    }

    @Override
    public void close() {
        if (cacheConnections) {
            synchronized (this) {
                // Example: two open calls raise the count to 2; the first close brings it to 1 and
                // is ignored, and the second brings it to 0 and closes. Resetting to 0 keeps the
                // count from going negative when close is called more often than open.
                if (openCount.decrementAndGet() <= 0) {
                    openCount.set(0);
                    super.close();
                    if (null != database && database.isOpen()) {
                        database.close();
                        database = null;
                    }
                } else {
                    if (null != logger) {
                        logger.logWarning("DatabaseHelper", "close() is ignored!! count: " + openCount.get());
                    }
                }
            }
        } else {
            super.close();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (cacheConnections) {
            synchronized (this) {
                // The transition from 0 to 1 opens the connection. When the writable variant
                // opened first, a readable request gets that same cached connection, and the
                // reverse also holds.
                if (openCount.incrementAndGet() == 1) {
                    database = super.getReadableDatabase();
                } else {
                    if (null != logger) {
                        logger.logWarning("DatabaseHelper", "getReadableDatabase() hit to cache, count: " + openCount.get());
                    }
                }
            }
            // Read outside the lock; the field is volatile, so this read sees the value the opener
            // stored.
            return database;
        } else {
            return super.getReadableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (cacheConnections) {
            synchronized (this) {
                if (openCount.incrementAndGet() == 1) {
                    database = super.getWritableDatabase();
                } else {
                    if (null != logger) {
                        logger.logWarning("DatabaseHelper", "getWritableDatabase() hit to cache, count: " + openCount.get());
                    }
                }
            }
            return database;
        } else {
            return super.getWritableDatabase();
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Overridden to only log, which replaces the base class's default behaviour of throwing on a
     * version downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (null != logger) {
            logger.logInfo("DatabaseHelper", "onDowngrade() oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }


    /**
     * 创建表格
     *
     * @param db 数据库连接
     * @param sql 创建sql语句
     */
    public void createTable2(SQLiteDatabase db, String sql) {
        final String KLogName = "DatabaseHelper";
        // Runs one statement in its own transaction; a failure is logged, rolled back, and not
        // rethrown, so callers cannot tell that it failed.
        try {
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (null != logger) {
                logger.logError(KLogName, "createTable() Failed!!! ", e);
            }
        } finally {
            DbUtils.closeTransaction(db);
        }
    }
}
