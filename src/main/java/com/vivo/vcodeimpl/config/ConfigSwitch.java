/*
 * Converts a module config between its JSON form and ModuleConfig, and answers per-module
 * questions from the config ConfigManager holds. fromJson checks the module id, copies the header
 * fields, parses the module block with FastJson and builds one EventConfig per legal event. toJson
 * writes the same keys back, so a cached config can be read again with fromCache true. The
 * threshold getters fall back to a new Module's defaults when a module has no config, and the four
 * traffic limits convert the config's megabytes into bytes.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.alert.FuseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The module config in JSON (as the rule server sends it and as it is cached) and the switches
 * and thresholds read from it.
 * <p>
 * One config: {"mid", "ver", "ctime", "ptime", "enabled", "module": {the Module fields by name},
 * "events": [{"eid", "type", "auto", "postType", "postSwitch", "synSwitch", "netType",
 * "security", "desensitize", "randomDelay", "pages": [{"pa", "oc"}], "params": [{"name", "ds"}]}]}.
 */
public final class ConfigSwitch {
    private static final String TAG = RuleUtil.genTag(ConfigSwitch.class);
    /** Largest JSON of one event's parameters that is kept. */
    public static final int MAX_PARAMS_LENGTH = 10 * 1024;
    /**
     * 1024 * 1024 as a long, so the byte limits are computed in long arithmetic.
     */
    private static final long MB = 1024L * 1024L;

    private ConfigSwitch() {
    }

