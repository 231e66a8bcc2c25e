/*
 * Describes one DAO method. Builder.build reads the method's database annotations into a call type
 * and its SQL, table, where clause and id column. It then asks the DaoFactory for a call adapter
 * by the method's return type and for a result converter by call type, response type and row
 * creator. The finished ServiceMethod copies these values along with the parameter metadata.
 * invoke hands a DatabaseCall to the adapter to produce the method's return value, and convert
 * turns a QueryResult into R through the converter.
 */
package app.database;

import app.report.annotation.MethodAlias;
import app.report.annotation.MethodKey;
import app.report.annotation.MethodLabel;
import app.report.annotation.MethodNames;
import app.report.annotation.MethodPair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * One DAO method read from its annotations: MethodLabel creates the tables (6), MethodKey(sql)
 * queries (1), MethodAlias(table) inserts (2), MethodPair(table, where) updates (5) and
 * MethodNames(key = sql, type = table, group = where, description = id column) deletes (3).
 * It converts each DatabaseCall's QueryResult into the method's result type.
 */
public final class ServiceMethod<R, T> {
    public final int type;
    public final String sql;
    public final String tableName;
    public final String whereClause;
    public final String idColumn;
    public final Annotation[][] annotations;
    public final Type[] paramTypes;
    public final Class<?>[] paramClasses;
    public final CallAdapter<R, T> callAdapter;
    public final Converter<QueryResult, R> converter;

    ServiceMethod(Builder<R, T> builder) {
        type = builder.type;
        sql = builder.sql;
        tableName = builder.tableName;
        whereClause = builder.whereClause;
        idColumn = builder.idColumn;
        // Parameter annotations, generic types and classes come from the same method, so their
        // arrays line up by parameter index.
        annotations = builder.method.getParameterAnnotations();
        paramTypes = builder.method.getGenericParameterTypes();
        paramClasses = builder.method.getParameterTypes();
        callAdapter = builder.callAdapter;
        converter = builder.converter;
    }

    public T invoke(DatabaseCall<R> call) {
        // The adapter decides what the DAO method returns for the call.
        return callAdapter.adapt(call);
    }

    public R convert(QueryResult result, DbLogger logger) {
        // A null result gives null without reaching the converter.
        return result == null ? null : converter.convert2(result, logger);
    }

    public int getType() {
        return type;
    }

    public String getSql() {
        return sql;
    }

    public Annotation[][] getAnnotations() {
        return annotations;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public Type[] getParamTypes() {
        return paramTypes;
    }

    public Class<?>[] getParamClasses() {
        return paramClasses;
    }

    public static final class Builder<R, T> {
        final DaoFactory factory;
        final Method method;
        Row.Creator creator;
        int type;
        /**
         * Empty defaults keep each getter non-null for call types that don't set a field; for
         * example, an insert leaves sql and whereClause empty.
         */
        String sql = "", tableName = "", whereClause = "", idColumn = "";
        CallAdapter<R, T> callAdapter;
        Converter<QueryResult, R> converter;

        public Builder(DaoFactory factory, Method method) {
            this.factory = factory;
            this.method = method;
        }

        /**
         * Must be called before build, since build passes the creator to the converter lookup;
         * without it the lookup gets null.
         */
        public Builder<R, T> setCreator(Row.Creator creator) {
            this.creator = creator;
            return this;
        }

        public ServiceMethod<R, T> build() {
            // Each recognised annotation overwrites type, so with several the last in
            // getAnnotations order decides it, while fields set by earlier ones are kept; other
            // annotations are skipped.
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof MethodLabel) {
                    type = 6;
                    sql = ((MethodLabel) annotation).value();
                } else if (annotation instanceof MethodKey) {
                    type = 1;
                    sql = ((MethodKey) annotation).name();
                } else if (annotation instanceof MethodAlias) {
                    type = 2;
                    tableName = ((MethodAlias) annotation).alias();
                } else if (annotation instanceof MethodPair) {
                    type = 5;
                    tableName = ((MethodPair) annotation).first();
                    whereClause = ((MethodPair) annotation).second();
                } else if (annotation instanceof MethodNames) {
                    MethodNames names = (MethodNames) annotation;
                    type = 3;
                    sql = names.key();
                    tableName = names.type();
                    whereClause = names.group();
                    idColumn = names.description();
                }
            }
            // type stays 0 only when none of the five annotations is present.
            if (type == 0) {
                throw new IllegalArgumentException("No database annotation on " + method.getName());
            }
            // The adapter is chosen by the full generic return type and the method's annotations;
            // the cast is unchecked.
            callAdapter = (CallAdapter<R, T>) factory.getCallAdapter(method.getGenericReturnType(), method.getAnnotations());
            // The type the adapter produces results in, e.g. List<CacheItem> for a
            // Call<List<CacheItem>>, whose raw class List is passed on below.
            Type responseType = callAdapter.responseType();
            // The converter depends on the call type as well as the response type, so the same
            // result type can convert differently for a query and an insert.
            converter = factory.nextResponseConverter(type, responseType, Checks.getRawType(responseType), creator);
            // Failing here makes a DAO method without a matching converter fail when it is built,
            // not when it is first called.
            if (converter == null) {
                throw new IllegalArgumentException("No converter for " + responseType + " of " + method.getName());
            }
            return new ServiceMethod<>(this);
        }
    }
}
