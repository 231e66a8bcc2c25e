/*
 * Each method reads one value straight from the platform: the locale's language, a Settings.System
 * integer, display metrics or Build fields. Nothing is cached, so locale and display values are
 * those at call time.
 */
package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with the system update query.
 */
public class SystemUpdateParamsUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getSettingInt(Context context, String key, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), key, defaultValue);
    }

    public static String getScreenDensityString(Context context) {
        // densityDpi as decimal text, e.g. a density of 480 gives "480".
        return Integer.toString(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getProName() {
        return Build.PRODUCT;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width first, then height, in pixels: 1080 and 2400 give "1080*2400".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getSysVersion() {
        return Build.DISPLAY;
    }

    public static String getRadioType() {
        String radio = Build.getRadioVersion();
        // Build.getRadioVersion can return null, and callers get "" in that case.
        return radio == null ? "" : radio;
    }
}
