/*
 * Lets a system broadcast switch a module's events to post type "0" at runtime.
 * registerConfigReceiver installs a receiver only when the system property com.vivo.vcode.imme
 * reads "yes". Each matching broadcast then rewrites the module's cached event configs and pushes
 * the change into ConfigManager. Finally it persists the change through ConfigSpManager.
 */
package com.vivo.vcodeimpl.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;

import java.util.List;

public class ImmediateConfig {
  private static final String TAG = "_V_VCode/ConfigImmediate";

  /**
   * The holder class creates the single instance only when it is first loaded, which happens on
   * the first getInstance call.
   */
  public static class InstanceHolder {
    public static final ImmediateConfig INSTANCE = new ImmediateConfig();

    public static ImmediateConfig getInstance() {
      return INSTANCE;
    }
  }

  public static ImmediateConfig getInstance() {
    return InstanceHolder.getInstance();
  }

  private ImmediateConfig() {

   }

  public synchronized void registerConfigReceiver(final Context context) {
    // The property defaults to "no" when unset, so nothing is registered unless it is exactly
    // "yes".
    boolean canImme = "yes".equals(SystemUtil.getSystemProperties("com.vivo.vcode.imme", "no"));
    if (!canImme) {
      LogUtil.d(TAG, " configImmediate can not imme");
      return;
    }
    IntentFilter filter =
        new IntentFilter(
            "com.vivo.vcode.imme_config");
    context.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // The module id comes from the "mid" extra. If the extra is absent, null is passed to
            // getModuleConfig.
            String moduleId = intent.getStringExtra("mid");
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
              LogUtil.d(TAG, moduleId + " config is empty");
              return;
            }
            List<ModuleConfig.EventConfig> eventConfigs = config.getEventConfigs();
            if (eventConfigs == null || eventConfigs.size() == 0) {
              LogUtil.d(TAG, moduleId + " event is empty");
              return;
            }
            for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
              // getEventConfigs returns the stored EventConfig objects rather than copies, so this
              // edits the live config in place. After it, isPostTypeOne is false for every event
              // of the module.
              eventConfig.setPostType("0");
            }
            // The in-memory update comes first. Then saveConfig and syncSp write the same changed
            // config to persistent storage.
            ConfigManager.getInstance().updateConfig(config, true);
            ConfigSpManager.saveConfig(moduleId, config);
            ConfigSpManager.syncSp(context, moduleId);
          }
        },
        filter);
  }
}
