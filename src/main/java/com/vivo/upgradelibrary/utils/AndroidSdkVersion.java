/*
 * Compares the running SDK level with three thresholds: below Lollipop (API 21), Nougat (24) and
 * up, and Oreo (26) and up.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Build;

public class AndroidSdkVersion {

    public static boolean isBelowAndroid5() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isUpAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isUpAndroid8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
