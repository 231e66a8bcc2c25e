/*
 * Reads the app's own version code and name from PackageManager and caches them in static fields
 * on the first call with a non-null context. Failed lookups become "-1" for the code and
 * "none_version_name" for the name, and these fallbacks are cached too, so later calls never
 * retry. The two info helpers return null on any Throwable from the package manager.
 */
package app.config2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.Logger;

public class VersionUtils {
    public static String versionName;
    public static String versionCode;

    public static String getVersionCode(Context context) {
        if (context == null) {
            return "-1";
        } else {
            if (versionCode == null) {
                PackageInfo pinfo = getPackageInfo(context);
                // API 28 and up use the long version code, while older levels widen the int field.
                // A missing PackageInfo gives -1, which is cached like a real code.
                long versionCodeLong = pinfo != null ? (Build.VERSION.SDK_INT >= 28 ? pinfo.getLongVersionCode() : pinfo.versionCode) : -1L;
                versionCode = String.valueOf(versionCodeLong);
            }

            return versionCode;
        }
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "none_version_name";
        } else {
            if (versionName == null) {
                PackageInfo pinfo = getPackageInfo(context);
                // An empty versionName counts as missing and is replaced by the fallback text.
                if (pinfo != null && !TextUtils.isEmpty(pinfo.versionName)) {
                    versionName = pinfo.versionName;
                } else {
                    versionName = "none_version_name";
                }
            }

            return versionName;
        }
    }

    @Nullable
    public static ApplicationInfo getApplicationInfo(Context context) {
        // This call sits outside the try, so a null context throws here instead of returning null.
        String packageName = context.getPackageName();

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                return packageManager.getApplicationInfo(packageName, 128);
            }
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                Logger.debug("VersionUtil", "getApplicationInfo", e);
            }
        }

        return null;
    }

    public static boolean isSystemApp(Context context) {
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        // Both bit 8 and bit 1 of flags must be set; either one alone, or a null info, gives
        // false.
        return applicationInfo != null && (applicationInfo.flags & 8) != 0 && (applicationInfo.flags & 1) != 0;
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Flags 0 asks for the basic package info only, which is enough for the version
                // fields.
                return packageManager.getPackageInfo(context.getPackageName(), 0);
            }
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                Logger.debug("VersionUtil", "getPackageInfo", e);
            }
        }

        return null;
    }
}
