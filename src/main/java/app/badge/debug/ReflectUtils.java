/*
 * Reflective lookups and calls on members that may be missing, each giving null (or nothing)
 * instead of throwing. invokeMethod finds its method through findDeclaredMethod, opens it and
 * calls it. setCanvasNightMode uses this path for a canvas method. isInternational reads a system
 * property instead.
 */
package app.badge.debug;

import android.graphics.Canvas;

import app.config2.SystemPropertiesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden ROM members; each lookup gives null (or does nothing) where the member is
 * absent.
 */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Field findField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            // Made accessible so private fields can be read and written through the returned
            // Field.
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    public static Method findMethod(Object target, String name, Class<?>[] types) {
        try {
            // getMethod sees only public methods, inherited ones included; findDeclaredMethod also
            // finds non-public ones.
            return target.getClass().getMethod(name, types);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>[] types) {
        // Walks from the class up to Object; the first class declaring a match wins, so a subclass
        // override is found before its superclass's.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (Throwable t) {
                // try the superclass
            }
        }
        return null;
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        // Uses the runtime class of target, so a null target throws here instead of giving null.
        Method method = findDeclaredMethod(target.getClass(), name, types);
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            // Any failure, including an exception thrown by the called method itself, is logged
            // and gives null, so a null result also covers void methods.
            return method.invoke(target, args);
        } catch (Throwable t) {
            LogUtils2.logError(TAG, "invokeMethod " + name, t);
            return null;
        }
    }

    public static boolean isInternational() {
        // The default "no" makes an unset property read as not international.
        return SystemPropertiesUtils.getString("ro.vivo.product.overseas", "no").equals("yes");
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        // The mode is boxed to match the int parameter; a canvas without this method is left
        // unchanged.
        invokeMethod(canvas, "setNightMode", new Class[]{int.class}, new Object[]{mode});
    }
}
