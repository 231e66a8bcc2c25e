/*
 * Builds ModuleInfo records from package data. A package counts as a module only when its manifest
 * meta-data carries a module id; the record is then filled from PackageManager with that id, the
 * version code and name, and the package name. loadNoNetModuleList runs every installed app
 * through the same lookup and keeps those without the INTERNET permission, retyping them. The
 * three fixed-layer factories build records from constants without any package lookup.
 */
package com.vivo.vcodecommon.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Module ids declared by apps: the manifest meta-data "vcode_module_id" of a package names its
 * module; version code and name come from the package. The fixed-type (F/N/K) default modules are
 * the ids ModuleIdManager treats as defaults.
 */
public final class ModuleUtil {
    private static final String TAG = RuleUtil.genTag(ModuleUtil.class);
    public static final String META_MODULE_ID = "vcode_module_id";

    private ModuleUtil() {
    }

    /**
     * Null when the context is null, when the package declares no module id, or when the lookup
     * fails.
     */
    public static String getMyModuleId(Context context) {
        ModuleInfo info = getMyModuleInfo(context);
        return info == null ? null : info.getModuleId();
    }

    public static ModuleInfo getMyModuleInfo(Context context) {
        return context == null ? null : getModuleInfo(context, context.getPackageName());
    }

    public static ModuleInfo getModuleInfo(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // The meta-data value may be of any type, and String.valueOf turns it into the id, so
            // an integer 123 becomes "123".
            Object id = meta == null ? null : meta.get(META_MODULE_ID);
            if (id == null) {
                return null;
            }
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return new ModuleInfo(String.valueOf(id), String.valueOf(pi.versionCode), pi.versionName,
                    pkgName, ModuleInfo.TYPE_NET);
        } catch (Exception e) {
            // Any failure, such as a package that is not installed, is logged as a warning and
            // gives null.
            LogUtil.w(TAG, "getModuleInfo " + pkgName + " " + e.getMessage());
            return null;
        }
    }

    /** Modules of the installed packages that declare one and have no network permission. */
    public static List<ModuleInfo> loadNoNetModuleList(Context context) {
        List<ModuleInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (ai.metaData == null || ai.metaData.get(META_MODULE_ID) == null) {
                continue;
            }
            // Only packages not granted INTERNET are kept. getModuleInfo then reads the package
            // again, and the network type it sets is replaced by TYPE_NO_NET.
            if (pm.checkPermission(android.Manifest.permission.INTERNET, ai.packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            ModuleInfo info = getModuleInfo(context, ai.packageName);
            if (info != null) {
                info.setType(ModuleInfo.TYPE_NO_NET);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Each call returns a new record. Version code and name are both "1", and the package name is
     * the layer letter.
     */
    public static ModuleInfo getFWInitModuleInfo() {
        return new ModuleInfo("F-----1", "1", "1", "F", ModuleInfo.TYPE_FRAMEWORK);
    }

    public static ModuleInfo getNTInitModuleInfo() {
        return new ModuleInfo("N-----1", "1", "1", "N", ModuleInfo.TYPE_NATIVE);
    }

    public static ModuleInfo getKNInitModuleInfo() {
        return new ModuleInfo("K-----1", "1", "1", "K", ModuleInfo.TYPE_KERNEL);
    }
}
