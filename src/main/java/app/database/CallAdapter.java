package app.database;

import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * R is what the wrapped Call yields; T is the type adapt hands back.
 */
public interface CallAdapter<R, T> {

    /**
     * 返回数据类型.
     *
     * @return  类型
     */
    Type responseType();

    /**
     * 包装发方法调用.
     *
     * @param call  方法调用
     * @return      包装类型
     */
    T adapt(Call<R> call);

    /**
     * get returns null when a factory does not handle the given return type.
     */
    abstract class Factory {

        /**
         * 获取Adapter.
         *
         * @param returnType        返回类型
         * @param annotations       方法注解
         * @param retrofit          DB数据映射模型
         * @return  结果转换模型
         */
        @Nullable
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, DaoFactory retrofit);

        /**
         * Lets subclasses resolve a Type to its raw Class through Checks.
         */
        public static Class<?> getRawType(Type type) {
            return Checks.getRawType(type);
        }
    }
}
