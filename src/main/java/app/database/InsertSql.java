/*
 * Builds parameterized INSERT statements from ContentValues and binds the matching values to a
 * compiled SQLiteStatement. buildInsertSql and toBindArgs walk the same keySet, so placeholder n
 * lines up with value n as long as the ContentValues is unchanged between the two calls.
 * bindStatementArgs then binds them in that order.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import app.log.Logger;

public final class InsertSql {

    /**
     * dbName is written right after INTO as the target table name, unquoted. For values {name,
     * age} and table t the result is "INSERT INTO t(name,age) VALUES (?,?)"; null or empty values
     * give "INSERT INTO t DEFAULT VALUES", which needs no bind arguments.
     */
    public static String buildInsertSql(String dbName,ContentValues values){
        StringBuilder sb = new StringBuilder();

        sb.append("INSERT");
        sb.append(" INTO ");
        sb.append(dbName);
        int size;
        int i;
        if (values != null && values.size() > 0) {
            sb.append('(');
            size = values.size();
            i   = 0;
            for (String colName : values.keySet()) {
                sb.append((i > 0) ? "," : "");
                sb.append(colName);
                i++;
            }
            sb.append(')');
            sb.append(" VALUES (");

            for (i = 0; i < size; i++) {
                sb.append((i > 0) ? ",?" : "?");
            }
            sb.append(')');
        } else {
            sb.append(" DEFAULT VALUES");
        }
        return sb.toString();
    }

    public static Object[] toBindArgs(ContentValues values) {
        Object[] whereValue;
        int size;
        int i;
        if (values != null && values.size() > 0) {
            size = values.size();
            whereValue = new Object[size];
            i = 0;
            for (String colName : values.keySet()) {
                whereValue[i++] = values.get(colName);
            }
        } else {
            // Null rather than an empty array marks the DEFAULT VALUES case; bindStatementArgs
            // treats it as zero arguments.
            whereValue = null;
        }
        return whereValue;
    }

    public static boolean bindStatementArgs(SQLiteStatement statement, Object[] whereValue){

        // Returns false only for a missing statement; otherwise it returns true or throws.
        if(statement == null)
            return false;

        StringBuilder sb = new StringBuilder();

        int len = whereValue != null ? whereValue.length : 0;
        for (int i = 0; i < len; i++) {
            Object value = whereValue[i];
            sb.append(value);
            sb.append(",");

            // SQLite bind indexes are 1-based, hence i + 1. Integer and Long both go through
            // bindLong; any other type, such as Float or Boolean, throws and leaves the earlier
            // arguments already bound.
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof String) {
                statement.bindString(i + 1, (String) value);
            } else if (value instanceof Integer) {
                statement.bindLong(i + 1, (Integer) value);
            } else if (value instanceof Long) {
                statement.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                statement.bindDouble(i + 1, (Double) value);
            } else if (value instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) value);
            } else {
                throw new IllegalArgumentException(
                        "SQLiteStatement of bind() paramster is unknown type");
            }
        }
        // The value list is built even when logging is off, and it ends with a trailing comma.
        if (Logger.enabled) {
            Logger.log("RealCall", "SQL_INSERT bindStatementArgs:" + sb.toString());
        }
        return true;
    }


}
