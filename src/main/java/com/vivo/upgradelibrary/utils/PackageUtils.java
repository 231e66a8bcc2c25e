package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;

import java.io.File;

public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * Authority of the FileProvider the manifest declares for the downloaded packages.
     */
    public static String getFileAuthority(Context context) {
        return context.getPackageName() + ".upgrade.fileprovider";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Asks the system package installer to install the APK at filePath. From Android 7 on (or
     * when forced) the file goes out as a content URI of the FileProvider.
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || UpgrageModleHelper.sForceUseFileAuthority) {
            uri = FileProvider.getUriForFile(context, getFileAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogPrinter.print(TAG, "installNormal", e);
            return false;
        }
    }
}
