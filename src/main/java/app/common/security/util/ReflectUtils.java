/*
 * Reflective calls by class name that log a failure and give null in place of the result.
 * invokeStatic and invokeMethod resolve the class, then invokeClassMethod finds, opens and calls
 * the method. getFieldValue and newInstance do the same for a field and a no-argument constructor.
 */
package app.common.security.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective calls of the key SDK; each returns null (and logs) when the class or member is
 * missing or the call fails.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    public static Object invokeStatic(String className, String name, Class<?>[] types, Object[] args) {
        // A null target makes method.invoke call a static method.
        return invokeMethod(className, name, null, types, args);
    }

    public static Object invokeMethod(String className, String name, Object target, Class<?>[] types, Object[] args) {
        try {
            // Class.forName also initialises the class the first time it is loaded.
            return invokeClassMethod(Class.forName(className), name, target, types, args);
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "no class " + className);
            return null;
        }
    }

    public static Object invokeClassMethod(Class<?> clazz, String name, Object target, Class<?>[] types, Object[] args) {
        try {
            // getDeclaredMethod finds only methods the class itself declares, not inherited ones.
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // An exception thrown by the called method is caught below too, so null also stands
            // for that failure and for void methods.
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.log(TAG, clazz.getName() + "." + name + " failed: " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String name) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            // Pass a null target for a static field.
            return field.get(target);
        } catch (Exception e) {
            Logger.log(TAG, className + "." + name + " unreadable: " + e);
            return null;
        }
    }

    public static Object newInstance(String className) {
        try {
            // Accessibility is not changed here, so a class whose no-argument constructor cannot
            // be accessed gives null, as does one without such a constructor.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.log(TAG, "cannot create " + className + ": " + e);
            return null;
        }
    }
}
