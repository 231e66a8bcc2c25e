/*
 * Turns the server's config reply into ModuleConfig objects, merging them with stored configs when
 * only one part of a module changed. Each item in "data" carries two flags, pstatus for the module
 * part and cstatus for the event part. Items with neither flag set to "1" are skipped. parse
 * returns the resulting list to the HTTP layer.
 */
package com.vivo.vcodeimpl.config.request;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseParser implements ResponseParser {

    public static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);

    public String moduleId;

    public ConfigResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public Object parse(@NonNull JSONObject jsonObject) {
        return parseModuleConfigs(jsonObject);
    }

    /**
     * 配置解析
     */
    public List<ModuleConfig> parseModuleConfigs(@NonNull JSONObject jsonObject) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "config response = " + jsonObject.toString());
        }
        // A missing or empty data array is reported to QualityManager with 3 and yields null,
        // while a reply whose items are all unchanged yields an empty list.
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray == null || dataArray.length() == 0) {
            // 配置解析失败
            QualityManager.getInstance().onConfigFailed(moduleId, 3);
            return null;
        }
        // 解析数据
        List<ModuleConfig> list = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject optJSONObject = dataArray.optJSONObject(i);
            if (optJSONObject == null) {
                continue;
            }
            // 是否需要更新的标志，"1"表示需要更新
            String category = optJSONObject.optString("pstatus");
            String event = optJSONObject.optString("cstatus");

            // Only the exact string "1" counts as changed; optString gives "" for a missing flag,
            // which means unchanged.
            boolean moduleConfigChanged = "1".equals(category);
            boolean eventConfigChanged = "1".equals(event);
            if (moduleConfigChanged || eventConfigChanged) {
                // Items that ConfigSwitch cannot turn into a config are dropped.
                ModuleConfig config = ConfigSwitch.fromJson(optJSONObject, false);
                if (config == null) {
                    continue;
                }
                if (moduleConfigChanged && eventConfigChanged) {
                    list.add(config);
                } else {
                    // 获取上次的Config
                    ModuleConfig storedConfig = ConfigManager.getInstance()
                            .getModuleConfig(config.getModuleId());
                    // With no stored config to merge into, the partial reply is used as it is.
                    if (storedConfig == null) {
                        list.add(config);
                    } else {
                        // 部分更新
                        if (moduleConfigChanged) {
                            // 更新模块，event保存
                            LogUtil.d(TAG, "update module config " + storedConfig.getModuleId());
                            // Module part is new: keep the stored event configs, and mark the
                            // config enabled only when there were none stored.
                            config.setEventConfigs(storedConfig.getEventConfigs());
                            config.setEnabled(storedConfig.getEventConfigs() == null);
                        } else {
                            // 更新事件，模块保持
                            LogUtil.d(TAG, "update events config " + storedConfig.getModuleId());
                            // Event part is new: keep the stored module part.
                            config.setModule(storedConfig.getModule());
                        }
                        list.add(config);
                    }
                }
            }
        }
        return list;
    }
}
