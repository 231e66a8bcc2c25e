/*
 * Reads Android system properties through reflection on android.os.SystemProperties, whose class
 * is looked up once in the static initializer. Each typed getter finds its Method on first use and
 * caches it in a static field. Every failure is swallowed and gives back the caller's default: a
 * missing class or method, a failed invoke, or a null result.
 */
package app.config2;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    /**
     * Stays null if the class cannot be loaded; getMethod on null then throws inside each getter's
     * try, so every read returns its default.
     */
    public static Class<?> systemPropertiesClass = null;
    public static Method getStringMethod = null;
    public static Method getIntMethod = null;
    public static Method getBooleanMethod = null;

    public static String getString(String key, String defaultValue) {
        String result = defaultValue;

        try {
            if (getStringMethod == null) {
                getStringMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            }

            // The default is also passed on to the platform call, so an absent property yields the
            // same value whether or not reflection works.
            result = (String)getStringMethod.invoke(null, key, defaultValue);
        } catch (Throwable e) {
        }

        return result;
    }

    public static int getInt(String key, int defaultValue) {
        int result = defaultValue;

        try {
            if (getIntMethod == null) {
                getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, Integer.TYPE);
            }

            // The int default is boxed for invoke and the result unboxed; a null result would
            // throw while unboxing, leaving result at the default.
            result = (Integer)getIntMethod.invoke(null, key, defaultValue);
        } catch (Throwable e) {
        }

        return result;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;

        try {
            if (getBooleanMethod == null) {
                getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, Boolean.TYPE);
            }

            result = (Boolean)getBooleanMethod.invoke(null, key, defaultValue);
        } catch (Throwable e) {
        }

        return result;
    }

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (Throwable e) {
        }

    }
}
