/*
 * Close helpers that accept null and catch any Throwable, returning it instead of throwing; they
 * return null when there was nothing to close or the close succeeded. Because they never throw,
 * callers can use them in finally blocks without an exception there replacing the one already
 * propagating.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * 数据库操作实用方法
 *
 */
public final class DbUtils {

    /**
     * Cursor退出方法
     *
     * @param cursor 游标
     */
    public static Throwable closeCursor(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Throwable e) {
                return e;
            }
        }
        return null;
    }

    /**
     * 数据库退出方法
     *
     * @param helper 数据库访问帮助类
     */
    public static Throwable closeHelper(SQLiteOpenHelper helper) {
        if (null != helper) {
            try {
                helper.close();
            } catch (Throwable e) {
                return e;
            }
        }
        return null;
    }

    /**
     * 数据库事务退出方法
     *
     * @param db 数据库连接
     */
    public static Throwable closeTransaction(SQLiteDatabase db) {
        if (null != db) {
            try {
                // endTransaction commits if setTransactionSuccessful was called on this
                // transaction, and otherwise rolls back.
                db.endTransaction();
            } catch (Throwable e) {
                return e;
            }
        }
        return null;
    }

    /**
     * 数据库原始语句操作退出
     *
     * @param stat SQL语句
     */
    public static Throwable closeStatement(SQLiteStatement stat) {
        if (null != stat) {
            try {
                stat.close();
            } catch (Throwable e) {
                return e;
            }
        }
        return null;
    }
}
