/*
 * Keeps module-level bookkeeping in one key-value store named "modules": the F, N and K module
 * info strings, a combined module info string, the soft version, module group, main process and
 * last update time. Each method reopens that store from the given context, as MMKV when memory
 * optimization is on and as a private SharedPreferences file otherwise. It then reads or writes
 * one key through SPUtils. A save method and its get method are linked only by sharing a key
 * string, so both must change together. The class holds no state, and one instance is exposed
 * through a nested holder.
 */
package com.vivo.vcodeimpl.config.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;

/**
 * 依赖缓存管理
 */
public class ModuleSpManager {

    public static final String TAG = RuleUtil.genTag("ModuleSPManager");

    /**
     * Returns the instance created by Holder; the private constructor keeps other code from making
     * more.
     */
    public static ModuleSpManager getInstance() {
        return ModuleSpManager.Holder.getInstance();
    }

    public void saveFModuleInfo(Context context, String modulesValue) {
        // The backend is chosen again on every call, so if the memory optimization result changes
        // between a save and a get, they use different stores.
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // getFModuleInfo reads this key back; the N and K methods follow the same pattern with
        // "n_module_info" and "k_module_info".
        SPUtils.apply(prefs, "f_module_info", modulesValue);
    }

    public void saveNModuleInfo(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        SPUtils.apply(prefs, "n_module_info", modulesValue);
    }

    public void saveKModuleInfo(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        SPUtils.apply(prefs, "k_module_info", modulesValue);
    }

    public void saveSoftVersion(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // Stored as a string and returned unchanged by getSoftVersion.
        SPUtils.apply(prefs, "soft_version", modulesValue);
    }

    public long getLastUpdateTime(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // Returns 0 when saveLastUpdateTime has never run.
        return SPUtils.getLong(prefs, "last_update_time", 0L);
    }

    public String getModuleGroup(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // A missing value comes back as the empty-string default rather than null, as in the other
        // string getters here.
        return SPUtils.getString(prefs, "module_group", "");
    }

    public String getMainProcess(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "main_process", "");
    }

    private ModuleSpManager() {
    }

    public void saveModuleInfo(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // Writes the combined "module_info" key, separate from the per-group f_, n_ and k_ keys.
        SPUtils.apply(prefs, "module_info", modulesValue);
    }

    public String getFModuleInfo(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "f_module_info", "");
    }

    public String getNModuleInfo(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "n_module_info", "");
    }

    public String getKModuleInfo(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "k_module_info", "");
    }

    public String getSoftVersion(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "soft_version", "");
    }

    public void saveModuleGroup(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // Paired with getModuleGroup under "module_group"; saveMainProcess and getMainProcess
        // share "main_process" the same way.
        SPUtils.apply(prefs, "module_group", modulesValue);
    }

    public void saveMainProcess(Context context, String modulesValue) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        SPUtils.apply(prefs, "main_process", modulesValue);
    }

    public String getModuleInfo(Context context) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        return SPUtils.getString(prefs, "module_info", "");
    }

    public void saveLastUpdateTime(Context context, long currentTime) {
        SharedPreferences prefs = SystemUtil.isMemoryOptimization(context) ?
                MMKV.mmkvWithID("modules", Context.MODE_PRIVATE) :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
        // The caller supplies the time; this method does not read the clock.
        SPUtils.apply(prefs, "last_update_time", currentTime);
    }

    /**
     * The holder's INSTANCE is built when Holder is first initialized, and JVM class
     * initialization runs that only once.
     */
    public static class Holder {
        public static final ModuleSpManager INSTANCE = new ModuleSpManager();

        public static ModuleSpManager getInstance() {
            return INSTANCE;
        }
    }
}
