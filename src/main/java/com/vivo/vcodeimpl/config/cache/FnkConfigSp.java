/*
 * Gives each FNK store its own file, FNKConfigs-<name>, and a per-name log tag, and groups update
 * times by module id prefix.
 */
package com.vivo.vcodeimpl.config.cache;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;

/**
 * FNK配置缓存SP
 */
public class FnkConfigSp extends ConfigSp {
    public static final String TAG = RuleUtil.genTag("FNKConfigSP");

    public FnkConfigSp(String name) {
        super(name);
    }

    @Override
    public String getFileName() {
        return "FNKConfigs" + '-' + name;
    }

    @Override
    public String getLogTag() {
        return TAG + '-' + name;
    }

    /**
     * 内容模块更新时间
     */
    @Override
    public String updateTimeKey(String moduleId) {
        // Modules whose ids yield the same prefix share one update-time key; when the prefix is
        // "unknown" or the module list is empty, the key uses the store name, e.g. "updateTime_F"
        // for store "F".
        String prefix = ModuleIdManager.getIdPrefix(moduleId, 0);
        if ("unknown".equals(prefix) || ModuleIdManager.isModuleListEmpty()) {
            return "updateTime_" + name;
        }
        return "updateTime_" + prefix;
    }
}
