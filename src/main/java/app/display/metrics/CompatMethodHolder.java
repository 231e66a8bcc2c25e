/*
 * Calls a night-mode setter on views by reflection and reads whether the current configuration is
 * in night mode. A holder loads one target class by name; a static choice picks the framework View
 * class from Android Q on and another view class before that. setNightMode only goes ahead when
 * that class loaded, and then looks up and invokes the method through invokeMethod and findMethod.
 */
package app.display.metrics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import vivo.util.VLog;

public class CompatMethodHolder {

    public static final CompatMethodHolder viewTarget = forName("android.view.View");
    public static final CompatMethodHolder vivoViewTarget = forName("android.view.VivoBaseView");
    /**
     * Must be declared after the two holders it picks from and before nightModeSupported, because
     * static fields are set up in declaration order.
     */
    public static final CompatMethodHolder nightModeTarget = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ? viewTarget : vivoViewTarget;

    public Class targetClass;

    /**
     * False when Class.forName failed for the chosen class, because its targetClass stays null.
     */
    public static final boolean nightModeSupported = nightModeTarget.getTargetClass() != null;

    /**
     * A class that cannot be found is only logged, leaving targetClass null.
     */
    public CompatMethodHolder(String path) {
        try {
            targetClass = Class.forName(path);
        } catch (ClassNotFoundException e) {
            VLog.e("NightModeUtils", "CompatTarget: " + path + ", " + e.getMessage());
        }
    }

    public static void setNightMode(View view) {
        // Passes mode 0.
        setNightMode(view, 0);
    }

    public static boolean isNightModeSupported() {
        return nightModeSupported;
    }

    public static void setNightMode(View view, int mode) {
        if (view == null) {
            return;
        }
        // Guards invokeMethod, whose getMethod lookup needs a loaded target class.
        if (!isNightModeSupported()) {
            return;
        }
        nightModeTarget.invokeMethod(view, "setNightMode",
                new Class[]{Integer.TYPE},
                new Object[]{mode});
    }

    public static CompatMethodHolder forName(String path) {
        return new CompatMethodHolder(path);
    }

    public Class getTargetClass() {
        return targetClass;
    }

    /**
     * Returns the invoked method's result, or null when the method is missing, invoking it fails
     * or the method returns nothing.
     */
    public Object invokeMethod(Object object, String methodName, Class[] clsArr,
                               Object[] objArr) {
        Method method = findMethod(targetClass, methodName, clsArr);
        if (method != null) {
            try {
                return method.invoke(object, objArr);
            } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
                VLog.e("NightModeUtils", "getObjFunc: ", e);
            }
        }
        return null;
    }

    public static Method findMethod(Class cls, String methodName, Class... args) {
        Method method = null;
        try {
            // getMethod finds only public methods, including inherited ones.
            method = cls.getMethod(methodName, args);
            return method;
        } catch (NoSuchMethodException e) {
            VLog.e("NightModeUtils", "getMethod: " + cls);
            VLog.e("NightModeUtils", "getMethod: " + methodName);
            VLog.e("NightModeUtils", "getMethod: " + Arrays.toString(args));
            VLog.e("NightModeUtils", "getMethod: ", e);
            return method;
        }
    }

    public static boolean isNightModeOn(Context context) {
        // The mask keeps only the night bits; for example uiMode 0x21 gives 0x20, which equals
        // UI_MODE_NIGHT_YES, so the result is true.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
