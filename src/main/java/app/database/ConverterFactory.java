/*
 * Converter.Factory that turns a QueryResult into the value a query method returns, keyed by an
 * int call type and the declared return Type. Converters are cached in a two-level map, first by
 * type and then by return type. getConverter checks the cache, asks Checks.isSupported, and only
 * then builds a converter through createConverter. createConverter builds under a lock with a
 * second lookup and stores the result for reuse. Type 1 builds Row-based converters, type 2 builds
 * Record-based ones, and types 3, 5 and 6 build the basic numeric, boolean, void and error
 * converters.
 */
package app.database;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConverterFactory extends Converter.Factory {

    /**
     * 转换器对象映射表
     */
    public final Map<Integer, Map<Type, Converter<QueryResult, ?>>> converters = new ConcurrentHashMap<>();

    // 转化锁对象
    public final Object lock = new Object();

    @Nullable
    @Override
    public Converter<QueryResult, ?> getConverter(int type, Type returnType, Class<?> rawType, Row.Creator creator) {
        // Returns a cached converter without consulting Checks; a combination that Checks rejects
        // returns null.
        Converter<QueryResult, ?> converter = findConverter(type, returnType);
        if (null != converter) {
            return converter;
        }
        if (Checks.isSupported(type, returnType, rawType)) {
            return createConverter(type, returnType, rawType, creator);
        }
        return null;
    }

    /**
     * 创建数据转换器
     *
     * @param type      调用类型
     * @param returnType    返回类型
     * @param rawType       原始类型
     * @param creator       创建对象
     * @return  转换器
     */
    public final Converter<QueryResult, ?> createConverter(int type, Type returnType, Class<?> rawType, Row.Creator creator) {
        Converter<QueryResult, ?> converter = findConverter(type, returnType);
        if (null != converter) {
            return converter;
        }
        synchronized (lock) {
            // Second lookup under the lock: it keeps two threads that both missed the cache from
            // each building and storing their own converter.
            converter = findConverter(type, returnType);
            if (null != converter) {
                return converter;
            }
            // Any other type code leaves converter null. Nulls are never cached, so such requests
            // are retried on each call.
            switch (type) {
                case 1:
                    converter = createEntityConverter(returnType, rawType, creator);
                    break;
                case 2:
                    converter = createModelConverter(returnType, rawType);
                    break;
                case 3:
                case 5:
                case 6:
                    converter = createBasicConverter(returnType, rawType);
                    break;
            }
            if (null == converter) {
                return null;
            }
            putConverter(type, returnType, converter);
            return converter;
        }
    }

    /**
     * 查找转换器
     *
     * @param type      调用类型
     * @param returnType    返回类型
     * @return  转换器
     */
    public final Converter<QueryResult, ?> findConverter(int type, Type returnType) {
        Map<Type, Converter<QueryResult, ?>> converterMap = converters.get(type);
        if (null != converterMap) {
            return converterMap.get(returnType);
        }
        return null;
    }

    /**
     * In the shown code it is called only from createConverter while lock is held; that keeps the
     * get-then-put on the outer map from installing two inner maps.
     */
    public final void putConverter(int type, Type returnType, Converter<QueryResult, ?> converter) {
        Map<Type, Converter<QueryResult, ?>> converterMap = converters.get(type);
        if (null == converterMap) {
            converterMap = new ConcurrentHashMap<>();
            converters.put(type, converterMap);
        }
        converterMap.put(returnType, converter);
    }

    /**
     * 创建基础转换器
     *
     * @param returnType    返回类型
     * @param rawType       Raw类型
     * @return  基础转换器
     */
    public final Converter<QueryResult, ?> createBasicConverter(Type returnType, Class<?> rawType) {
        // Exact class comparison, so boxed types match but primitive classes such as int.class
        // fall through and get null.
        if (rawType == Integer.class) {
            return new IntegerConverter();
        }
        if (rawType == Long.class) {
            return new LongConverter();
        }
        if (rawType == Boolean.class) {
            return new BooleanConverter();
        }
        if (rawType == Void.class) {
            return new VoidConverter();
        }
        if (rawType == Throwable.class) {
            return new ThrowableConverter();
        }
        return null;
    }

    /**
     * 创建实体转换器
     *
     * @param returnType    返回类型
     * @param rawType       实体Raw类型
     * @param creator       创建对象
     * @return  实体转换器
     */
    public final Converter<QueryResult, ?> createEntityConverter(Type returnType, Class<?> rawType, Row.Creator creator) {
        Converter<QueryResult, ?> converter = null;
        // A List return type qualifies only when it is parameterized and its first type argument's
        // raw type implements Row; a raw List gets no converter.
        if (Row.class.isAssignableFrom(rawType)) {
            converter = new EntityConverter((Class<? extends Row>) returnType, creator);
        } else if (rawType == List.class) {
            if (returnType instanceof ParameterizedType && Row.class
                    .isAssignableFrom(Checks.getRawType(((ParameterizedType) returnType).getActualTypeArguments()[0]))) {
                converter = new ListConverter((Class<? extends Row>) ((ParameterizedType) returnType)
                        .getActualTypeArguments()[0], creator);
            }
        } else if (rawType == Integer.class) {
            converter = new IntegerConverter();
        } else if (rawType == Long.class) {
            converter = new LongConverter();
        }
        return converter;
    }

    /**
     * 创建对象转换起
     *
     * @param returnType    返回类型
     * @param rawType       对象Raw类型
     * @return  转换器
     */
    public final Converter<QueryResult, ?> createModelConverter(Type returnType, Class<?> rawType) {
        Converter<QueryResult, ?> converter = null;
        if (Record.class.isAssignableFrom(rawType)) {
            converter = new Converter<QueryResult, Record>() {

                @Override
                public Record convert2(QueryResult source, DbLogger dbLogger) {
                    // Yields the first item, or null when the item list is null or empty.
                    List<? extends Record> list = source.getItems();
                    if (null != list && list.size() > 0) {
                        return list.get(0);
                    }
                    return null;
                }
            };
        } else if (rawType == List.class) {
            if (returnType instanceof ParameterizedType && Record.class
                    .isAssignableFrom(Checks.getRawType(((ParameterizedType) returnType).getActualTypeArguments()[0]))) {
                converter = new Converter<QueryResult, List<? extends Record>>() {

                    @Override
                    public List<? extends Record> convert2(QueryResult source, DbLogger dbLogger) {
                        // Returns the item list as it is, which may be null.
                        return source.getItems();
                    }
                };
            }
        } else if (rawType == Integer.class) {
            converter = new IntegerConverter();
        } else if (rawType == Long.class) {
            converter = new LongConverter();
        }
        return converter;
    }

    public static final class BooleanConverter implements Converter<QueryResult, Boolean> {

        @Override
        public Boolean convert2(QueryResult source, DbLogger dbLogger) {
            // Example: type 2 with count 0 gives true and only -1 gives false; types 3, 5 and 6
            // with count 0 give false; any other type gives false.
            switch (source.getType()) {
                case 2:
                    return source.getCount() != -1;
                case 3:
                case 5:
                case 6:
                    return source.getCount() > 0;
                default:
                    return false;
            }
        }
    }

    public static final class IntegerConverter implements Converter<QueryResult, Integer> {

        @Override
        public Integer convert2(QueryResult source, DbLogger dbLogger) {
            // Types other than 1 use the count directly; type 1 goes through toCount. The (int)
            // cast keeps only the low 32 bits of the long.
            if (source.getType() != 1) {
                return (int) source.getCount();
            }
            return (int) toCount(source, dbLogger);
        }
    }

    public static final class LongConverter implements Converter<QueryResult, Long> {

        @Override
        public Long convert2(QueryResult source, DbLogger dbLogger) {
            if (source.getType() != 1) {
                return source.getCount();
            }
            return toCount(source, dbLogger);
        }
    }

    public static final class VoidConverter implements Converter<QueryResult, Void> {

        @Override
        public Void convert2(QueryResult source, DbLogger dbLogger) {
            return null;
        }
    }

    public static final class ThrowableConverter implements Converter<QueryResult, Throwable> {

        @Override
        public Throwable convert2(QueryResult source, DbLogger dbLogger) {
            // Passes on the error stored in the result, or null if there is none.
            return source.getError();
        }
    }

    public static final class EntityConverter implements Converter<QueryResult, Row> {

        public final Class<? extends Row> rowClass;
        public final Row.Creator creator;

        public EntityConverter(Class<? extends Row> rowClass, Row.Creator creator) {
            this.rowClass = rowClass;
            this.creator = creator;
        }

        @Override
        public Row convert2(QueryResult source, DbLogger dbLogger) {
            Row row = null;
            Cursor cursor = source.getCursor();
            try {
                // Only the first row is read; an empty or missing cursor gives null. The creator
                // is preferred over reflection, and newInstance needs an accessible no-argument
                // constructor.
                if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                    if (null != creator) {
                        row = creator.create();
                    } else {
                        row = rowClass.newInstance();
                    }
                    row.readFrom(cursor);
                }
            } catch (Throwable e) {
                // Any failure, including a Throwable from readFrom, yields null after logging.
                row = null;
                if (null != dbLogger) {
                    dbLogger.logError("ConvertFactory", "convert()", e);
                }
            }
            return row;
        }
    }

    /**
     * 实体转换器
     */
    public static final class ListConverter implements Converter<QueryResult, List<? extends Row>> {

        public final Class<? extends Row> rowClass;
        public final Row.Creator creator;

        public ListConverter(Class<? extends Row> rowClass, Row.Creator creator) {
            this.rowClass = rowClass;
            this.creator = creator;
        }

        @SuppressWarnings("unchecked")
        @Override
        public List<? extends Row> convert2(QueryResult source, DbLogger dbLogger) {
            List<? extends Row> list = null;
            Cursor cursor = source.getCursor();
            try {
                // Rows whose readFrom returns false are left out. An exception on one row is
                // logged and iteration moves to the next. A cursor failure keeps the rows
                // collected so far.
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    list = new ArrayList<>(cursor.getCount());
                    do {
                        try {
                            Row row;
                            if (null != creator) {
                                row = creator.create();
                            } else {
                                row = rowClass.newInstance();
                            }
                            if (row.readFrom(cursor)) {
                                ((List<Row>) list).add(row);
                            }
                        } catch (Exception e) {
                            if (null != dbLogger) {
                                dbLogger.logError("ConvertFactory", "convert()", e);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                if (null != dbLogger) {
                    dbLogger.logError("ConvertFactory", "cursor exception", e);
                }
            }
            if (null == list) {
                // No rows or no cursor gives Collections.emptyList(), which is immutable.
                return Collections.emptyList();
            }
            return list;
        }
    }

    /**
     * Replaces a row count of 1 with the first column of the first row when the stored SQL starts
     * with SELECT COUNT(...) FROM. Example: "SELECT COUNT(*) FROM t" returns one row holding 42,
     * so 42 is returned instead of 1. If reading the cell fails, the count stays 1.
     */
    public static long toCount(QueryResult source, DbLogger dbLogger) {
        long count = source.getCount();
        String sql = source.getName();
        if (count == 1 && !TextUtils.isEmpty(sql)) {
            // (?i) makes the rest of the pattern case-insensitive. The pattern needs a single
            // non-space token inside the parentheses and exactly one whitespace character before
            // FROM, so "COUNT(DISTINCT a)" or two spaces do not match.
            Pattern pattern = Pattern.compile("^\\s*(?i)SELECT\\s+COUNT\\s*\\(\\s*\\S+\\s*\\)\\sFROM");
            Matcher matcher = pattern.matcher(sql);
            if (matcher.find() && null != source.getCursor()) {
                try {
                    Cursor cursor = source.getCursor();
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                } catch (Throwable e) {
                    if (null != dbLogger) {
                        dbLogger.logError("ConvertFactory", "queryConvertToCount()", e);
                    }
                }
            }
        }
        return count;
    }
}
