/*
 * Reaches hidden system-service methods by reflection. Each method gets the activity manager
 * object from ActivityManagerNative.getDefault(). It then looks up a method on IActivityManager by
 * exact name and parameter type, makes it accessible and invokes it with the given callback. The
 * two setters only log failures, while register and unregister report failure through a
 * ReflectBean. A missing class or method shows up as a caught exception.
 */
package app.util2;

import java.lang.reflect.Method;

import app.compat.model.ReflectBean;
import remote.callback.RemoteCallback;
import vivo.app.callback.IVivoSystemEventCallback2;
import vivo.app.IVivoSecureWindowCallback;

public class SecureWindowManager {
    /**
     * 通过反射向系统设置安全窗口回调
     * @param callback 回调，传null表示取消
     */
    public static void setSecureWindowCallback(IVivoSecureWindowCallback callback) {
        try {
            LogUtil2.debug("SecureWindowManager", "setSecureWindowCallback callback:" + callback);
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNative);
            Class<?> aClass = Class.forName("android.app.IActivityManager");
            // The lookup needs an exact parameter-type match, so a system signature taking a
            // different type throws NoSuchMethodException and lands in the catch.
            Method my_setSecureWindowCallback = aClass.getDeclaredMethod("setSecureWindowCallback", IVivoSecureWindowCallback.class);
            my_setSecureWindowCallback.setAccessible(true);
            // A null callback is passed straight through, which is how SystemEventMonitor clears
            // it.
            my_setSecureWindowCallback.invoke(iActivityManager, callback);
            LogUtil2.debug("SecureWindowManager", "setSecureWindowCallback ok.");

        } catch (Exception e) {
            // Logged at error level unconditionally, unlike the register methods, whose failure
            // text goes through debug and appears only when debug logging is on.
            LogUtil2.error("SecureWindowManager", "setSecureWindowCallback:" + e.toString());
        }

    }

    /**
     * Uses the same reflective steps as registerVivoSystemEventCallback but calls the unregister
     * method; SystemEventMonitor ignores the returned bean.
     */
    public  static ReflectBean unregisterVivoSystemEventCallback(IVivoSystemEventCallback2 systemCallback) {
        ReflectBean bean = new ReflectBean();
        try {
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNative);
            Class<?> aClass = Class.forName("android.app.IActivityManager");
            Method my_unregisterVivoSystemEventCallback = aClass.getDeclaredMethod("unregisterVivoSystemEventCallback", IVivoSystemEventCallback2.class);
            my_unregisterVivoSystemEventCallback.setAccessible(true);
            my_unregisterVivoSystemEventCallback.invoke(iActivityManager, systemCallback);
        } catch (Exception e) {
            LogUtil2.debug("SecureWindowManager", "unregisterVivoSystemEventCallback:" + e.toString());
            // Only failure is recorded; on success the bean is returned as constructed.
            bean.setMethodCallSuccess(false);
        }
        // Always logged, so the bean's state is visible even when debug logging is off.
        LogUtil2.verbose("SecureWindowManager", "unregisterVivoSystemEventCallback:" + bean.toString());
        return bean;

    }

    /**
     * Used by SystemEventMonitor on API level 30; stopOld() passes null here to clear it.
     */
    public static void setSystemEventCallback(RemoteCallback remoteCallback) {
        try {
            LogUtil2.debug("SecureWindowManager", "setSystemEventCallback callback:" + remoteCallback);
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNative);
            Class<?> aClass = Class.forName("android.app.IActivityManager");
            Method setSystemEventCallback = aClass.getDeclaredMethod("setSystemEventCallback", RemoteCallback.class);
            setSystemEventCallback.setAccessible(true);
            setSystemEventCallback.invoke(iActivityManager,remoteCallback);
            LogUtil2.debug("SecureWindowManager", "setSystemEventCallback ok.");

        } catch (Exception e) {
            LogUtil2.error("SecureWindowManager", "setSystemEventCallback:" + e.toString());
        }
    }

    /**
     * Any exception sets the bean to failed, including one thrown by the invoked system method,
     * which reflection wraps as InvocationTargetException. SystemEventMonitor treats the call as
     * done only when getMethodCallSuccess() is true.
     */
    public static ReflectBean registerVivoSystemEventCallback(IVivoSystemEventCallback2 systemCallback) {
        ReflectBean bean = new ReflectBean();
        try {
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNative);
            Class<?> aClass = Class.forName("android.app.IActivityManager");
            Method my_registerVivoSystemEventCallback = aClass.getDeclaredMethod("registerVivoSystemEventCallback", IVivoSystemEventCallback2.class);
            my_registerVivoSystemEventCallback.setAccessible(true);
            my_registerVivoSystemEventCallback.invoke(iActivityManager, systemCallback);
        } catch (Exception e) {
            LogUtil2.debug("SecureWindowManager", "registerVivoSystemEventCallback:" + e.toString());
            bean.setMethodCallSuccess(false);
        }
        LogUtil2.verbose("SecureWindowManager", "registerVivoSystemEventCallback:" + bean.toString());
        return bean;
    }
}
