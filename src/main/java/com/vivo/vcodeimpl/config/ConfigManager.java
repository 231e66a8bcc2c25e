/*
 * Holds per-module event configuration and decides when each module should fetch fresh
 * configuration from the server. A static initializer builds the report, config and upload URLs
 * once. It uses either a fixed domestic host set or a region-chosen host set that stored prefs can
 * override, and a test-server system property can replace them all. getModuleConfig and
 * getEventConfig read through a bounded in-memory map, then ConfigSpManager storage, then SDK
 * defaults. requestConfig and initConfig pass the shouldRequestConfig gates, then either sync at
 * once or post a randomly delayed ConfigRefreshTask. saveConfig resets the retry count, stamps the
 * refresh time and caches and persists a received config.
 */
package com.vivo.vcodeimpl.config;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.constant.Defaults;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.SchedulerHelper;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.log.Logger;
import com.vivo.vcodeimpl.util.JsonUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件配置
 */
public class ConfigManager {
    public static final String TAG = RuleUtil.genTag("ConfigManager");

    /**
     * Retry back-off table in minutes, indexed by retry count. getIntervalMillis clamps the index
     * to the last entry, so from a count of 7 upward the wait stays at 360 minutes.
     */
    public static final int[] INTERVALS_MINUTES = new int[]{3, 5, 10, 30, 60, 2 * 60, 4 * 60, 6 * 60};

    /**
     * These URLs are static and mutable. initUrls fills them from the static initializer and
     * rebuilds them whenever it is called again.
     */
    public static String reportPdUrl;
    public static String reportPrUrl;
    public static String reportOdUrl;
    public static String reportOrUrl;
    public static String configUrl;
    public static String fnkConfigUrl;
    public static String allFnkUrl;
    public static String uploadUrl;

    public static String getReportPdUrl() {
        return reportPdUrl;
    }

    public static String getReportPrUrl() {
        return reportPrUrl;
    }

    public static String getReportOdUrl() {
        return reportOdUrl;
    }

