/*
 * Routes config-cache calls for a module id to the ConfigSp subclass for that module's type,
 * creating each store lazily and caching it by type. getSpFor maps types 1 to 3 to FNK stores, 4
 * to the app store and 5 to the SDK store. For any other type it yields null, so the setters do
 * nothing, the time getters return 0 and loadConfig returns null. A separate path scans the
 * shared_prefs directory for existing config files so clearOldConfigs can wipe them.
 */
package com.vivo.vcodeimpl.config.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.prefs.PrefsStore.SdkVersionPrefs;
import com.vivo.vcodeimpl.util.ContextProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置缓存管理
 */
public class ConfigSpManager {

    public static final String TAG = RuleUtil.genTag("ConfigSPManager");
    /**
     * Keyed by module type rather than module id, so all modules of one type share one store
     * instance and file.
     */
    public static Map<Integer, ConfigSp> spCache = new ConcurrentHashMap<>();

    public static void saveConfig(String moduleId, ModuleConfig config) {
        // Every delegator resolves the store through getSpFor first, so the first call for a type
        // also opens and migrates its file.
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.saveConfig(moduleId, config);
        }
    }

    public static ModuleConfig loadConfig(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            return sp.loadConfig(moduleId);
        }
        return null;
    }

    public static long getUpdateTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        return sp != null ? sp.getUpdateTime(moduleId) : 0;
    }

    public static long getPTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        return sp != null ? sp.getPTime(moduleId) : 0;
    }

    public static long getCTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        return sp != null ? sp.getCTime(moduleId) : 0;
    }

    public static long getUpdatePTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        return sp != null ? sp.getUpdatePTime(moduleId) : 0;
    }

    public static long getUpdateCTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        return sp != null ? sp.getUpdateCTime(moduleId) : 0;
    }

    public static ConfigSp getSpFor(String moduleId) {
        int type = ModuleIdManager.getModuleType(moduleId);

        // Once a type has a store, later calls skip construction and the migration it runs.
        ConfigSp sp = spCache.get(type);
        if (sp != null) {
            return sp;
        }

        // Types 1, 2 and 3 each get their own FnkConfigSp named by the type's prefix, so they
        // write to separate FNKConfigs-<prefix> files.
        String name = ModuleIdManager.getPrefixByType(type);
        switch (type) {
            case 1:
            case 2:
            case 3:
                sp = new FnkConfigSp(name);
                break;
            case 4:
                sp = new AppConfigSp(name);
                break;
            case 5:
                sp = new SdkConfigSp(name);
                break;
            default:
                break;
        }
        // Unknown types are not cached, so each call for them repeats the lookup and returns null.
        if (sp != null) {
            spCache.put(type, sp);
        }
        return sp;
    }

    /**
     * 在模块更新后，调用本方法，刷新updatetime为当前时间。
     */
    public static void markUpdateTime(String moduleId) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.markUpdateTime(moduleId);
        }
    }

    public static void setCTime(String moduleId, long cTime) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.setCTime(moduleId, cTime);
        }
    }

    public static void setUpdatePTime(String moduleId, long updatePTime) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.setUpdatePTime(moduleId, updatePTime);
        }
    }

    public static void setUpdateCTime(String moduleId, long updateCTime) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.setUpdateCTime(moduleId, updateCTime);
        }
    }

    public static void setPTime(String moduleId, long pTime) {
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.setPTime(moduleId, pTime);
        }
    }

    public static List<ConfigSp> listAllSps() {
        // 获取所有依赖配置文件信息
        List<ConfigSp> list = new ArrayList<>();
        // shared_prefs is found as a sibling of the files directory, under the same parent data
        // directory.
        File dataDirectory = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir().getPath());
        File prefsDirectory = new File(dataDirectory.getParent(), "shared_prefs");
        String[] prefsContents = prefsDirectory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Keeps only the three config file families, so other preference files in the
                // directory are left alone.
                if (TextUtils.isEmpty(filename)) {
                    return false;
                }
                // 本地配置文件：AppConfigs.xml、SdkConfigs.xml、FNKConfigs-*.xml
                return filename.equals("AppConfigs.xml") || filename.equals("SdkConfigs.xml") || filename.startsWith("FNKConfigs-");
            }
        });
        // Returns null, not an empty list, when the directory is missing or has no matching file;
        // callers must check for null.
        if (prefsContents == null || prefsContents.length <= 0) {
            return null;
        }
        for (String filename : prefsContents) {
            // Names with no dot, or only a leading dot, have no base name before the extension and
            // are skipped.
            if (filename.lastIndexOf(".") <= 0) {
                continue;
            }
            // Example: "FNKConfigs-N.xml" gives base "FNKConfigs-N", which adds FnkConfigSp("N");
            // a name such as "FNKConfigs-X.xml" passes the filter but matches no branch and adds
            // nothing.
            String packageName = filename.substring(0, filename.lastIndexOf("."));
            if (packageName.equals("AppConfigs")) {
                // These are new instances, not the ones in spCache; for the app and SDK stores the
                // names "A" and "S" only show in the clear log, since their file names are fixed.
                list.add(new AppConfigSp("A"));
            }
            if (packageName.equals("SdkConfigs")) {
                list.add(new SdkConfigSp("S"));
            }
            if (packageName.startsWith("FNKConfigs-F")) {
                list.add(new FnkConfigSp("F"));
            }
            if (packageName.startsWith("FNKConfigs-N")) {
                list.add(new FnkConfigSp("N"));
            }
            if (packageName.startsWith("FNKConfigs-K")) {
                list.add(new FnkConfigSp("K"));
            }
        }
        return list;
    }

    public static void clearOldConfigs() {
        long sdkVersion = SdkVersionPrefs.getSdkVersion();
        // Skips the wipe when the stored SDK version is 2438 or higher, or when memory
        // optimization is on.
        if ((sdkVersion >= 2438L || SystemUtil.isMemoryOptimization(TrackerConfigImpl.getInstance().getContext()))) {
            return;
        }
        // The current SDK version code is recorded before clearing, so the next call compares
        // against this value.
        SdkVersionPrefs.setSdkVersion(ContextProvider.getSdkVersionCode());
        LogUtil.d(TAG, "clear configs");
        // 清除所有依赖配置文件
        List<ConfigSp> allSps = listAllSps();
        if (allSps == null) {
            LogUtil.d(TAG, "config is null!");
            return;
        }
        for (ConfigSp sp : allSps) {
            LogUtil.d(TAG, "clear old config:" + sp.name);
            // Removes configs and times alike, so loadConfig returns null for those modules
            // afterwards.
            sp.clearAll();
        }
    }

    /**
     * 同步模块对应的配置SP
     */
    public static void syncSp(Context context, String moduleId) {
        // Unknown module types are ignored.
        ConfigSp sp = getSpFor(moduleId);
        if (sp != null) {
            sp.sync(context);
        }
    }

}
