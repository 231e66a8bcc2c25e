package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.prefs.PrefsStore;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device and process facts the SDK asks for: system properties (by reflection on the hidden
 * android.os.SystemProperties), the oversea switch, process names and the per-module launch
 * marks. The OEM's aggregator app and memory-optimised store are not on this device, so their
 * checks answer false.
 */
public final class SystemUtil {
    private static final String TAG = RuleUtil.genTag(SystemUtil.class);
    private static volatile boolean sOverSea = false;
    private static volatile boolean sVivoIdentifier = false;
    private static volatile String sSn;
    private static String sProcessName;

    private SystemUtil() {
    }

    public static String getSystemProperties(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Throwable e) {
            LogUtil.w(TAG, "getSystemProperties " + key + " error " + e);
            return def;
        }
    }

    public static boolean isOversea() {
        return sOverSea || "yes".equals(getSystemProperties("ro.vivo.product.overseas", "no"));
    }

    public static void setOverSea() {
        sOverSea = true;
    }

    /** Upper-case region code of the device, from the region property or else the locale. */
    public static String getCountryCode(Context context) {
        String region = getSystemProperties("ro.product.country.region", "");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.ROOT);
    }

    public static boolean isAIEPackage(Context context) {
        return false;
    }

    public static boolean isAIEMainProcess(Context context) {
        return false;
    }

    public static boolean isMemoryOptimization(Context context) {
        return false;
    }

    public static String getProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        sProcessName = name;
        return name;
    }

    /** True in the app's main process, whose files keep their original names. */
    public static boolean isUseOriginal() {
        return TextUtils.isEmpty(sProcessName) || !sProcessName.contains(":");
    }

    /** The process part that prefixes file names outside the main process (no '_' in it). */
    public static String getPatternName(Context context) {
        String name = getProcessName(context);
        if (name == null) {
            return "";
        }
        int idx = name.indexOf(':');
        return (idx >= 0 ? name.substring(idx + 1) : name).replace("_", "").replace(".", "");
    }

    public static String getProcessDBName(Context context, String name) {
        getProcessName(context);
        return isUseOriginal() ? name : StringUtil.concat(getPatternName(context), "_", name);
    }

    public static String getProcessQualityName(Context context, String name) {
        return getProcessDBName(context, name);
    }

    public static long getAvailableMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String getSoftwareVersion() {
        return getSystemProperties("ro.build.version.incremental", "unknown");
    }

    /** True until the first launch of this module has been marked; marks it with today's date. */
    public static synchronized boolean isFirstLaunch(String moduleId) {
        String reported = PrefsStore.FirstLaunchPrefs.getFirstLaunchReported();
        if (reported.contains(StringUtil.concat(",", moduleId, "@"))) {
            return false;
        }
        PrefsStore.FirstLaunchPrefs.setFirstLaunchReported(StringUtil.concat(
                TextUtils.isEmpty(reported) ? "," : reported, moduleId, "@", today(), ","));
        return true;
    }

    /** "1" on the day of this module's first launch (or before it), else "0". */
    public static String isNewUser(String moduleId) {
        String reported = PrefsStore.FirstLaunchPrefs.getFirstLaunchReported();
        String mark = StringUtil.concat(",", moduleId, "@");
        return !reported.contains(mark) || reported.contains(StringUtil.concat(mark, today(), ","))
                ? "1" : "0";
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new java.util.Date());
    }

    /** What stands for an IMEI that could not be read: none. */
    public static String getDefaultImei() {
        return "";
    }

    /** IMEIs are not collected on oversea devices. */
    public static boolean getStopImei(String packageName) {
        return isOversea();
    }

    public static boolean isStopVaid(String tag) {
        return false;
    }

    public static boolean isStopOaid(String tag) {
        return false;
    }

    public static boolean isStopAaid(String tag) {
        return false;
    }

    public static boolean isStopGuid(String tag) {
        return false;
    }

    public static boolean isStopAndrInfo(String tag) {
        return false;
    }

    public static boolean isDefaultVivoIdentifier() {
        return sVivoIdentifier;
    }

    public static void setVivoIdentifier() {
        sVivoIdentifier = true;
    }

    public static void setSn(String sn) {
        sSn = sn;
    }
}
