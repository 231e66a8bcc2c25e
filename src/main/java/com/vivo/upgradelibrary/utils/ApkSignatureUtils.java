package com.vivo.upgradelibrary.utils;

import android.content.Context;

import java.io.File;

public class ApkSignatureUtils {

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Md5Utils.hashMd5 of the MD5 of the APK's first signing certificate (0 when unsigned).
     */
    public static long getSignaturesMd5HashFromApk(String apkPath) {
        return Md5Utils.hashMd5(new ApkSignatureThread().getSignaturesFromApk(new File(apkPath)));
    }
}
