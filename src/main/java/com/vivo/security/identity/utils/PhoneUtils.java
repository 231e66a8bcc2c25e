/*
 * Builds the device's build-number string from Android system properties, read reflectively
 * through android.os.SystemProperties. The net-entry flag is checked first, then the CMCC flag,
 * and each picks its own property. Otherwise a default property is used and may be tagged with
 * "-YD". Every lookup falls back to Build.DISPLAY or the given default when the property is empty.
 */
package com.vivo.security.identity.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Description :设备工具类
 */
public final class PhoneUtils {
    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private PhoneUtils() {
        throw new UnsupportedOperationException("");
    }

    /**
     * 函 数 ： getBuildNumber
     * 功 能 ： 获取BuildNumber
     * 参 数 ： 无
     *
     * @return : BuildNumber
     */
    public static String getBuildNumber() {

        String internalVersion;
        if (isForNetEntry()) {
            internalVersion = getSystemProperties("ro.build.netaccess.version", Build.DISPLAY);
        } else if (isForCMCC()) {
            internalVersion = getSystemProperties("ro.cmcc.version", Build.DISPLAY);
        } else {
            internalVersion = getSystemProperties("ro.build.version.bbk", Build.DISPLAY);
            String isForYDRom = getSystemProperties("ro.sys.optr.version", "0");
            // Only the first underscore changes: "PD1_A_1.2" becomes "PD1-YD_A_1.2"; a value
            // without an underscore stays as it is.
            if (isForYDRom.equals("1")) {
                if (internalVersion.indexOf("_") >= 0) {
                    internalVersion = internalVersion.replaceFirst("_", "-YD_");
                }
            }
        }
        return internalVersion;
    }

    private static boolean isForCMCC() {
        // 判断是否为CMCC的版本
        String result = getSystemProperties("ro.vivo.op.entry", "no");
        // Any value containing "CMCC" counts; the default "no" gives false.
        return result.contains("CMCC");
    }

    private static boolean isForNetEntry() {
        String result = getSystemProperties("ro.vivo.net.entry", "no");
        return "yes".equals(result);
    }

    /**
     * Calls the one-argument get; a reflection failure, a null or an empty value all yield
     * defaultValue.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String result = defaultValue;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", new Class[]{String.class});
            result = (String) get.invoke(null, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null || result.length() == 0) {
            result = defaultValue;
        }

        return result;
    }
}
