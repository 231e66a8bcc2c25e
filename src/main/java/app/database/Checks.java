package app.database;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.List;

/**
 * Type and argument checks of the DAO layer.
 */
public final class Checks {
    private Checks() {
    }

    /** The class behind a type: List<CacheItem> gives List, a wildcard its upper bound. */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /** T of a Call<T> return type. */
    public static Type getCallResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo>");
        }
        Type type = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        return type instanceof WildcardType ? ((WildcardType) type).getUpperBounds()[0] : type;
    }

    /** Call types 1 query, 2 insert, 3 delete, 5 update and 6 create, over a class or a List<X>. */
    public static boolean isSupported(int type, Type returnType, Class<?> rawType) {
        if (type != 1 && type != 2 && type != 3 && type != 5 && type != 6) {
            return false;
        }
        return rawType != List.class || returnType instanceof ParameterizedType;
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
