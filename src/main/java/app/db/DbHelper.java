/*
 * Declares the warn-table operations as annotated methods that return Call objects. The SQL or
 * table name lives in each annotation, and each ? is matched by a @ParamFlag argument.
 */
package app.db;

import app.database.Call;
import app.report.annotation.MethodAlias;
import app.report.annotation.MethodKey;
import app.report.annotation.MethodNames;
import app.report.annotation.ParamFlag;
import app.report.annotation.ParamTag;

import java.util.List;

/**
 * Access to the warn table of the self-monitoring database (DbProvider); DaoFactory.createProxy
 * implements it.
 */
public interface DbHelper {
    @MethodKey(name = "SELECT COUNT(*) FROM warn WHERE tab = ?")
    Call<Integer> count(@ParamFlag String table);

    @MethodKey(name = "SELECT * FROM warn WHERE tab = ? ORDER BY _id ASC")
    Call<List<DbEntity>> query(@ParamFlag String table, @ParamTag int limit);

    @MethodAlias(alias = "warn")
    Call<Integer> insert(DbEntity entity);

    @MethodAlias(alias = "warn")
    Call<Integer> insertAll(List<DbEntity> entities);

    /**
     * Rows are matched on the _id column named in description, so the entities need their ids set.
     */
    @MethodNames(type = "warn", description = "_id")
    Call<Integer> delete(List<DbEntity> entities);
}
