/*
 * Static readers of device and app facts: Build fields, the app's package info, time since boot,
 * the Wi-Fi MAC, display metrics and the brightness setting. Each call queries the system again,
 * and nothing is cached.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data; versionName can be null when the manifest
            // declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string instead of an exception.
            return "";
        }
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getBuildVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /** Milliseconds since boot. */
    public static long getStartupTotalTime() {
        // elapsedRealtime keeps counting through deep sleep, unlike uptimeMillis.
        return SystemClock.elapsedRealtime();
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service or connection info, or a security exception, falls into the
            // RuntimeException catch and yields "".
            return wifi.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, for example "1080*2340", in pixels of the current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenBrightness(Context context) {
        // The -1 default is returned when the brightness setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
