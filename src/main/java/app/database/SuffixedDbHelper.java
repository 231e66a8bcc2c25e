/*
 * BaseDbHelper for tables whose names carry an underscore-joined suffix, such as prefix_12.
 * tableSuffix builds the "_suffix" part. execFormatted substitutes it into a format-string
 * statement and runs it through createTable2. dropTable removes one such table, and
 * queryTableNames lists the digits of every table name that matches prefix_ followed by digits.
 * Subclasses supply createTables.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持表名后缀动态创建的数据库帮助类
 *
 */
public abstract class SuffixedDbHelper extends BaseDbHelper {

    public final String tablePrefix;

    /**
     * 构造函数
     *
     * @param context DB上下文
     * @param name DB名称
     * @param version DB版本号
     * @param tablePrefix 表名前缀
     * @param cacheConnections 连接开关
     */
    public SuffixedDbHelper(Context context, String name, int version, String tablePrefix, boolean cacheConnections) {
        super(context, name, version, cacheConnections);
        this.tablePrefix = tablePrefix;
    }

    /**
     * 执行sql语句
     *
     * @param db DB连接
     * @param sql 执行语句
     * @param suffix 表名后缀
     */
    public void execFormatted(SQLiteDatabase db, String sql, String suffix) {
        // sql must hold a %s placeholder; for example "CREATE TABLE t%s (id INTEGER)" with suffix
        // "7" runs "CREATE TABLE t_7 (id INTEGER)".
        createTable2(db, String.format(sql, tableSuffix(suffix)));
    }

    /**
     * 创建数据表
     *
     * @param db 表连接
     * @param tablePrefix 表名前缀
     */
    public abstract void createTables(SQLiteDatabase db, String tablePrefix);

    /**
     * 删除数据表
     *
     * @param db 表连接
     * @param tablePrefix 表名前缀
     * @param tableSuffix 表名后缀
     */
    public boolean dropTable(SQLiteDatabase db, String tablePrefix, String tableSuffix) {
        // The tablePrefix parameter shadows the field, so the caller's prefix is used rather than
        // the one given to the constructor.
        final String fullTableName = tablePrefix + tableSuffix(tableSuffix);
        if (!TextUtils.isEmpty(fullTableName)) {
            db.execSQL("DROP TABLE IF EXISTS " + fullTableName);
        }
        // Returns false in every case, so the result does not show whether a table was dropped; an
        // error from execSQL propagates.
        return false;
    }

    /**
     * 查询所有(指定前缀)的表名
     *
     * @param db 数据库连接
     * @param tablePrefix 表名前缀
     * @return 表名列表
     */
    public List<String> queryTableNames(SQLiteDatabase db, String tablePrefix) {
        // Stays null when the schema has no tables or the query fails before the list exists; a
        // later failure returns the names gathered so far.
        List<String> result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                result = new ArrayList<>(cursor.getCount());
                do {
                    String tableName = cursor.getString(0);
                    if (!TextUtils.isEmpty(tableName) && !"android_metadata".equals(tableName) && !"sqlite_sequence".equals(tableName)) {
                        // The prefix is placed into the regex as it stands, and find allows
                        // trailing text, so "ev_12_x" matches for prefix "ev".
                        final String regex = "^" + tablePrefix + "_\\d+";
                        Pattern tablePattern = Pattern.compile(regex);
                        Matcher tableMatches = tablePattern.matcher(tableName);
                        if (tableMatches.find()) {
                            // Keeps every digit in the whole name; for example "ev_15" yields
                            // "15".
                            String tableSuffix = Pattern.compile("[^0-9]").matcher(tableName).replaceAll("");
                            result.add(tableSuffix);
                        }
                    }
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // 出错时返回已收集到的结果
        } finally {
            DbUtils.closeCursor(cursor);
            DbUtils.closeTransaction(db);
        }
        return result;
    }

    /**
     * 表名后缀形式：_tableNameKey
     *
     * @param tableNameKey 表名建
     * @return 最终建
     */
    public String tableSuffix(String tableNameKey) {
        // A null or empty key is returned unchanged; any other key gets a leading underscore.
        if (!TextUtils.isEmpty(tableNameKey)) {
            tableNameKey = "_" + tableNameKey;
        }
        return tableNameKey;
    }
}
