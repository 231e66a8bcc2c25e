/*
 * Binds the shared config store to the fixed file name "AppConfigs" and a log tag built from this
 * class; ConfigSp does all reading and writing.
 */
package com.vivo.vcodeimpl.config.cache;

import com.vivo.vcodecommon.RuleUtil;

/**
 * 配置缓存文件
 */
public class AppConfigSp extends ConfigSp {

    public static final String TAG = RuleUtil.genTag(AppConfigSp.class);

    public AppConfigSp(String name) {
        super(name);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getFileName() {
        return "AppConfigs";
    }
}
