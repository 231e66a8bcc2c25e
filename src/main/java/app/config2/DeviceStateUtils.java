/*
 * Keeps process-wide device state, including the screen-on flag and battery percentage written by
 * the observers, and an OS name resolved on first use. It also answers power-save queries. Below
 * Android 10 the OS name is fixed to the FUNTOUCH value. From Android 10 it is read by reflection
 * from android.os.FtBuild, or from a system property, and cached once it is non-empty.
 * isSavePowerMode reads a Settings.System value when the OS name equals FUNTOUCH; otherwise it
 * asks PowerManager and caches the answer for 10 seconds.
 */
package app.config2;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger;

public final class DeviceStateUtils {

    /**
     * Starts as true and at 100, so readers get optimistic defaults before any broadcast is
     * handled.
     */
    private static final AtomicBoolean screenOn = new AtomicBoolean(true);

    private static final AtomicInteger batteryLevel = new AtomicInteger(100);

    private static final String TAG = "DeviceStateUtils";

    private static AtomicBoolean powerSaveCache = new AtomicBoolean(false);

    private static volatile String osName = "";

    private final static Object lock = new Object();

    private static final String SYSTEMPROPERTIES_VOS_OS_NAME = "ro.vivo.os.name";

    private static final String FUNTOUCH = "Funtouch";

    private static final String POWER_SAVE_TYPE = "power_save_type";

    /*上次查询省电模式的时间*/
    private static volatile long lastPowerCheckTime = 0;

    /*
     * 返回 屏幕点亮状态
     * */
    public static boolean isScreenOn() {
        return screenOn.get();
    }

    /*
     * 返回 电池剩余电量
     * */
    public static int getBatteryLevel() {
        return batteryLevel.get();
    }

    public static String getOsName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Logger.enabled) {
                Logger.debug(TAG, "getOsName, before android 10 (osName): " + FUNTOUCH);
            }
            osName = FUNTOUCH;
            return FUNTOUCH;
        }
        return getOsNameByReflection();
    }

    /**
     * Checks the volatile osName once without the lock and again inside it, so only one thread
     * does the reflection. If reflection fails, the property named by SYSTEMPROPERTIES_VOS_OS_NAME
     * is tried. When both give an empty or null name nothing is cached, and the next call tries
     * again.
     */
    public static String getOsNameByReflection() {
        // 如果之前获取过 OS name 直接返回缓存变量中的值
        if (!TextUtils.isEmpty(osName)) {
            if (Logger.enabled) {
                Logger.debug(TAG, "getOsNameByReflection, use cached reflection to get os name (osName): " + osName);
            }
            return osName;
        }
        synchronized (lock) {
            if (!TextUtils.isEmpty(osName)) {
                if (Logger.enabled) {
                    Logger.debug(TAG, "getOsNameByReflection, use reflection to get os name (osName): " + osName);
                }
                return osName;
            }
            try {
                Class clazz = Class.forName("android.os.FtBuild");
                Method method = clazz.getMethod("getOsName");
                osName = (String) method.invoke(null);
                if (Logger.enabled) {
                    Logger.debug(TAG, "getOsNameByReflection, use reflection to get os name (osName): " + osName);
                }
            } catch (Throwable throwable) {
                String newName = SystemPropertiesUtils.getString(SYSTEMPROPERTIES_VOS_OS_NAME, "");
                if (!TextUtils.isEmpty(newName)) {
                    osName = newName;
                }
                if (Logger.enabled) {
                    Logger.debug(TAG, "Exception: exception in getOsNameByReflection");
                }
            }
        }
        return osName;
    }

    /*
     * 更新屏幕点亮状态
     * */
    public static void setScreenOn(boolean isScreenOn) {
        screenOn.set(isScreenOn);
    }

    /**
     * 返回当前是否处于省电模式
     *
     * @param ctx Context
     */
    public static boolean isSavePowerMode(Context ctx) {
        if (FUNTOUCH.equals(getOsName())) {
            boolean saveMode = isFuntouchPowerSave(ctx);
            if (Logger.enabled) {
                Logger.debug(TAG, "fos, calculate directly, isSavePowerMode: " + saveMode);
            }
            return saveMode;
        }
        // The cache window is 10,000 ms of elapsed realtime. For example, after a check at 50,000
        // ms, a call at 58,000 ms reuses powerSaveCache, and a call at 61,000 ms queries
        // PowerManager again.
        if (Math.abs(SystemClock.elapsedRealtime() - lastPowerCheckTime) < 10000) {
            boolean saveMode = powerSaveCache.get();
            if (Logger.enabled) {
                Logger.debug(TAG, "vos, get from cache, isSavePowerMode: " + saveMode);
            }
            return saveMode;
        }
        // The timestamp is stored before the query, so calls that arrive while it runs read the
        // older cached value.
        lastPowerCheckTime = SystemClock.elapsedRealtime();
        boolean saveMode = isPowerSaveMode2(ctx);
        powerSaveCache.set(saveMode);
        if (Logger.enabled) {
            Logger.debug(TAG, "vos, calculate from cross-process, isSavePowerMode: " + saveMode);
        }
        return saveMode;
    }

    /**
     * 设置电池剩余电量
     *
     * @param level 剩余电量
     */
    public static void setBatteryLevel(int level) {
        batteryLevel.set(level);
    }

    /**
     * Reads BatteryManager's capacity property from API 23; on older releases it reports 100.
     */
    public static int getBatteryCapacity(Context ctx) {
        int batteryLevel = 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager batteryManager = ctx.getSystemService(BatteryManager.class);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return batteryLevel;
    }

    /**
     * True only when the power_save_type system setting equals 2; a missing setting defaults to 1
     * and gives false.
     */
    public static boolean isFuntouchPowerSave(Context ctx) {
        if (Settings.System.getInt(ctx.getContentResolver(), POWER_SAVE_TYPE, 1)
                == 2) {
            return true;
        }
        return false;
    }

    // 是否是Android 原生的power mode
    public static boolean isPowerSaveMode2(Context context) {
        // isPowerSaveMode is available from API 21. Older releases, and any exception, report
        // false.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                return powerManager.isPowerSaveMode();
            } catch (Throwable th) {
                if (Logger.enabled) {
                    Logger.warn(TAG, "isPowerSaveMode()", th);
                }
            }
        }
        return false;
    }
}
