/*
 * Persists module configurations and their timestamps in one key-value store per subclass. The
 * store is chosen at construction: an MMKV instance when memory optimization is on, otherwise a
 * private SharedPreferences file, both named by getFileName(). A module's config is saved as a
 * JSON string under the bare module id. Its time values sit under a fixed prefix plus the module
 * id, such as "cTime_" + id. Subclasses supply only the file name and log tag, and ConfigSpManager
 * picks the subclass by module type and routes calls to it.
 */
package com.vivo.vcodeimpl.config.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置缓存
 */
public abstract class ConfigSp {

    public Context context;
    /**
     * Store label passed in by the creator; FnkConfigSp builds its file name and log tag from it.
     */
    public String name;
    public SharedPreferences prefs;

    public ConfigSp(String name) {
        this.context = TrackerConfigImpl.getInstance().getContext();
        // name must be assigned before getFileName() runs below, because FnkConfigSp builds the
        // file name from it; if it were still null, an FNK store would open "FNKConfigs-null".
        this.name = name;
        // The same file name is used for both backends, so the memory optimization setting decides
        // which backend is read, not which name.
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = MMKV.mmkvWithID(getFileName(), 0);
        } else {
            prefs = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        }
        // Runs on every construction, including the fresh instances listAllSps creates; SPUtils
        // gets the file name and the "is_move_sp" flag key.
        migrateSpData();
    }

    /**
     * 迁移SP数据
     */
    private void migrateSpData() {
        SPUtils.moveSPData(context, prefs, getFileName(), "is_move_sp");
    }

    /**
     * 同步SP数据
     */
    public void sync(Context context) {
        SPUtils.sync(context, prefs);
    }

    /**
     * 在模块更新后，调用本方法，刷新updatetime为当前时间。
     */
    public void markUpdateTime(String moduleId) {
        long currentTime = System.currentTimeMillis();
        // Stores current wall-clock milliseconds under updateTimeKey, which FnkConfigSp overrides
        // to share one key among modules.
        SPUtils.apply(prefs, updateTimeKey(moduleId), currentTime);
    }

    /**
     * 读取模块的更新时间
     */
    public long getUpdateTime(String moduleId) {
        // Returns 0 when the module has never been marked; the other time getters below default to
        // 0 the same way.
        return SPUtils.getLong(prefs, updateTimeKey(moduleId), 0L);
    }

    /**
     * 读取模块的cTime
     */
    public long getCTime(String moduleId) {
        return SPUtils.getLong(prefs, cTimeKey(moduleId), 0L);
    }

    /**
     * 读取模块的update_pTime
     */
    public long getUpdatePTime(String moduleId) {
        return SPUtils.getLong(prefs, updatePTimeKey(moduleId), 0L);
    }

    /**
     * 读取模块的update_cTime
     */
    public long getUpdateCTime(String moduleId) {
        return SPUtils.getLong(prefs, updateCTimeKey(moduleId), 0L);
    }

    /**
     * Each time value lives under prefix + module id, e.g. module "M1" keeps its pTime under
     * "pTime_M1"; changing these strings makes earlier stored times read back as 0.
     */
    public String updateTimeKey(String moduleId) {
        return "updateTime_" + moduleId;
    }

    public String pTimeKey(String moduleId) {
        return "pTime_" + moduleId;
    }

    public String cTimeKey(String moduleId) {
        return "cTime_" + moduleId;
    }

    public String updatePTimeKey(String moduleId) {
        return "update_pTime_" + moduleId;
    }

    public String updateCTimeKey(String moduleId) {
        return "update_cTime_" + moduleId;
    }

    public void removeConfig(String moduleId) {
        // Removes only the config JSON stored under the bare id; the module's time keys stay.
        SPUtils.removeKey(prefs, moduleId);
    }

    public void saveConfig(String moduleId, ModuleConfig moduleConfig) {
        // Empty ids and null configs are ignored without logging.
        if (TextUtils.isEmpty(moduleId) || moduleConfig == null) {
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            // 默认模块不存储
            return;
        }
        // A null conversion result means nothing is written, and any earlier stored value stays.
        JSONObject configJson = ConfigSwitch.toJson(moduleConfig);
        if (configJson == null) {
            LogUtil.i(getLogTag(), "save config error!! convert json return null!");
            return;
        }
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + moduleId + " save config = " + configJson.toString());
        }
        // Stored under the module id itself, the same key loadConfig checks with contains().
        saveValue(moduleId, configJson.toString());
    }

    public void setUpdatePTime(String moduleId, long updatePTime) {
        SPUtils.apply(prefs, updatePTimeKey(moduleId), updatePTime);
    }

    public long getPTime(String moduleId) {
        return SPUtils.getLong(prefs, pTimeKey(moduleId), 0L);
    }

    public void setCTime(String moduleId, long cTime) {
        SPUtils.apply(prefs, cTimeKey(moduleId), cTime);
    }

    public void setUpdateCTime(String moduleId, long updateCTime) {
        SPUtils.apply(prefs, updateCTimeKey(moduleId), updateCTime);
    }

    public ModuleConfig loadConfig(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return null;
        }
        // Missing entries return null before the default-module check and the read.
        if (!prefs.contains(moduleId)) {
            return null;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            return null;
        }
        String value = getString(moduleId, null);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + moduleId + " load config = " + value);
        }
        if (value == null) {
            return null;
        }
        try {
            ModuleConfig moduleConfig = ConfigSwitch.fromJson(new JSONObject(value), true);
            // A config whose embedded module id differs from its key is rejected but, unlike a
            // parse error, left in the store.
            if (moduleConfig == null || !moduleId.equals(moduleConfig.getModuleId())) {
                return null;
            }
            return moduleConfig;
        } catch (JSONException e) {
            LogUtil.e("VCodeSp", "loadConfig fail " + e);
            // Unparseable JSON is deleted so later loads do not fail on the same entry again; the
            // time keys are kept.
            removeConfig(moduleId);
            return null;
        }
    }

    public boolean clearAll() {
        // Wipes every key in this store, configs and times alike, and reports true whatever
        // happens.
        SPUtils.clearAll(prefs);
        return true;
    }

    public abstract String getFileName();

    public abstract String getLogTag();

    public void setPTime(String moduleId, long pTime) {
        SPUtils.apply(prefs, pTimeKey(moduleId), pTime);
    }

    public void saveValue(String key, Object value) {
        SPUtils.apply(prefs, key, value);
    }

    public String getString(String key, String defaultVal) {
        return SPUtils.getString(prefs, key, defaultVal);
    }

}