    public static String getReportOrUrl() {
        return reportOrUrl;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static String getFnkConfigUrl() {
        return fnkConfigUrl;
    }

    public static String getAllFnkUrl() {
        return allFnkUrl;
    }

    /**
     * 获取文件上传的url
     */
    public static String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * 模块配置的缓存, 避免重复查询
     */
    public Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap<>();

    /**
     * Last access time per key of moduleConfigs, written together with it in cacheConfig, so the
     * least recently cached entry can be evicted once the map holds more than 30 configs.
     */
    public Map<String, Long> configAccessTimes = new ConcurrentHashMap<>();
    /**
     * Like the report-time maps below, this is a lazy in-memory copy of a timestamp kept by
     * ConfigSpManager. Each getter fills its entry from storage on first read, and each setter
     * writes both storage and map, so the two agree within this process.
     */
    public Map<String, Long> configUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Keyed by resolveModuleKey rather than the raw module id, so modules that resolve to the same
     * key share one sync throttle window.
     */
    public Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Drives the back-off in shouldRequestConfig. incrementRetryCount raises it and saveConfig
     * resets it to 0.
     */
    public Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    public Map<String, Long> pdReportTimes = new ConcurrentHashMap<>();
    public Map<String, Long> singleTimes = new ConcurrentHashMap<>();
    public Map<String, Long> prReportTimes = new ConcurrentHashMap<>();
    public Map<String, Long> odReportTimes = new ConcurrentHashMap<>();
    /**
     * Holds at most one delayed refresh task per module id. dispatchRequest will not post a second
     * while an entry exists, and syncFromServer removes the entry when it runs.
     */
    public static final Map<String, ConfigRefreshTask> pendingRequests =
            new ConcurrentHashMap<>();
    /**
     * Cache for isMemoryAvailable. Starting at 0 makes the first call take a real measurement.
     */
    public long lastMemoryCheck = 0;
    public boolean memoryAvailable = true;
    /**
     * Posts delayed refresh tasks on the scheduler looper. dispatchRequest swaps in a rebuilt
     * handler when that looper's thread is dead.
     */
    public Handler handler = new Handler(SchedulerHelper.getInstance().getLooper());

    /**
     * Only InstanceHolder creates the single instance.
     */
    private ConfigManager() {
    }

    static {
        // Runs once when the class is loaded. In the oversea branch initUrls reads the context
        // from TrackerConfigImpl, so that context must be available before this class is first
        // used.
        initUrls();
    }

    public static void initUrls() {
        String UrlPdHost;
        String UrlPrHost;
        String UrlOdHost;
        String UrlOrHost;
        String UrlApiHost;
        String UrlFnkHost;
        String UrlUploadHost;

        // Domestic builds use fixed hosts and never consult the stored host prefs.
        boolean isOversea = SystemUtil.isOversea();
        if (!isOversea) {
            UrlPdHost = "od.domestic.example";
            UrlPrHost = "or.domestic.example";
            UrlOdHost = "od.domestic.example";
            UrlOrHost = "or.domestic.example";
            UrlApiHost = "api.domestic.example";
            UrlFnkHost = "api.domestic.example";
            UrlUploadHost = "api.domestic.example";

        } else {
            String region = SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            String defaultPrHost;
            String defaultPdHost;
            String defaultOrHost;
            String defaultOdHost;
            String defaultApiHost;
            String defaultFnkHost;
            // The country code picks default hosts. Each case sets a report host pair and an api
            // host, and the fnk default always equals the api default. For example, "FR" falls
            // through to the shared European group, and any code not listed falls to the default
            // group.
            switch (region) {
                case "CL":
                    defaultPrHost = "cl-or.global.example";
                    defaultPdHost = "cl-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "cl-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "CO":
                    defaultPrHost = "co-or.global.example";
                    defaultPdHost = "co-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "co-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "AT":
                case "BA":
                case "BE":
                case "BG":
                case "CY":
                case "CZ":
                case "DE":
                case "DK":
                case "EE":
                case "ES":
                case "FI":
                case "FR":
                case "GR":
                case "HR":
                case "HU":
                case "IE":
                case "IT":
                case "LT":
                case "LU":
                case "LV":
                case "MT":
                case "NL":
                case "PL":
                case "PT":
                case "RO":
                case "SE":
                case "SI":
                case "SK":
                case "EEA":
                case "AL":
                case "CH":
                case "IS":
                case "LI":
                case "MK":
                case "NO":
                case "MC":
                case "ME":
                case "AD":
                case "RS":
                    defaultPrHost = "eu-or.global.example";
                    defaultPdHost = "eu-od.global.example";
                    defaultOrHost = defaultPrHost;
                    defaultOdHost = defaultPdHost;
                    defaultApiHost = "eu-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "KZ":
                    defaultPrHost = "kz-or.global.example";
                    defaultPdHost = "kz-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "kz-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "MA":
                    defaultPrHost = "de-or.global.example";
                    defaultPdHost = "de-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "de-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "IN":
                    defaultPrHost = "in-or.global.example";
                    defaultPdHost = "in-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "in-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "RU":
                    defaultPrHost = "ru-or.global.example";
                    defaultPdHost = "ru-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "ru-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "TR":
                    defaultPrHost = "tr-or.global.example";
                    defaultPdHost = "tr-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "tr-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "UK":
                    defaultPrHost = "uk-or.global.example";
                    defaultPdHost = "uk-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "uk-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                case "AU":
                    defaultPrHost = "au-or.global.example";
                    defaultPdHost = "au-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "au-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
                default:
                    defaultPrHost = "asia-or.global.example";
                    defaultPdHost = "asia-od.global.example";
                    defaultOdHost = defaultPdHost;
                    defaultOrHost = defaultPrHost;
                    defaultApiHost = "asia-api.global.example";
                    defaultFnkHost = defaultApiHost;
                    break;
            }

            // Stored prefs override each default. A stored value is used as a host only, because
            // the scheme and path are added below. The upload host defaults to the api host.
            UrlPdHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_trace_delay_key", defaultPdHost,
                    "com.vivo.vcodeimpl");
            UrlPrHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_trace_imd_key", defaultPrHost,
                    "com.vivo.vcodeimpl");
            UrlOdHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_single_delay_key", defaultOdHost,
                    "com.vivo.vcodeimpl");
            UrlOrHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_single_imd_key", defaultOrHost,
                    "com.vivo.vcodeimpl");
            UrlApiHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_config_key", defaultApiHost,
                    "com.vivo.vcodeimpl");
            UrlFnkHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_config_key", defaultFnkHost,
                    "com.vivo.vcodeimpl");
            UrlUploadHost = ConfigPrefs.getInstance().getString("com.vivo.vcode_file_key", defaultApiHost,
                    "com.vivo.vcodeimpl");
        }

        reportPdUrl = StringUtil.concat("https://", UrlPdHost, "/api/v1/data/reportpd");
        reportPrUrl = StringUtil.concat("https://", UrlPrHost, "/api/v1/data/reportpr");
        reportOdUrl = StringUtil.concat("https://", UrlOdHost, "/api/v1/data/reportod");
        reportOrUrl = StringUtil.concat("https://", UrlOrHost, "/api/v1/data/reportor");
        configUrl = StringUtil.concat("https://", UrlApiHost, "/api/v1/rule/get.do");
        allFnkUrl = StringUtil.concat("https://", UrlFnkHost, "/api/v1/rule/getAllFNK.do");
        // Oversea builds reuse configUrl for fnk config, while domestic builds use a separate
        // fixed host.
        fnkConfigUrl = SystemUtil.isOversea() ? configUrl : StringUtil.concat("https://", "api-fnk.domestic.example", "/api/v1/rule/get.do");
        uploadUrl = StringUtil.concat("https://", UrlUploadHost, "/api/v1/file/upload");
        // Test switch beside the persist.vcode.test props: one base URL (e.g. a loopback
        // stand-in, http://127.0.0.1:port) serves every path above.
        String testServer = SystemUtil.getSystemProperties(TestUtil.PROP_VCODE_TEST_SERVER, "");
        // A non-empty property replaces every URL. Its value is used verbatim as the prefix, so it
        // must carry its own scheme, and fnkConfigUrl becomes the same as configUrl.
        if (!TextUtils.isEmpty(testServer)) {
            reportPdUrl = StringUtil.concat(testServer, "/api/v1/data/reportpd");
            reportPrUrl = StringUtil.concat(testServer, "/api/v1/data/reportpr");
            reportOdUrl = StringUtil.concat(testServer, "/api/v1/data/reportod");
            reportOrUrl = StringUtil.concat(testServer, "/api/v1/data/reportor");
            configUrl = StringUtil.concat(testServer, "/api/v1/rule/get.do");
            fnkConfigUrl = configUrl;
            allFnkUrl = StringUtil.concat(testServer, "/api/v1/rule/getAllFNK.do");
            uploadUrl = StringUtil.concat(testServer, "/api/v1/file/upload");
        }
    }

    /**
     * Static accessor for the tag, used by the anonymous runnable inside ConfigRefreshTask.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * 获取模块获取配置等操作时内部使用的模块Key。</p>
     *
     * AIE主进程下，类型1~3的模块返回其id前缀，类型4、5返回原模块id，其余返回unknown；
     * 其他进程下，返回当前模块id
     *
     * @param moduleId 当前主进程或其他进程下的模块id
     * @return moduleKey，模块id前缀或当前模块id
     */
    private String resolveModuleKey(String moduleId) {
        // Outside the AIE main process every module keeps its own key.
        if(!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())){
            return moduleId;
        }
        // Types 1 to 3 collapse to their id prefix, so a whole group shares one lastSyncTimes
        // entry. Any type other than 1 to 5 maps to "unknown", so all such modules share one entry
        // as well.
        int type = ModuleIdManager.getModuleType(moduleId);
        switch (type){
            case 1:
            case 2:
            case 3:
                return ModuleIdManager.getIdPrefix(moduleId, type);
            case 4:
            case 5:
                return moduleId;
        }
        return "unknown";
    }

    /**
     * Takes the sync interval in hours from the in-memory config only, falling back to the
     * default, and adds 0 to 59 whole minutes of jitter. For example, 24 hours with a draw of 15
     * gives 86,400,000 + 900,000 = 87,300,000 ms.
     */
    private long getConfigIntervalMs(String moduleId) {
        ModuleConfig config = moduleConfigs.get(moduleId);
        int configIntervalHours;
        if (config != null) {
            configIntervalHours = config.getModule().getSyncConfigInterval();
        } else {
            configIntervalHours = Defaults.DEFAULT_INTERVAL_HOURS;
        }
        Random r = new Random();
        long timeMinute = r.nextInt(60) * 60 * 1000L;
        return configIntervalHours * 60 * 60 * 1000L + timeMinute;
    }

    /**
     * 通过低频检测防止频繁获取内存可用情况，未获取到可用空间时默认可用。
     * @return true 内存可用
     */
    public boolean isMemoryAvailable(){
        long currentTime = System.currentTimeMillis();
        // Measures at most once an hour. Math.abs also triggers a new measurement after the clock
        // moves back by more than an hour.
        if(Math.abs(currentTime-lastMemoryCheck) > 1000 * 60 * 60){
            long availableMemorySize = SystemUtil.getAvailableMemorySize();
            // A reading of 0 returns true without touching lastMemoryCheck or memoryAvailable, so
            // the next call measures again.
            if(availableMemorySize==0){
                //未获取内存默认可用
               return true;
            }
            lastMemoryCheck = currentTime;
            // The threshold is 100 * 1024 * 1024 = 104,857,600. Only a size strictly above it
            // counts as available.
            if(availableMemorySize > 100 * 1024 * 1024){
                memoryAvailable = true;
            }else {
                memoryAvailable = false;
            }
        }
        return memoryAvailable;
    }

    public boolean hasUpdateTime(String moduleId) {
        // True only once a positive update time exists in memory or storage, meaning the config
        // has been refreshed at least once.
        return getConfigUpdateTime(moduleId) > 0 ? true : false;
    }

    private int getRetryCount(String moduleId) {
        // A module with no recorded retries counts as 0.
        return JsonUtil2.getOrDefault(retryCounts, moduleId, 0);
    }

    /**
     * Returns one config per member of a group id. Each comes from memory, then storage, then a
     * default with a null version. Types 4 and 0, or an empty or missing group, give null. Every
     * returned config is re-cached, which can evict other modules once more than 30 are held.
     */
    public List<ModuleConfig> getModuleConfigs(String moduleId) {
        int type = ModuleIdManager.getModuleType(moduleId);
        if (type == 4 || type == 0) {
            return null;
        }
        List<String> modules = ModuleIdManager.getGroupMembers(moduleId);
        if (modules == null || modules.size() == 0) {
            return null;
        }
        List<ModuleConfig> res = new ArrayList<>();
        for (String id : modules) {
            if (id == null) {
                continue;
            }
            ModuleConfig config = moduleConfigs.get(id);
            if (config == null) {
                config = ConfigSpManager.loadConfig(id);
            }
            if (config == null) {
                config = new ModuleConfig(id);
                config.setVersion(null);
                config.setEventConfigs(SdkSelfEventConfigs.getDefaultEventConfigs(id));
            }
            cacheConfig(config);
            res.add(config);
        }
        return  res;
    }

    /**
     * The storage value is cached even when it is 0, so storage is read at most once per module
     * until markConfigRefreshed overwrites the entry.
     */
    public long getConfigUpdateTime(String moduleId) {
        long configUpdateTime;
        if (configUpdateTimes.containsKey(moduleId)) {
            configUpdateTime = configUpdateTimes.get(moduleId);
        } else {
            configUpdateTime = ConfigSpManager.getUpdateTime(moduleId);
            configUpdateTimes.put(moduleId, configUpdateTime);
        }
        return configUpdateTime;
    }

    public long getPdReportTime(String moduleId) {
        long PTime;
        if (pdReportTimes.containsKey(moduleId)) {
            PTime = pdReportTimes.get(moduleId);
        } else {
            PTime = ConfigSpManager.getPTime(moduleId);
            pdReportTimes.put(moduleId, PTime);
        }
        return PTime;
    }

    /**
     * Writes the same stored key that getPrReportTime reads, then mirrors the value in memory.
     */
    public void markPrReported(String moduleId) {
        long now = System.currentTimeMillis();
        ConfigSpManager.setUpdatePTime(moduleId, now);
        prReportTimes.put(moduleId, now);
    }

    /**
     * Writes the same stored key that getOdReportTime reads, then mirrors the value in memory.
     */
    public void markOdReported(String moduleId) {
        long now = System.currentTimeMillis();
        ConfigSpManager.setUpdateCTime(moduleId, now);
        odReportTimes.put(moduleId, now);
    }

    public long getPrReportTime(String moduleId) {
        long prTime;
        if (prReportTimes.containsKey(moduleId)) {
            prTime = prReportTimes.get(moduleId);
        } else {
            prTime = ConfigSpManager.getUpdatePTime(moduleId);
            prReportTimes.put(moduleId, prTime);
        }
        return prTime;
    }

    public long getOdReportTime(String moduleId) {
        long odTime;
        if (odReportTimes.containsKey(moduleId)) {
            odTime = odReportTimes.get(moduleId);
        } else {
            odTime = ConfigSpManager.getUpdateCTime(moduleId);
            odReportTimes.put(moduleId, odTime);
        }
        return odTime;
    }

    /**
     * Compared with the config's update time in shouldRequestConfig.
     */
    public long getSingleTime(String moduleId) {
        long CTime;
        if (singleTimes.containsKey(moduleId)) {
            CTime = singleTimes.get(moduleId);
        } else {
            CTime = ConfigSpManager.getCTime(moduleId);
            singleTimes.put(moduleId, CTime);
        }
        return CTime;
    }

    /**
     * The in-memory time becomes now, and the stored update time is set to the current time too,
     * so a new process reads it.
     */
    public void markConfigRefreshed(String moduleId) {
        // Called from saveConfig. After it runs, hasUpdateTime returns true, and
        // shouldRequestConfig measures its interval from this moment.
        long now = System.currentTimeMillis();
        LogUtil.d(TAG, "refreshTime:" + now);
        configUpdateTimes.put(moduleId, now);
        ConfigSpManager.markUpdateTime(moduleId);
    }

    /**
     * Lists the module ids of the configs currently in memory, skipping empty ids.
     */
    public List<String> getConfigNames() {
        List<String> list = null;
        if (moduleConfigs.size() != 0) {
            list = new ArrayList<>(moduleConfigs.size());
            for (String key : moduleConfigs.keySet()) {
                ModuleConfig config = moduleConfigs.get(key);
                if (config == null) {
                    continue;
                }
                String name = config.getModuleId();
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                }
            }
        }
        // Returns null rather than an empty list, also when every cached config had an empty id.
        if (list != null && list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * Ignores the default module id, and ignores modules that have neither cached module info nor
     * an id prefix. Otherwise it caches the config.
     */
    public void updateConfig(@NonNull ModuleConfig config, boolean isFromCache) {
        String moduleId = config.getModuleId();
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            return;
        }

        LogUtil.i(TAG, "updateConfig " + moduleId);
        int type = ModuleIdManager.getModuleType(moduleId);
        ModuleInfo mi = ModuleIdManager.getCachedModuleInfo(moduleId);
        String moduleIdPrefix = ModuleIdManager.getIdPrefix(moduleId, type);
        if (mi == null && TextUtils.isEmpty(moduleIdPrefix)) {
            return;
        }

        cacheConfig(config);
        // 类型4、5的模块根据开关状态设置省电状态
        if (type == 4
                || type == 5) {
            // Only the string "0" turns power saving on. Any other value, including null, turns it
            // off.
            boolean isPowerSaveMode = "0".equals(config.getModule().getPowerSavingOff());
            EventDispatcher.getInstance().setPowerSaving(isPowerSaveMode);
        }
    }

    /**
     * The first call for a module stores 1.
     */
    public void incrementRetryCount(String moduleId) {
        retryCounts.put(moduleId, JsonUtil2.getOrDefault(retryCounts, moduleId, 0) + 1);
    }

    /**
     * Applies the gates in order: the switch, the retry back-off, config presence, version and
     * interval, broken version data, and finally unchanged version data with recent reports. For
     * example, a retry count of 2 means 10 minutes, so spiltTime must exceed 600,000 ms. A key
     * that has never synced measures from 0 and passes.
     */
    private boolean shouldRequestConfig(ModuleInfo moduleInfo) {
        if (!ConfigSwitch.isEnabled(moduleInfo.getModuleId())) {
            return false;
        }

        String moduleId = moduleInfo.getModuleId();
        long currentTime = System.currentTimeMillis();
        Long lastSyncTime = lastSyncTimes.get(resolveModuleKey(moduleId));
        long spiltTime = Math.abs(currentTime - (lastSyncTime == null ? 0 : lastSyncTime));
        int currentRetryCount = getRetryCount(moduleId);
        long tc = getIntervalMillis(currentRetryCount);
        StringBuffer logTemp = new StringBuffer(moduleInfo.getModuleId());
        logTemp.append(" check config ").append(" spilt time:").append(spiltTime).append("; retry time:")
                .append(tc).append(";");

        if (spiltTime <= tc) {
            Logger.d(TAG, logTemp.toString() + " return false");
            return false;
        }

        // getModuleConfig returns null only when no module info is cached. Otherwise it loads or
        // builds a default.
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            logTemp.append("module config id null! do not request!").append(";");
            Logger.d(TAG, logTemp.toString() + " return false");
            return false;
        }
        long lastRefreshTime = getConfigUpdateTime(moduleId);
        long spTime = Math.abs(currentTime - lastRefreshTime);
        long configInterval = getConfigIntervalMs(moduleId);
        logTemp.append("lastRefreshTime:").append(lastRefreshTime).append("; configInterval:").append(configInterval)
                .append("; spTime:").append(spTime);
        logTemp.append("; versioncode:").append(moduleInfo.getVersionCode()).append("; modulever:")
                .append(config.getVersion());
        // 版本相同且时间差未超过配置拉取间隔，不更新
        if (TextUtils.equals(moduleInfo.getVersionCode(), config.getVersion()) && spTime <= configInterval) {
            Logger.d(TAG, logTemp.toString() + " return false");
            return false;
        }

        // 异常版本逻辑跳过
        if (0 == config.getUpdateTime() || 0 == config.getVersionCode()) {
            Logger.d(TAG, logTemp.toString() + " return true");
            return true;
        }

        // 配置版本信息不变，且上报数据距离当前不足一个配置周期，则不重复请求。
        if (config.getUpdateTime() == getSingleTime(moduleId)
                && config.getVersionCode() == getPdReportTime(moduleId)
                && Math.abs(getOdReportTime(moduleId) - System.currentTimeMillis()) < configInterval
                && Math.abs(getPrReportTime(moduleId) - System.currentTimeMillis()) < configInterval) {
            Logger.d(TAG, logTemp.toString() + " CT/PT return false");
            return false;
        }
        Logger.d(TAG, logTemp.toString() + " return true");
        return true;
    }

    /**
     * 根据重试次数获取重新请求config的间隔，超出时取最后一项
     *
     * @param retryCount 重试次数
     * @return 本次的时间差
     */
    public long getIntervalMillis(int retryCount) {
        // Example: retry 3 gives 30 minutes, which is 1,800,000 ms. Retry 20 clamps to 360
        // minutes, which is 21,600,000 ms. A negative count throws inside the try and also falls
        // back to the last entry.
        int tm = 0;
        int idx = retryCount;
        try {
            if (idx >= INTERVALS_MINUTES.length) {
                idx = INTERVALS_MINUTES.length - 1;
            }

            tm = INTERVALS_MINUTES[idx];
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(TAG, "index is " + idx, e);
            tm = INTERVALS_MINUTES[INTERVALS_MINUTES.length - 1];
        }

        return tm * 60000L;
    }

    /**
     * Does nothing when the module already has an in-memory config. If it has never been refreshed
     * (update time 0), it requests immediately. The default module id gets a delayed request.
     * Otherwise the stored config is applied first and a delayed refresh follows; if nothing is
     * stored, it requests immediately.
     */
    public void initConfig(ModuleInfo moduleInfo) {
        if (moduleConfigs.containsKey(moduleInfo.getModuleId())) {
            return;
        }

        String moduleId = moduleInfo.getModuleId();
        long updateTime = getConfigUpdateTime(moduleId);
        LogUtil.d(TAG, "initConfig:" + "  updateTime= " + updateTime);
        if (updateTime == 0) {
            requestConfig(moduleInfo, true, 2);
        } else {
            if (ModuleIdManager.isDefaultModuleId(moduleId)) {
                requestConfig(moduleInfo, false, 3);
            } else {
                ModuleConfig moduleConfig = ConfigSpManager.loadConfig(moduleId);
                if (moduleConfig == null) {
                    requestConfig(moduleInfo, true, 4);
                } else {
                    updateConfig(moduleConfig, true);
                    requestConfig(moduleInfo, false, 4);
                }
            }
        }
    }

    /**
     * Writes storage first, then the in-memory copy read by getSingleTime.
     */
    public void setSingleTime(String moduleId, long singleTime) {
        ConfigSpManager.setCTime(moduleId, singleTime);
        singleTimes.put(moduleId, singleTime);
    }

    /**
     * The new entry is stored with a fresh access time before the size check. If the map then
     * holds more than 30 entries, the access times are sorted ascending and only the first, the
     * earliest, is removed, bringing the size back to 30.
     */
    public void cacheConfig(ModuleConfig config) {
        if (config == null) {
            return;
        }

        moduleConfigs.put(config.getModuleId(), config);
        configAccessTimes.put(config.getModuleId(), System.currentTimeMillis());
        // 删除访问时间最早的
        if (moduleConfigs.size() > 30) {
            List<Map.Entry<String, Long>> list = new ArrayList<>(configAccessTimes.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> left, Map.Entry<String, Long> right) {
                    return left.getValue().compareTo(right.getValue());
                }
            });

            String moduleIdNeedRemoved = list.get(0).getKey();
            moduleConfigs.remove(moduleIdNeedRemoved);
            configAccessTimes.remove(moduleIdNeedRemoved);
        }
    }

    /**
     * 依次从内存缓存、本地存储获取配置，都没有时使用默认配置
     */
    public ModuleConfig getModuleConfig(String moduleId) {
        // Without cached module info there is no storage or default fallback, and null is
        // returned.
        ModuleInfo moduleInfo = ModuleIdManager.getCachedModuleInfo(moduleId);
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.w(TAG, moduleId + " get the moduleInfo == null");
            } else {
                LogUtil.w(TAG, "moduleInfo == null");
            }

            return null;
        }
        ModuleConfig config = moduleConfigs.get(moduleId);
        if (config == null) {
            config = ConfigSpManager.loadConfig(moduleId);
        }

        // 没有则设置默认配置
        if (config == null) {
            config = new ModuleConfig(moduleId);
            // The default takes the module's own version code, so in shouldRequestConfig the
            // versions match and only the interval decides.
            config.setVersion(moduleInfo.getVersionCode());
            config.setEventConfigs(SdkSelfEventConfigs.getDefaultEventConfigs(moduleId));
        }

        // 缓存起来
        cacheConfig(config);

        return config;
    }

    /**
     * Null when getModuleConfig gives null, meaning the module info is not cached.
     */
    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig config = getModuleConfig(moduleId);
        if (config != null) {
            return config.getEvent(eventId);
        }

        return null;
    }

    /**
     * Synchronized, so gate checks and dispatches from different threads do not interleave.
     * Illegal ids are rejected, and this path always passes force as false.
     */
    public synchronized void requestConfig(ModuleInfo moduleInfo, boolean requestImmediately, int invokeType) {
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            //非法的模块id不请求
            Logger.d(TAG, "moduleId is not legal");
            return;
        }
        if (!shouldRequestConfig(moduleInfo)) {
            return;
        }
        dispatchRequest(moduleInfo, requestImmediately, false);
    }

    /**
     * The immediate path runs syncFromServer on the caller's thread, with force as its flag; true
     * skips the second gate check. The delayed path posts at most one task per module, after a
     * random 0 to 599,999 ms, or a fixed 10 s in inner test mode.
     */
    public void dispatchRequest(ModuleInfo moduleInfo, boolean requestImmediately, boolean force) {

        if (requestImmediately) {
            Logger.i(TAG, moduleInfo.getModuleId() + " request immediately");
            syncFromServer(moduleInfo, force);
        } else {
            if (pendingRequests.containsKey(moduleInfo.getModuleId())) {
                Logger.i(TAG, moduleInfo.getModuleId() + " requesting");
                return;
            }
            final ConfigRefreshTask delayRunnable = new ConfigRefreshTask(moduleInfo,
                    force);
            // The handler must be rebuilt before posting, or the task would go to a dead thread
            // and never run.
            if (SchedulerHelper.getInstance().isThreadDead(handler)) {
                handler = SchedulerHelper.getInstance().rebuildHandler(handler);
            }
            long delay;
            if (TestUtil.isInnerTestMode()) {
                delay = 10000;
            } else {
                delay = new Random().nextInt(600000);
            }
            Logger.i(TAG, moduleInfo.getModuleId() + " request delay:" + delay);
            handler.postDelayed(delayRunnable, delay);
            pendingRequests.put(moduleInfo.getModuleId(), delayRunnable);
        }
    }

    /**
     * The pending entry is removed first, so a later dispatch can schedule again even if this call
     * returns early. The gates are checked again unless the flag is set, because the delay may
     * have changed the state.
     */
    private void syncFromServer(ModuleInfo moduleInfo, boolean requestImmediately) {

        pendingRequests.remove(moduleInfo.getModuleId());

        long currentTime = System.currentTimeMillis();
        Logger.d(TAG, "sync from server !!!! " + moduleInfo.getModuleId() + " time = " + currentTime);
        if (!requestImmediately && ! shouldRequestConfig(moduleInfo)) {
            Logger.i(TAG, moduleInfo.getModuleId() + "can not request config");
            return;
        }

        // Stopping here leaves lastSyncTimes unchanged, so the back-off window does not restart.
        if (!EventDispatcher.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "config break by screen off");
            return;
        }
        // The sync time is stamped before the request, so the retry interval counts from this
        // attempt.
        lastSyncTimes.put(resolveModuleKey(moduleInfo.getModuleId()), currentTime);

        ConfigRequest.requestConfig(moduleInfo);

    }

    /**
     * Writes storage first, then the in-memory copy read by getPdReportTime.
     */
    public void setPdReportTime(String moduleId, long pdReportTime) {
        ConfigSpManager.setPTime(moduleId, pdReportTime);
        pdReportTimes.put(moduleId, pdReportTime);
    }

    /**
     * Runs on the handler's looper, where it only submits the sync to VCodeThreadPool, so the sync
     * itself runs off the scheduler thread.
     */
    public static class ConfigRefreshTask implements Runnable {
        public ModuleInfo moduleInfo;
        public boolean requestImmediately;

        private ConfigRefreshTask(ModuleInfo moduleInfo, boolean requestImmediately) {
            this.moduleInfo = moduleInfo;
            this.requestImmediately = requestImmediately;
        }

        @Override
        public void run() {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(ConfigManager.getTag(), "update config DelayRunnable running:" +
                            moduleInfo.getModuleId());
                    getInstance().syncFromServer(moduleInfo, requestImmediately);
                }
            });
        }
    }

    /**
     * Holder-class singleton. The JVM creates the instance once, when getInstance first touches
     * this class.
     */
    public static class InstanceHolder {
        public static final ConfigManager instance = new ConfigManager();

        public static ConfigManager getInstance() {
            return instance;
        }
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The retry count is reset and the refresh time stamped even when config is null, so a null
     * result still postpones the next fetch by a full config interval. A non-null config is cached
     * through updateConfig and then persisted.
     */
    public void saveConfig(@NonNull String moduleId, @Nullable ModuleConfig config) {
        retryCounts.put(moduleId, 0);
        markConfigRefreshed(moduleId);
        if (config != null) {
            updateConfig(config, false);
            ConfigSpManager.saveConfig(moduleId, config);
        }
    }
}
