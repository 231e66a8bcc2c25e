/*
 * Builds the default upload rules for the SDK's own events under a given module.
 * getDefaultEventConfigs checks the module id, then calls each createEventConfig method in turn,
 * and each derives its event id through buildEventId. Every created config sets the post switch,
 * security and type to "1" and desensitize to an empty string; only some also set a net type or a
 * post type. No state is shared between calls, so each call returns fresh objects.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk出所有自身的事件配置ID，配置策略
 */
public class SdkSelfEventConfigs {
    /**
     * Log tag used by the illegal-module-id message below.
     */
    public static final String TAG = RuleUtil.genTag("SDKSEConfigUtil");

    /**
     * 构建SDK自身事件的默认配置
     */
    public static List<ModuleConfig.EventConfig> getDefaultEventConfigs(String moduleId) {
        // 模块id不合法，不构建配置，返回null
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            // Callers must handle a null result, not an empty list, when the id fails RuleUtil's
            // check.
            LogUtil.i(TAG, "getDefSDKSelfEventConfigs moduleId illegal");
            return null;
        }
        // The list order follows the calls below, from 00002 through 00007 and then 00041.
        List<ModuleConfig.EventConfig> eventConfigs = new ArrayList<>(6);
        eventConfigs.add(createEventConfig00002(moduleId));
        eventConfigs.add(createEventConfig00003(moduleId));
        eventConfigs.add(createEventConfig00004(moduleId));
        eventConfigs.add(createEventConfig00005(moduleId));
        eventConfigs.add(createEventConfig00006(moduleId));
        eventConfigs.add(createEventConfig00007(moduleId));
        eventConfigs.add(createEventConfig00041(moduleId));
        return eventConfigs;
    }

    /**
     * 创建事件00002的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00002(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00002"));
        // Only 00002 and 00041 set a net type here; the other events leave it at whatever
        // EventConfig holds by default.
        eventCfg.setNetType(String.valueOf(1));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        // 00002 is the only event in this class that sets a post type.
        eventCfg.setPostType("0");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * 创建事件00003的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00003(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00003"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * 创建事件00004的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00004(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00004"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * 创建事件00005的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00005(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00005"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * 创建事件00006的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00006(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00006"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * 创建事件00007的配置规则
     */
    public static ModuleConfig.EventConfig createEventConfig00007(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00007"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        return eventCfg;
    }

    /**
     * Same settings as 00002 apart from post type, which is left unset here.
     */
    public static ModuleConfig.EventConfig createEventConfig00041(String moduleId) {
        ModuleConfig.EventConfig eventCfg = new ModuleConfig.EventConfig(buildEventId(moduleId, "00041"));
        eventCfg.setPostSwitch("1");
        eventCfg.setSecurity("1");
        eventCfg.setType("1");
        eventCfg.setDesensitize("");
        eventCfg.setNetType(String.valueOf(1));
        return eventCfg;
    }

    public static String buildEventId(String moduleId, String eventNum) {
        // Joins the module id and the event number with a pipe, so module "X" and event "00041"
        // give "X|00041"; nothing is validated here, so a null module id yields "null|00041".
        return moduleId + "|" + eventNum;
    }
}
