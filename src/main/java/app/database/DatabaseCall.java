/*
 * Runs one database operation chosen by the service method's type code (create table, query,
 * insert, update or delete) against the helper's writable database, either on the calling thread
 * or on the thread pool. buildResult picks the branch and turns the call arguments into a table
 * name, SQL, bind arguments and record lists, then calls one operation method. It wraps the
 * outcome or the thrown error in a QueryResult. execute and enqueue then pass that result to the
 * response converter, close the cursor and helper, and return or report the response. A call may
 * run only once.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.report.annotation.ParamFlag;
import app.report.annotation.ParamMarker;
import app.report.annotation.ParamTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DatabaseCall<T> implements Call<T> {

    /**
     * Closed after every run, so each call gets the helper for a single operation.
     */
    public final BaseDbHelper databaseHelper;
    public final ServiceMethod<T, ?> responseConverter;
    /**
     * Argument values of the invoked method, index-aligned with the service method's parameter
     * annotations and types.
     */
    @Nullable
    public final Object[] args;

    public final DbLogger logger;
    public final ThreadPool executor;
    public final boolean allowMainThread;

    /**
     * Flipped by the first execute or enqueue; getAndSet makes the check-and-mark atomic, so a
     * second call fails even when two threads race.
     */
    public volatile AtomicBoolean executed = new AtomicBoolean(false);

    public DatabaseCall(BaseDbHelper databaseHelper, ThreadPool executor, boolean allowMainThread, DbLogger logger,
                        ServiceMethod<T, ?> responseConverter, @Nullable Object[] args) {
        this.executor = executor;
        this.allowMainThread = allowMainThread;
        this.logger = logger;

        this.databaseHelper = databaseHelper;
        this.responseConverter = responseConverter;
        this.args = args;
    }

    /**
     * Runs synchronously. A failed build is only logged: the result carrying its error is still
     * handed to the converter, which decides what to return. A converter exception is logged and
     * swallowed, so callers see null rather than an exception. The finally block releases the
     * cursor and helper even when conversion throws.
     */
    @Override
    public T execute() {
        if (executed.getAndSet(true)) {
            throw new IllegalStateException("Already executed.");
        }

        // Thrown before any database work, so a rejected call leaves the helper open but still
        // counts as executed.
        checkNotOnMainThread();

        QueryResult result = buildResult();
        Throwable error = result != null ? result.getError() : null;
        if (error != null) {
            if (logger != null) {
                logger.logError("RealCall", "RealCall execute() Failed!!!", error);
            }
        }

        T response = null;
        try {
            response = responseConverter.convert(result, logger);
        } catch (Throwable t) {
            if (logger != null) {
                logger.logError("RealCall", "toResponse()", t);
            }
        } finally {
            if (result != null) {
                DbUtils.closeCursor(result.getCursor());
            }
            DbUtils.closeHelper(databaseHelper);
        }
        return response;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        // Checked before the executed flag is set, so a null callback does not use up the call.
        Checks.checkNotNull(callback, "callback == null");
        if (executed.getAndSet(true)) {
            throw new IllegalStateException("Already executed.");
        }

        // Unlike execute, this path does not check the main thread, because the work runs on the
        // pool's executor.
        executor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                QueryResult result = buildResult();
                Throwable error = result != null ? result.getError() : null;
                if (error != null) {
                    if (logger != null) {
                        logger.logError("RealCall", "RealCall enqueue() Failed!!!", error);
                    }
                    // On a build error the converter is skipped, so only the helper needs
                    // releasing here.
                    DbUtils.closeHelper(databaseHelper);
                    callback.onFailure(DatabaseCall.this, error);
                } else {
                    T response = null;
                    try {
                        response = responseConverter.convert(result, logger);
                    } catch (Throwable t) {
                        error = t;
                        if (logger != null) {
                            logger.logError("RealCall", "toResponse()", error);
                        }
                    } finally {
                        if (result != null) {
                            DbUtils.closeCursor(result.getCursor());
                        }
                        DbUtils.closeHelper(databaseHelper);
                    }

                    // error now holds only a converter failure, since a build error took the other
                    // branch.
                    if (error != null) {
                        if (logger != null) {
                            logger.logError("RealCall", "RealCall toResponse() Failed!!!", error);
                        }
                        callback.onFailure(DatabaseCall.this, error);
                    } else {
                        callback.onSuccess(DatabaseCall.this, response);
                    }
                }
            }
        });
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Returns null for any type code it does not handle, and execute and enqueue then convert a
     * null result. Every handled branch catches the operation's Throwable into the result instead
     * of throwing. Statement building and argument lookup run outside those try blocks, so their
     * exceptions reach the caller.
     */
    public QueryResult buildResult() {
        QueryResult result = null;
        SqlStatement statement;
        List<Record> entities;
        Cursor cursor;
        List<Row> items;
        List<Record> inserts;
        int id;
        String tableName;
        long count;
        Throwable error;
        switch (responseConverter.getType()) {
        case 6: { // create table
            String call_args = responseConverter.getSql();
            String app_id = findAppId(responseConverter.getAnnotations(), args);
            // -1 marks failure; createTable returns 0 when it succeeds.
            count = -1;
            error = null;
            try {
                count = createTable(call_args, app_id);
            } catch (Throwable t) {
                error = t;
            }
            result = new QueryResult(6, "", null, "", "", null, count, null, error);
        }
        break;
        case 1: { // query
            // For queries the SQL itself is placed in whereClause, and appendAlias rewrites its
            // FROM table names with the app id suffix.
            statement = buildAppStatement("", responseConverter.getSql(), responseConverter.getAnnotations(), args);
            cursor = null;
            count = 0;
            error = null;
            try {
                cursor = query(statement);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Throwable t) {
                error = t;
            }
            result = new QueryResult(1, statement.whereClause, statement.args, "", "",
                                     cursor, count, null, error);
        }
        break;
        case 2: { // insert
            tableName = appendAppId(responseConverter.getTableName(), responseConverter.getAnnotations(), args);
            entities = buildEntityList(responseConverter.getParamTypes(), responseConverter.getParamClasses(), args);
            inserts = null;
            error = null;
            count = -1;
            try {
                inserts = insertAll(tableName, entities);
            } catch (Throwable t) {
                error = t;
            }

            // count is the row id of the last record inserted successfully, or -1 if none was
            // inserted or insertAll threw. For example, if three inserts yield ids 10, 11 and 12,
            // count is 12.
            if (inserts != null) {
                int size = inserts.size();
                if (size > 0) {
                    count = inserts.get(size - 1).getId();
                }
            }
            result = new QueryResult(2, "", null, tableName, "",
                                     null, count, inserts, error);
        }
        break;
        case 5: { // update
            statement = buildAppStatement(responseConverter.getTableName(), responseConverter.getWhereClause(),
                                          responseConverter.getAnnotations(), args);
            entities = buildEntityList(responseConverter.getParamTypes(), responseConverter.getParamClasses(), args);
            count = -1;
            error = null;
            try {
                // Only the first record found in the arguments is written. With no record, count
                // stays -1 and no update runs.
                Record entity = null;
                if (entities != null && entities.size() > 0) {
                    entity = entities.get(0);
                }
                if (entity != null) {
                    count = updateRow(statement, entity);
                }
            } catch (Throwable t) {
                error = t;
            }
            result = new QueryResult(5, statement.whereClause, statement.args,
                                     statement.tableName, statement.whereClause, null, count, null, error);
        }
        break;
        case 3: { // delete
            statement = null;
            error = null;
            id = -1;
            switch (statementKind(responseConverter.getTableName(), responseConverter.getWhereClause(),
                                  responseConverter.getIdColumn())) {
            case 1:
                statement = buildAppStatement("", responseConverter.getSql(), responseConverter.getAnnotations(), args);
                try {
                    // Raw SQL runs through execSQL, which gives no row count, so id stays 0 on
                    // success.
                    id = deleteRows(true, statement);
                } catch (Throwable t) {
                    error = t;
                }
                break;
            case 2:
                statement = buildAppStatement(responseConverter.getTableName(), responseConverter.getWhereClause(),
                                              responseConverter.getAnnotations(), args);
                try {
                    id = deleteRows(false, statement);
                } catch (Throwable t) {
                    error = t;
                }
                break;
            case 3:
                items = buildItemList(responseConverter.getParamTypes(), responseConverter.getParamClasses(), args);
                // A null list means no parameter of a record or list-of-Row type exists, so the
                // delete falls back to the table and where clause.
                if (items != null) {
                    tableName = appendAppId(responseConverter.getTableName(), responseConverter.getAnnotations(), args);
                    try {
                        id = deleteByIds(tableName, responseConverter.getIdColumn(), items);
                    } catch (Throwable t) {
                        error = t;
                    }
                } else {
                    statement = buildAppStatement(responseConverter.getTableName(), responseConverter.getWhereClause(),
                                                  responseConverter.getAnnotations(), args);
                    try {
                        id = deleteRows(false, statement);
                    } catch (Throwable t) {
                        error = t;
                    }
                }
                break;
            default:
                break;
            }

            // An empty statement keeps the result's where clause and args readable when the
            // id-list path or kind 0 built none.
            if (statement == null) {
                statement = new SqlStatement();
            }
            result = new QueryResult(3, statement.whereClause, statement.args,
                                     statement.tableName, statement.whereClause, null, id, null, error);
        }
        break;
        default:
            break;
        }
        return result;
    }

    public void checkNotOnMainThread() {
        // allowMainThread lets the caller opt out of the check entirely.
        if (allowMainThread) return;
        if (isMainThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the"
                                            + " UI for a long period of time.");
        }
    }

    /**
     * With a SuffixedDbHelper, the tables for the given app id are created and the SQL text is
     * ignored. Any other helper needs non-empty SQL or an IllegalArgumentException is thrown. The
     * return value is always 0; failures surface only as exceptions.
     */
    public long createTable(String call_args, String app_id) {
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        if (databaseHelper instanceof SuffixedDbHelper) {
            ((SuffixedDbHelper) databaseHelper).createTables(db, app_id);
        } else {
            if (!TextUtils.isEmpty(call_args)) {
                databaseHelper.createTable2(db, call_args);
            } else {
                throw new IllegalArgumentException("create(" + app_id + ") Failed!!! mDatabaseHelper is not AppIdDBHelper.");
            }
        }

        if (logger != null) {
            logger.logWarning("RealCall", "CREATE " + "appId: " + app_id + ", database: "
                              + databaseHelper.getDatabaseName() + ", useTime: " + (SystemClock.elapsedRealtime() - t) + " ms");
        }
        return 0;
    }

    // ===========================================================
    // SELECT
    // ===========================================================
    public Cursor query(SqlStatement statement) {
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String whereClause = statement.whereClause;
        if (statement.limit > 0) {
            whereClause += " LIMIT " + statement.limit;
        }

        Cursor cursor = db.rawQuery(whereClause, statement.args);

        if (logger != null) {
            logger.logWarning("RealCall", "QUERY() -- SQL: " + whereClause + ", args: " + formatArgs(statement.args)
                              + ", count: " + (cursor == null ? 0 : cursor.getCount()) + ", database: "
                              + databaseHelper.getDatabaseName() + ", useTime: " + (SystemClock.elapsedRealtime() - t) + " ms");
        }

        return cursor;
    }

    // ===========================================================
    // DELETE
    // ===========================================================
    public int deleteByIds(String tableName, String idColumn, List<Row> items) {
        int result = 0;
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append(idColumn);
            sb.append(" IN ");
            sb.append('(');
            int i = 0;
            String[] bindArgs = new String[(items != null ? items.size() : 0)];
            if (bindArgs.length > 0) {
                for (Row row : items) {
                    sb.append(i > 0 ? ",?" : "?");
                    bindArgs[i] = String.valueOf(row.getVersion());
                    i++;
                }
            }
            sb.append(")");

            result = db.delete(tableName, sb.toString(), bindArgs);

            if (logger != null) {
                logger.logWarning("RealCall", "DELETE() -- tableName: " + tableName + ", whereClause: "
                                  + sb.toString() + ", args: " + formatArgs(bindArgs)
                                  + ", count: " + result + ", database: " + databaseHelper.getDatabaseName()
                                  + ", useTime: " + (SystemClock.elapsedRealtime() - t) + " ms");
            }

            // Reached only if delete and logging did not throw, so the transaction is marked
            // successful only on that path.
            db.setTransactionSuccessful();
        } finally {
            DbUtils.closeTransaction(db);
        }
        return result;
    }

    /**
     * isPlainSql runs whereClause as a complete statement and returns 0. Otherwise it deletes from
     * tableName using whereClause and args and returns the affected row count.
     */
    public int deleteRows(boolean isPlainSql, SqlStatement statement) {
        int result = 0;
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            if (isPlainSql) {
                db.execSQL(statement.whereClause);
                if (logger != null) {
                    logger.logWarning("RealCall", "DELETE: " + statement.whereClause + ", useTime: "
                                      + (SystemClock.elapsedRealtime() - t) + " ms");
                }
            } else {
                result = db.delete(statement.tableName, statement.whereClause, statement.args);

                if (logger != null) {
                    logger.logWarning("RealCall", "DELETE() -- tableName: " + statement.tableName
                                      + ", whereClause: " + statement.whereClause + ", args: "
                                      + formatArgs(statement.args) + ", count: " + result
                                      + ", database: " + databaseHelper.getDatabaseName()
                                      + ", useTime: " + (SystemClock.elapsedRealtime() - t) + " ms");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            DbUtils.closeTransaction(db);
        }
        return result;
    }

    /**
     * Inserts each record inside one transaction and returns only the records whose insert
     * produced a row id, with that id set on them. Failed inserts are counted for the log but do
     * not stop the loop or the transaction.
     */
    public List<Record> insertAll(String tableName, List<Record> items) {
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        int fails = 0;
        List<Record> result = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            // One ContentValues is reused and cleared per record, so a record never carries
            // columns from the previous one.
            ContentValues values = new ContentValues();
            for (Record item : items) {
                values.clear();
                values = item.applyValues(values);
                // The SQL is rebuilt per record because each record's value set decides which
                // columns appear.
                final String insertSql = InsertSql.buildInsertSql(tableName, values);
                if (Logger.debug) {
                    if (logger != null) {
                        logger.logInfo("RealCall", "SQL_INSERT KEY: " + insertSql);
                    }
                }

                // The previous item's compiled statement is closed before compiling the next, so
                // at most one stays open; the last one is closed in finally.
                DbUtils.closeStatement(statement);
                statement = db.compileStatement(insertSql);
                if (statement != null) {
                    statement.clearBindings();
                }

                // A failed bind is only logged; the insert still runs with whatever was bound.
                final boolean bindPass = InsertSql.bindStatementArgs(statement, InsertSql.toBindArgs(values));
                if (!bindPass) {
                    if (logger != null) {
                        logger.logInfo("RealCall", "bindStatementArgs failed!!!");
                    }
                }

                if (Logger.debug) {
                    StringBuilder sb = new StringBuilder();
                    for (String columnName : values.keySet()) {
                        sb.append(columnName);
                        sb.append(":");
                        sb.append(values.get(columnName));
                        sb.append(",");
                    }

                    if (logger != null) {
                        logger.logInfo("RealCall", "SQL_INSERT KEY_VALUE: " + sb.toString());
                    }
                }

                long insertResult = -1;
                if (statement != null) {
                    insertResult = statement.executeInsert();
                }
                // executeInsert returns -1 on failure. A non-negative row id is narrowed to int
                // for setId.
                if (insertResult < 0) {
                    ++fails;
                } else {
                    item.setId((int) insertResult);
                    result.add(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            DbUtils.closeStatement(statement);
            DbUtils.closeTransaction(db);
        }

        if (logger != null) {
            logger.logWarning("RealCall", "INSERT() -- tableName: " + tableName + ", value count: " + items.size()
                              + ", failed count: " + fails + ", database: " + databaseHelper.getDatabaseName() + ", useTime: "
                              + (SystemClock.elapsedRealtime() - t) + " ms");
        }
        return result;
    }

    /**
     * Writes the record's values to every row matching the statement's where clause and args, in
     * one transaction. Returns the number of rows changed.
     */
    public long updateRow(SqlStatement statement, Record item) {
        long result = 0;
        long t = 0;
        if (logger != null) {
            t = SystemClock.elapsedRealtime();
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values = item.applyValues(values);
            result = db.update(statement.tableName, values, statement.whereClause, statement.args);
            db.setTransactionSuccessful();
        } finally {
            DbUtils.closeTransaction(db);
        }

        if (logger != null) {
            logger.logWarning("RealCall", "UPDATE() -- tableName: " + statement.tableName + ", whereClause: "
                              + statement.whereClause + ", args: " + formatArgs(statement.args) + ", count: " + result
                              + ", database: " + databaseHelper.getDatabaseName() + ", useTime: "
                              + (SystemClock.elapsedRealtime() - t) + " ms");
        }
        return result;
    }

    /**
     * Carrier for the table, SQL or where text and bind args produced by buildStatement. args
     * stays null when no argument is bound.
     */
    public static class SqlStatement {
        public String tableName;
        public String whereClause = "";
        public String[] args = null;

        public int limit = -1; // -1: no limit; only values > 0 are applied
    }

    /**
     * Scans each parameter's first annotation only. A ParamFlag parameter adds its value, via
     * String.valueOf, as the next bind argument in parameter order. The first ParamTag parameter
     * holding an Integer or Long sets the limit, and later ones are skipped. A Long is narrowed
     * with intValue. With null or empty args, no bind args or limit are set.
     */
    public SqlStatement buildStatement(String tableName, String sqlString, Annotation[][] annotations, Object[] args) {
        SqlStatement statement = new SqlStatement();

        List<String> selectionArgs = null;
        if (args != null && args.length > 0) {
            final int length = annotations.length;
            selectionArgs = new ArrayList<>(args.length);

            boolean hasFoundLimit = false;
            for (int index = 0; index < length; index++) {
                if (annotations[index].length <= 0) continue;
                Annotation annotation = annotations[index][0];
                if (annotation instanceof ParamFlag) {
                    selectionArgs.add(String.valueOf(args[index]));
                } else if (annotation instanceof ParamTag) {
                    if (hasFoundLimit) continue;
                    Integer limit = null;
                    if (args[index] instanceof Integer) {
                        limit = (int) args[index];
                    } else if (args[index] instanceof Long) {
                        limit = ((Long) args[index]).intValue();
                    }

                    if (limit != null) {
                        statement.limit = limit;
                        hasFoundLimit = true;
                    }
                }
            }
        }

        statement.tableName = tableName;
        statement.whereClause = sqlString;
        if (selectionArgs != null && selectionArgs.size() > 0) {
            statement.args = new String[selectionArgs.size()];
            selectionArgs.toArray(statement.args);
        }
        return statement;
    }

    /**
     * Returns the first parameter value whose first annotation is ParamMarker and whose value is a
     * String, or the empty string when there is none. The empty result means callers add no
     * suffix.
     */
    public String findAppId(Annotation[][] annotations, Object[] args) {
        String result = "";
        int length = annotations.length;
        for (int i = 0; i < length; i++) {
            if (annotations[i].length > 0) {
                Annotation annotation = annotations[i][0];
                if (annotation instanceof ParamMarker && args[i] instanceof String) {
                    result = (String) args[i];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Applies the app id to both the SQL text and the table name before extracting bind arguments
     * and limit.
     */
    public SqlStatement buildAppStatement(String tableName, String sqlString, Annotation[][] annotations,
                                          Object[] args) {
        sqlString = appendAlias(sqlString, annotations, args);
        tableName = appendAppId(tableName, annotations, args);
        return buildStatement(tableName, sqlString, annotations, args);
    }

    /**
     * Takes the first parameter that is a Record, or a List whose element type is a Record. A null
     * Record argument ends the search with no items. A null list argument lets the scan continue
     * to later parameters. Never returns null: no match gives an empty list.
     */
    public List<Record> buildEntityList(Type[] paramTypes, Class<?>[] classes, Object[] args) {
        List<Record> items = null;
        int length = paramTypes.length;
        for (int i = 0; i < length; i++) {
            if (Record.class.isAssignableFrom(classes[i])) {
                if (args[i] != null) {
                    items = new ArrayList<>(1);
                    items.add((Record) args[i]);
                }
                break;
            } else if (classes[i] == List.class) {
                // Assumes a List parameter is declared with a type argument; a raw List type would
                // fail this cast.
                ParameterizedType parameterizedType = (ParameterizedType) paramTypes[i];
                Type type = parameterizedType.getActualTypeArguments()[0]; // List<T>, get the first type argument
                if (Record.class.isAssignableFrom(Checks.getRawType(type))) {
                    if (args[i] != null) {
                        items = (List<Record>) args[i];
                        break;
                    }
                }
            }
        }

        return items == null ? Collections.<Record>emptyList() : items;
    }

    /**
     * Unlike buildEntityList, this returns null when no matching parameter exists and an empty
     * list when one exists but its value is null. The delete path relies on that difference to
     * choose between deleting by ids and deleting by where clause.
     */
    public List<Row> buildItemList(Type[] paramTypes, Class<?>[] classes, Object[] args) {
        List<Row> items = null;
        boolean hasFound = false;
        int length = paramTypes.length;
        for (int i = 0; i < length; i++) {
            if (Record.class.isAssignableFrom(classes[i])) {
                if (args[i] != null) {
                    items = new ArrayList<>(1);
                    items.add((Row) args[i]);
                }
                hasFound = true;
                break;
            } else if (classes[i] == List.class) {
                ParameterizedType parameterizedType = (ParameterizedType) paramTypes[i];
                Type type = parameterizedType.getActualTypeArguments()[0]; // List<T>, get the first type argument
                if (Row.class.isAssignableFrom(Checks.getRawType(type))) {
                    hasFound = true;
                    if (args[i] != null) {
                        items = (List<Row>) args[i];
                        break;
                    }
                }
            }
        }

        if (items == null && hasFound) {
            items = Collections.emptyList();
        }

        return items;
    }

    /**
     * Adds "_" plus the app id to a non-empty table name, e.g. "notes" with app id "7" becomes
     * "notes_7". An empty table name, or an empty id, is returned unchanged.
     */
    public String appendAppId(String tableName, Annotation[][] annotations, Object[] args) {
        if (!TextUtils.isEmpty(tableName)) {
            String app_id = findAppId(annotations, args);
            if (!TextUtils.isEmpty(app_id)) {
                tableName += ("_" + app_id);
            }
        }
        return tableName;
    }

    /**
     * Suffixes the table name after every FROM, matched case-insensitively, and collapses the
     * spacing around it. For example, "SELECT * FROM notes  WHERE a=?" with app id "7" matches
     * "FROM notes  " and becomes "SELECT * FROM notes_7 WHERE a=?". quoteReplacement keeps any "$"
     * or "\" in the id literal.
     */
    public String appendAlias(String sqlString, Annotation[][] annotations, Object[] args) {
        if (!TextUtils.isEmpty(sqlString)) {
            String app_id = findAppId(annotations, args);
            if (!TextUtils.isEmpty(app_id)) {
                Pattern pattern = Pattern.compile("(?i)FROM\\s+(\\w)+(\\s)*");
                Matcher matcher = pattern.matcher(sqlString);
                StringBuffer whereClause = new StringBuffer();
                while (matcher.find()) {
                    String matcherResult = sqlString.substring(matcher.start(), matcher.end());
                    String replace = matcherResult.trim().replaceAll("\\s+", " ") + "_" + app_id + " ";
                    matcher.appendReplacement(whereClause, Matcher.quoteReplacement(replace));
                }
                matcher.appendTail(whereClause);
                sqlString = whereClause.toString();
            }
        }
        return sqlString;
    }

    // 1: raw SQL, 2: table and where clause, 3: table and id column, 0: none of these
    public int statementKind(String tableName, String whereClause, String idColumnName) {
        // A table with a non-empty id column gives 3 even when a where clause is also set. An
        // empty table with a non-empty where clause gives 0.
        int result = 0;
        boolean emptyTableName = TextUtils.isEmpty(tableName);
        boolean emptyWhereClause = TextUtils.isEmpty(whereClause);
        boolean isEmptyIdColumnName = TextUtils.isEmpty(idColumnName);
        if (emptyTableName && emptyWhereClause) {
            result = 1;
        } else if (!emptyTableName && !isEmptyIdColumnName) {
            result = 3;
        } else if (!emptyTableName) {
            result = 2;
        }
        return result;
    }

    /**
     * Renders bind args for logs, e.g. {"a","b"} as "[a, b]"; null or empty gives "[]".
     */
    public static String formatArgs(String[] args) {
        StringBuilder builder = new StringBuilder("");
        builder.append("[");
        if (args != null && args.length > 0) {
            int index = 0;
            for (String arg : args) {
                if (index > 0) {
                    builder.append(", ");
                    builder.append(arg);
                } else {
                    builder.append(arg);
                }
                ++index;
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
