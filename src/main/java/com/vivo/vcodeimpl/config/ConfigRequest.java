/*
 * Fetches one module's configuration from the server and routes the result. On success, each
 * returned ModuleConfig is stamped with the caller's version code and stored through
 * ConfigManager. On failure, the module's retry count is raised and a status code is reported to
 * QualityManager. requestConfig only builds the callback and calls execute on the request class
 * from the request subpackage, which performs the call.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;

import java.util.List;

public class ConfigRequest {

  public static final String TAG = RuleUtil.genTag("ConfigRequest");

  public static String getTag() {
    return TAG;
  }

  /**
   * moduleInfo must be non-null. Its module id is read once into a final local so that both
   * callbacks and all log lines use the same id.
   */
  public static void requestConfig(final ModuleInfo moduleInfo) {
    LogUtil.d(TAG, "request config:" + moduleInfo.getModuleId());
    final String moduleId = moduleInfo.getModuleId();
    com.vivo.vcodeimpl.config.request.ConfigRequest request =
        new com.vivo.vcodeimpl.config.request.ConfigRequest(
            moduleId,
            new HttpCallback<List<ModuleConfig>>() {

              @Override
              public void onSuccess(List<ModuleConfig> configs) {
                LogUtil.i(TAG, moduleId + " get config success.");
                // The success path also reports to QualityManager, passing 0 as the code.
                QualityManager.getInstance().onConfigFailed(moduleId, 0);

                // A null or empty list hands a null config to saveConfig for the requesting
                // module, then returns before the loop.
                if (configs == null || configs.size() == 0) {
                  LogUtil.i(TAG, "config not update!");
                  ConfigManager.getInstance().saveConfig(moduleId, (ModuleConfig) null);
                  return;
                }
                for (ModuleConfig config : configs) {
                  if (config == null) {
                    continue;
                  }
                  // The version comes from the caller's moduleInfo, not from the response. Each
                  // entry is saved under its own module id, which is not checked against the
                  // requested one.
                  config.setVersion(moduleInfo.getVersionCode());
                  ConfigManager.getInstance().saveConfig(config.getModuleId(), config);
                }
              }

              @Override
              public void onFailure(int code, String message) {
                LogUtil.w(TAG, moduleId + " get config fail " + code + ", " + message);
                // The retry count is raised before the switch, so every failure code counts once.
                ConfigManager.getInstance().incrementRetryCount(moduleId);
                // Maps the failure code to a quality code. For example, 400 reports 2, 500 reports
                // 1, 501 reports 7, and 1 reports 5. Any other code, such as 404, falls to the
                // default and reports 6.
                switch (code) {
                  case 1:
                    QualityManager.getInstance().onConfigFailed(moduleId, 5);
                    break;
                  case 400:
                    QualityManager.getInstance().onConfigFailed(moduleId, 2);
                    break;
                  case 500:
                    QualityManager.getInstance().onConfigFailed(moduleId, 1);
                    break;
                  case 501:
                    QualityManager.getInstance().onConfigFailed(moduleId, 7);
                    break;
                  default:
                    QualityManager.getInstance().onConfigFailed(moduleId, 6);
                    break;
                }
              }
            });
    request.execute();
  }
}
