/*
 * Looks up a field by class name, makes it accessible, then reads or writes it on the given
 * object; every failure is logged and swallowed.
 */
package com.vivo.upgradelibrary.utils;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.lang.reflect.Field;

/**
 * Reads and writes a field declared by the named class, null or false when that fails.
 */
public class ReflectHelperUtils {
    private static final String TAG = "ReflectHelperUtils";

    private static Field getField(String className, String fieldName) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones; a
        // missing class or field throws and lands in the caller's catch.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public static Object getProperty(Object obj, String className, String fieldName) {
        try {
            // For a static field the obj argument is ignored and may be null.
            return getField(className, fieldName).get(obj);
        } catch (Exception e) {
            LogPrinter.print(TAG, "getProperty", fieldName, e);
            // This null cannot be told apart from a field that really holds null.
            return null;
        }
    }

    public static boolean setProperty(Object obj, String className, String fieldName, Object value) {
        try {
            getField(className, fieldName).set(obj, value);
            return true;
        } catch (Exception e) {
            LogPrinter.print(TAG, "setProperty", fieldName, e);
            return false;
        }
    }
}
