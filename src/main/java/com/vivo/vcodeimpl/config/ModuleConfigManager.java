/*
 * Answers IModuleConfig queries from the configs held by ConfigManager: the list of permitted
 * apps, whether a module's config has an update time, and which event ids a module has configured.
 * The constructor publishes the new object as sInstance. As a result, getInstance returns null
 * until an instance is created, and the most recent instance after that.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块配置信息维护
 */
@Keep
public class ModuleConfigManager implements IModuleConfig {
  public static final String TAG = RuleUtil.genTag("ModuleConfigManager");
  public static ModuleConfigManager sInstance;

  public ModuleConfigManager() {
    sInstance = this;
  }

  public static ModuleConfigManager getInstance() {
    return sInstance;
  }

  @Override
  public List<String> getPermittedApps() {
    return ConfigManager.getInstance().getConfigNames();
  }

  @Override
  public boolean hasUpdatedConfigOrIllegal(String moduleId) {
    int moduleType = ModuleIdManager.getModuleType(moduleId);
    // Type 0 from ModuleIdManager marks an illegal id. It returns true, the same answer as an
    // updated config.
    if (moduleType == 0) {
      LogUtil.e(TAG, "hasUpdatedConfigOrIllegal module illegal! " + moduleId);
      return true;
    }
    return ConfigManager.getInstance().hasUpdateTime(moduleId);
  }

  /**
   * 返回模块已配置的事件 id，无配置或无事件时返回 null
   */
  @Override
  public ArrayList<String> getPermittedEventIds(String moduleId) {
    ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
    LogUtil.i(TAG, "getPermittedEventIds moduleConfig = " + moduleConfig);
    if (moduleConfig == null) {
      LogUtil.i(TAG, "getPermittedEventIds moduleConfig is null");
      return null;
    }
    final List<ModuleConfig.EventConfig> eventConfigs = moduleConfig.getEventConfigs();
    if (eventConfigs == null || eventConfigs.size() == 0) {
      LogUtil.i(TAG, "getPermittedEventIds eventConfigs is empty");
      return null;
    }
    // The ids keep the order of getEventConfigs, which follows map iteration. Null entries are
    // skipped, but a null event id inside a non-null config would still be added.
    final ArrayList<String> eventL = new ArrayList<>(eventConfigs.size());
    for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
      if (eventConfig == null) {
        continue;
      }
      eventL.add(eventConfig.getEventId());
    }
    return eventL;
  }
}