    /**
     * Returns null only for a missing or illegal "mid". Any other missing field keeps a default:
     * "ver" becomes null and the two times become 0.
     */
    public static ModuleConfig fromJson(JSONObject json, boolean fromCache) {
        String moduleId = json.optString("mid");
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "config without a legal module id");
            return null;
        }
        ModuleConfig config = new ModuleConfig(moduleId);
        config.setVersion(json.optString("ver", null));
        config.setUpdateTime(json.optLong("ctime"));
        config.setVersionCode(json.optLong("ptime"));
        // The enabled flag is read only from a cached copy; a config fresh from the server keeps
        // ModuleConfig's own default.
        if (fromCache) {
            config.setEnabled(json.optBoolean("enabled"));
        }
        JSONObject module = json.optJSONObject("module");
        if (module != null) {
            ModuleConfig.Module parsed = FastJsonUtils.parseObject(module.toString(), ModuleConfig.Module.class);
            if (parsed != null) {
                // URLs are adjusted on the parsed module before it replaces the config's module.
                // When FastJson returns null, the config keeps the module it already had.
                parsed.refreshUrlsIfOversea();
                config.setModule(parsed);
            }
        }
        JSONArray events = json.optJSONArray("events");
        if (events != null) {
            List<ModuleConfig.EventConfig> list = new ArrayList<>(events.length());
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.optJSONObject(i);
                // Entries that are not objects, or whose "eid" fails the legality check, are
                // skipped, so the list can be shorter than the array.
                if (e != null && RuleUtil.isLegalEventId(e.optString("eid"))) {
                    list.add(eventFromJson(e));
                }
            }
            config.setEventConfigs(list);
        }
        return config;
    }

    private static ModuleConfig.EventConfig eventFromJson(JSONObject e) {
        // Each optional field falls back to the value the new EventConfig already holds, so a
        // missing key leaves that default in place instead of an empty string.
        ModuleConfig.EventConfig ec = new ModuleConfig.EventConfig(e.optString("eid"));
        ec.setType(e.optString("type", ec.getType()));
        ec.auto = e.optString("auto", ec.getAuto());
        ec.setPostType(e.optString("postType", ec.getPostType()));
        ec.setPostSwitch(e.optString("postSwitch", ec.getPostSwitch()));
        ec.setSynSwitch(e.optString("synSwitch", ec.getSynSwitch()));
        ec.setNetType(e.optString("netType", ec.getNetType()));
        ec.setSecurity(e.optString("security", ec.getSecurity()));
        ec.setDesensitize(e.optString("desensitize", ec.getDesensitize()));
        ec.setRandomDelay(e.optInt("randomDelay", ec.getRandomDelay()));
        JSONArray pages = e.optJSONArray("pages");
        if (pages != null) {
            List<ModuleConfig.PageConfig> list = new ArrayList<>();
            for (int i = 0; i < pages.length(); i++) {
                JSONObject p = pages.optJSONObject(i);
                // Non-object entries are skipped, and an entry without "pa" or "oc" gets an empty
                // string there.
                if (p != null) {
                    ModuleConfig.PageConfig pc = new ModuleConfig.PageConfig();
                    pc.setPageId(p.optString("pa"));
                    pc.setPageCode(p.optString("oc"));
                    list.add(pc);
                }
            }
            ec.setPageConfig(list);
        }
        JSONArray params = e.optJSONArray("params");
        if (params != null) {
            List<ModuleConfig.Param> list = new ArrayList<>();
            for (int i = 0; i < params.length(); i++) {
                JSONObject p = params.optJSONObject(i);
                if (p != null) {
                    ModuleConfig.Param param = new ModuleConfig.Param();
                    param.setName(p.optString("name"));
                    param.setDesensitize(p.optString("ds"));
                    list.add(param);
                }
            }
            ec.setParams(list);
        }
        return ec;
    }

    /**
     * Any JSON or serialization error is logged and gives null, so callers get either a whole
     * config or none.
     */
    public static JSONObject toJson(ModuleConfig config) {
        try {
            JSONObject json = new JSONObject();
            json.put("mid", config.getModuleId());
            json.put("ver", config.getVersion());
            json.put("ctime", config.getUpdateTime());
            json.put("ptime", config.getVersionCode());
            json.put("enabled", config.isEnabled());
            json.put("module", new JSONObject(FastJsonUtils.toJsonString(config.getModule())));
            JSONArray events = new JSONArray();
            List<ModuleConfig.EventConfig> list = config.getEventConfigs();
            if (list != null) {
                for (ModuleConfig.EventConfig ec : list) {
                    JSONObject e = new JSONObject();
                    e.put("eid", ec.getEventId());
                    e.put("type", ec.getType());
                    e.put("auto", ec.getAuto());
                    e.put("postType", ec.getPostType());
                    e.put("postSwitch", ec.getPostSwitch());
                    e.put("synSwitch", ec.getSynSwitch());
                    e.put("netType", ec.getNetType());
                    e.put("security", ec.getSecurity());
                    e.put("desensitize", ec.getDesensitize());
                    e.put("randomDelay", ec.getRandomDelay());
                    // Pages and params are written only when present, while "events" is always
                    // written, as an empty array when the config has none.
                    if (ec.getPageConfig() != null) {
                        JSONArray pages = new JSONArray();
                        for (ModuleConfig.PageConfig pc : ec.getPageConfig()) {
                            pages.put(new JSONObject().put("pa", pc.getPageId()).put("oc", pc.getPageCode()));
                        }
                        e.put("pages", pages);
                    }
                    if (ec.getParams() != null) {
                        JSONArray params = new JSONArray();
                        for (ModuleConfig.Param p : ec.getParams()) {
                            params.put(new JSONObject().put("name", p.getName()).put("ds", p.getDesensitize()));
                        }
                        e.put("params", params);
                    }
                    events.put(e);
                }
            }
            json.put("events", events);
            return json;
        } catch (Exception e) {
            LogUtil.e(TAG, "toJson error " + e.getMessage());
            return null;
        }
    }

    /** The SDK collects at all. */
    public static boolean isEnabled() {
        return TrackerConfigImpl.getInstance().isTrackerEnabled();
    }

    /** The SDK collects for this module: on, and the module not fused today. */
    public static boolean isEnabled(String moduleId) {
        // False when tracking is off overall or when FuseManager reports the module as fusing;
        // FuseManager is not asked when tracking is off.
        return isEnabled() && !FuseManager.getInstance().isFusing(moduleId);
    }

    public static boolean isUploadSwitchOn() {
        // Uploads follow the same switch as collection; there is no separate upload setting.
        return isEnabled();
    }

    public static boolean isOversize(JSONObject params) {
        // Measures the JSON text in characters: parameters whose text is 10241 characters long are
        // oversize, and 10240 are not. Null is never oversize.
        return params != null && params.toString().length() > MAX_PARAMS_LENGTH;
    }

    /** The event's security class sent with it ("-1" when it has no config). */
    public static String getSct(String moduleId, String eventId) {
        ModuleConfig.EventConfig ec = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        return ec == null ? "-1" : ec.getSecurity();
    }

    private static ModuleConfig.Module module(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // A module without a config yields a fresh Module, so each getter below returns that
        // class's defaults instead of failing.
        return config == null ? new ModuleConfig.Module() : config.getModule();
    }

    /**
     * Delay, trigger size, saved-count threshold and frequency are returned as stored, with no
     * unit conversion.
     */
    public static long getDelayUploadTime(String moduleId) {
        return module(moduleId).getReportDelayTime();
    }

    public static long getTriggerUploadSize(String moduleId) {
        return module(moduleId).getTriggerUpSize();
    }

    public static long getSaveNumThreshold(String moduleId) {
        return module(moduleId).getMaxSize();
    }

    public static long getFrequent(String moduleId) {
        return module(moduleId).getFrq();
    }

    /** Daily mobile-data limit in bytes (the config gives MB). */
    public static long getDataThreshold(String moduleId) {
        // For example, a mobile limit of 20 MB gives 20 * 1048576 = 20971520 bytes.
        return module(moduleId).getMobileMax() * MB;
    }

    public static long getWifiThreshold(String moduleId) {
        // The same megabyte-to-byte conversion applies to the wifi limit here and to the two file
        // limits below.
        return module(moduleId).getWifiMax() * MB;
    }

    public static long getFileDataThreshold(String moduleId) {
        return module(moduleId).getFileMobileMax() * MB;
    }

    public static long getFileWifiThreshold(String moduleId) {
        return module(moduleId).getFileWifiMax() * MB;
    }
}
