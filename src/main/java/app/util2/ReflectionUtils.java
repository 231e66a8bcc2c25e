/*
 * Reflection helpers that read platform constants and system properties, returning a fallback
 * instead of throwing for the handled exceptions. The static initializer runs once, when the class
 * is first used. It reads one WindowManager constant and several windowing-mode constants and
 * discards the values. Any failure there is only logged.
 */
package app.util2;

import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    static {
        // Routed through getStaticIntField, so a missing field yields -1 rather than an exception.
        getStaticIntField(WindowManager.class,"DOCKED_INVALID");
        try {
            Class<?> windowConfigurationClass = Class.forName("android.app.WindowConfiguration");

            // 读取常量，结果未使用
            ((Integer) windowConfigurationClass.getDeclaredField("WINDOWING_MODE_FULLSCREEN").get(null)).intValue();
            ((Integer) windowConfigurationClass.getDeclaredField("WINDOWING_MODE_PINNED").get(null)).intValue();
            ((Integer) windowConfigurationClass.getDeclaredField("WINDOWING_MODE_SPLIT_SCREEN_PRIMARY").get(null)).intValue();
            ((Integer) windowConfigurationClass.getDeclaredField("WINDOWING_MODE_SPLIT_SCREEN_SECONDARY").get(null)).intValue();
            ((Integer) windowConfigurationClass.getDeclaredField("WINDOWING_MODE_FREEFORM").get(null)).intValue();
        } catch (Exception e) {
            // Both logs fire for one failure: one with the stack trace and one with the exception
            // text.
            LogUtil2.errorWithCause("ReflectionUtils", "", e);
            LogUtil2.error("ReflectionUtils","static initializer: " + e);
        }
    }

    public static int getStaticIntField(Class clz, String fieldName){
        try {
            Field field = clz.getDeclaredField(fieldName);
            if(field == null){
                return 0;
            }else{
                // For a static field the argument to getInt is ignored; an instance field or a
                // field not convertible to int throws IllegalArgumentException, which this catch
                // does not cover.
                return field.getInt(clz);
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            LogUtil2.errorWithCause("ReflectionUtils", "",e);
        }
        // -1 signals a lookup or access failure.
        return -1;
    }

    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get",
                    new Class[]{String.class, String.class});
            // Calls SystemProperties.get(key, default) statically with an empty default, so an
            // unset key and a failed call both leave the initial value.
            Object getResult = get.invoke(c, new Object[]{key, ""});
            if (getResult instanceof String) {
                value = (String) getResult;
            }
        } catch (Exception e) {
            LogUtil2.errorWithCause("ReflectionUtils", "getString failed", e);
        }
        return value;
    }

}
