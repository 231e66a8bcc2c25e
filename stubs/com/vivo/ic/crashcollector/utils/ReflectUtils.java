/* Stand-in for the vendor crash-collector SDK's reflection helper (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import java.lang.reflect.Field;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The value of a field declared on cls, read from target; null when it can't be read. */
    public static Object getFieldValue(Class<?> cls, Object target, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            Logger.warn("ReflectUtils", "getFieldValue " + name + ": " + e.getMessage());
            return null;
        }
    }
}
