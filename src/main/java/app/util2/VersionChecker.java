/*
 * Decides whether the device meets a required Android SDK level and API version, and remembers
 * each answer in a static map keyed by the pair. isVersionSupported turns the enum targets into
 * ints and asks checkVersion. checkVersion returns a cached code when one exists. Otherwise it
 * compares the current values, or debug overrides from SdkConfig, against the targets, notifies an
 * optional listener, may throw in debug mode, and caches the code. The Android level is tested
 * before the API version.
 */
package app.util2;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.core.SdkConfig;
import vivo.app.vivocast.VivoCastManager;
import app.compat.callback.DisplayInfoCallback;
import app.compat.model.DisplayRecord;
import device.version.ApiVersion;
import device.version.AndroidVersion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 版本检查类
 * 当调用某个方法时，先调用此类中的{@link #isVersionSupported(ApiVersion, AndroidVersion)}方法，则该方法所用到的接口是否支持，会检查出来，并缓存检查结果，省去下次判断。
 * 使用方法类似：
 * if (VersionChecker.isVersionSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL)) {
 * do your work
 * }
 */
public class VersionChecker {
    // 缓存，<Key,检查结果> 例如：<28and28,0>，0表示支持，1表示api版本过低，2表示android版本过低
    public static final Map<String, Integer> versionCache = new ConcurrentHashMap<>();

    /**
     * 判断当前api版本和android版本是否不低于目标版本，是则返回true，否则false
     *
     * @param targetApiVersion     目标api版本
     * @param targetAndroidVersion 目标android版本
     * @return 不低于返回true，否则false
     */

    public static final boolean isVersionSupported(ApiVersion targetApiVersion, AndroidVersion targetAndroidVersion) {
        // No function name or listener is passed, so logs show null as the name and a failed check
        // is reported only through the return value.
        return 0 == (checkVersion(targetApiVersion.getApiVersion(), targetAndroidVersion.getSdkInt(), null));
    }

    /**
     * 校验当前api版本和android版本是否满足当前接口的targetApiVersion和targetAndroidVersion
     * 结果按版本组合缓存，再次遇到同样的版本组合时直接返回缓存结果
     *
     * @param targetApiVersion     目标api版本
     * @param targetAndroidVersion 目标android版本
     * @param funName              调用的方法名
     * @param listeners            监听器
     * @return 返回当前版本结果, 0->符合, 1->api版本过低, 2->android版本过低
     */
    public static final int checkVersion(int targetApiVersion, int targetAndroidVersion, String funName, DisplayInfoCallback... listeners) {
        LogUtil2.debug("CheckUtil", funName + " start checkVersion ");

        // Example: targets 2 and 29 give the key 2and29. A device on SDK 28 fails the Android
        // test, so 2 is cached, and every later call with that pair returns 2 without reading
        // versions again.
        String key = targetApiVersion + "and" + targetAndroidVersion;
        // 3 is the miss sentinel from getCachedVersion and is never stored, so any cached code 0,
        // 1 or 2 returns here.
        if (getCachedVersion(key) != 3) {
            int cachedResult = getCachedVersion(key);
            LogUtil2.verbose("CheckUtil", " return cache result:" + cachedResult);
            return cachedResult;
        }

        int curAndroidSDK = Build.VERSION.SDK_INT;
        int curApiVersion = VivoCastManager.getInstance().getSDKVersion();
        boolean isDebug = SdkConfig.isDebug();
        boolean isThrowException = SdkConfig.isThrowException();
        // In debug mode both current values come from SdkConfig; since a cached key is never
        // overwritten, changing those values later does not affect pairs already checked.
        if (isDebug) {
            curAndroidSDK = SdkConfig.getDebugAndroidVersion();
            curApiVersion = SdkConfig.getDebugApiVersion();
        }

        LogUtil2.verbose("CheckUtil", funName + " check curApiV = " + curApiVersion + ",targetApiV = " + targetApiVersion
                + ",curAndroidV =" + curAndroidSDK + ",targetAndroidV =" + targetAndroidVersion);
        LogUtil2.debug("CheckUtil", "isDebug = " + isDebug + ",throwException = " + isThrowException);
        if (curAndroidSDK < targetAndroidVersion) {
            String message = String.format("call %s() error :The current android_SDK_version:%s is less than the min supported android_SDK_version:%s", funName, curAndroidSDK, targetAndroidVersion);
            LogUtil2.error("CheckUtil", message);
            // Only the first listener is notified; any extra listeners are ignored.
            if (listeners != null && listeners.length > 0 && listeners[0] != null) {
                LogUtil2.verbose("CheckUtil", "return by listener");
                listeners[0].onDisplayInfo(new DisplayRecord(2, message));
            }
            // The throw happens before caching, so the same pair is evaluated again, and throws
            // again, on the next call.
            if (isDebug && isThrowException) {
                throw new RuntimeException(message);
            }
            cacheVersion(key, 2);
            LogUtil2.verbose("CheckUtil", funName + " need call on android version:" + targetAndroidVersion);
            return 2;
        }

        // Reached only when the Android level passes, so a device failing both tests reports 2,
        // not 1.
        if (curApiVersion < targetApiVersion) {
            String message = String.format("call %s() error :The current api_version:%s is less than the min supported api_version:%s", funName, curApiVersion, targetApiVersion);
            LogUtil2.error("CheckUtil", message);
            if (listeners != null && listeners.length > 0 && listeners[0] != null) {
                listeners[0].onDisplayInfo(new DisplayRecord(1, message));
                LogUtil2.verbose("CheckUtil", "checkVersion return by listener");
            }
            if (isDebug && isThrowException) {
                throw new RuntimeException(message);
            }
            cacheVersion(key, 1);

            LogUtil2.verbose("CheckUtil", funName + " need call on api version:" + targetApiVersion);
            return 1;
        }
        cacheVersion(key, 0);
        LogUtil2.verbose("CheckUtil", funName + " is OK");
        return 0;
    }


    /**
     * 缓存
     *
     * @param key 版本环境，例如：28and28 / 30and28 or anyother
     */
    public static void cacheVersion(String key, int result) {

        // The first result stored for a key wins, and empty keys are skipped.
        if (!TextUtils.isEmpty(key) && !versionCache.containsKey(key)) {
            versionCache.put(key, result);
        }
        try {
            // Serializes the whole map on every call, even when nothing new was stored, only to
            // build the log line.
            Gson gson = new Gson();
            LogUtil2.verbose("CheckUtil", "cache version " + gson.toJson(versionCache));
        } catch (Exception e) {
            LogUtil2.errorWithCause("CheckUtil", "cache version error", e);
        }
    }

    /**
     * 获取缓存
     *
     * @param key 版本环境，例如：28and28 / 30and28 or anyother
     * @return 缓存值，3表示不存在
     */
    public static int getCachedVersion(String key) {
        // ConcurrentHashMap holds no null values, so a present key always unboxes to a stored
        // code.
        if (!versionCache.containsKey(key)) {
            return 3;
        }
        return versionCache.get(key);
    }


}
