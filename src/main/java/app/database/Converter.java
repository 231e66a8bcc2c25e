package app.database;

import androidx.annotation.Nullable;

import java.lang.reflect.Type;

/**
 * 转化器.
 *
 */
public interface Converter<F, T> {

    /**
     * dbLogger may be null; the converters here check it before logging.
     */
    T convert2(F source, DbLogger dbLogger);

    /**
     * getConverter returns null for types a factory does not support.
     */
    abstract class Factory {

        /**
         * 获取转换器.
         *
         * @param type      调用类型
         * @param returnType    返回类型
         * @param rawType       Raw类型
         * @param creator       创建对象
         * @return 结果转换器
         */
        @Nullable
        public abstract Converter<QueryResult, ?> getConverter(int type, Type returnType, Class<?> rawType, Row.Creator creator);

    }
}
