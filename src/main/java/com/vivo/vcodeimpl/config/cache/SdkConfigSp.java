package com.vivo.vcodeimpl.config.cache;

import com.vivo.vcodecommon.RuleUtil;

/**
 *
 * SDK配置文件
 */
public class SdkConfigSp extends ConfigSp {
    public static final String TAG = RuleUtil.genTag(SdkConfigSp.class);

    public SdkConfigSp(String name) {
        super(name);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Fixed file name; the name argument does not change it.
     */
    @Override
    public String getFileName() {
        return "SdkConfigs";
    }
}
