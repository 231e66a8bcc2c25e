package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.UpgradeModleConfig;

import java.io.File;

public class SystemUtils {
    /**
     * The IMEI that ImeiHelperUtils answers when it finds none.
     */
    private static final String FALLBACK_IMEI = "123456789012345";

    public static String getSystemProperties(String key, String defaultValue) {
        return ImeiHelperUtils.getSystemProperties(key, defaultValue);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isImeiValid(String imei) {
        return !TextUtils.isEmpty(imei) && !FALLBACK_IMEI.equals(imei);
    }

    /**
     * The storage chip id as a number text, "" on a device that does not show it.
     */
    public static String getUfsid() {
        try {
            String id = FileHelperUtils.readTextFile(
                    new File(UpgradeModleConfig.getInstance().UFSID_FILE_PATH), 0, null).trim();
            return String.valueOf(id.hashCode());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Android 10 and later refuse the IMEI to apps: the read throws SecurityException, and the
     * fallback IMEI stands in for it.
     */
    public static String getImei(Context context) {
        try {
            return ImeiHelperUtils.getImei(context);
        } catch (SecurityException e) {
            return FALLBACK_IMEI;
        }
    }
}
