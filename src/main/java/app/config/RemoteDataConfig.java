/*
 * Holds one app's reporting settings on top of PreferenceCache: fields marked PrefField are loaded
 * by readAll in the constructor, and the getters answer the upload pipeline's questions about
 * which URL to use, when to refresh config, and whether to merge, sample, throttle or hold
 * uploads. Raw stored values are clamped when read, not when set, and fillReportParams records the
 * raw values that fall outside those ranges. Several getters resolve in layers. After a server
 * update has stamped lastUpdateTime, the local fields win. Before that, the per-app BaseConfig
 * from setAppIdConfig or the remote BaseConfig is used, then the UrlManager defaults. Setters
 * return this for chaining, and the event and forbidden-parameter strings are re-parsed whenever
 * they are set.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.config2.DeviceStateUtils;
import app.config2.DeviceUtil;
import app.sdk.stats.core.util.JsonUtils;
import app.config2.NetworkUtils2;
import app.config2.ProcessInfo;
import app.config2.SampleUtils;
import app.config2.DateUtils2;
import app.db.DebugUtil;
import app.db.PreferenceCache;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.http.RequestConfig;
import c.e.a.h.identifier.IdentifierSource;
import app.log.Logger;
import app.report.config.BaseConfig;
import app.report.config.ReportConfig;
import c.e.a.h.n.warning.EventRecorder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Data Configuration
 */
@PreferenceCache.PrefFile(name = "vivo-data-config")
public final class RemoteDataConfig extends PreferenceCache implements ConfigInitializer {
    /**
     * Stored switch returned by resolveFileName; defaults to off.
     */
    public @PrefField(key = "forbid") boolean forbid = false;
    public @PrefField(key = "imdMerge") int immediateMerge = 2; // 1 为合并，2 为不合并（默认）
    /**
     * Held in minutes despite the name; getDelayMillis converts it and replaces negatives with 3
     * minutes.
     */
    public @PrefField(key = "delay") long delayMillisConfig = 3;
    /**
     * Batch size per upload; getUpSize serves only 1..100 and returns 100 for anything else.
     */
    public @PrefField(key = "upSize") int upSize = 100;
    /**
     * MIN 1000 MAX 10000
     */
    public @PrefField(key = "maxSize") int maxSize = 3000;
    /**
     * Only 0 and 1 are served as-is by getDelayNetType; any other value is read as 1. A value of 1
     * also makes isDelayRequestLimited ignore netType.
     */
    public @PrefField(key = "delayNetType") int delayNetType = 0;
    /**
     * Trace URLs stored here are served only once lastUpdateTime is positive, and only when
     * non-empty.
     */
    public @PrefField(key = "traceImdUrl") String traceImmediateUrl = "";
    public @PrefField(key = "traceDelayUrl") String traceDelayUrl = "";
    /**
     * Written only through setRetryTimesField, which setRetryTimes calls.
     */
    public @PrefField(key = "rtyTimes") int retryTimes; // 重试次数
    public @PrefField(key = "rtyCount") int retryCount = 10; // retry count
    public @PrefField(key = "singleImdUrl") String singleImmediateUrl = "";
    public @PrefField(key = "singleDelayUrl") String singleDelayUrl = "";
    /**
     * Minutes; getRefreshMillis swaps anything under 60 for REFRESH_MINUTES.
     */
    public @PrefField(key = "refresh") long refreshTime = ConfigDurations.REFRESH_MINUTES;
    /**
     * Immediate and delay thresholds: a positive count or byte size enables the trigger, while -1
     * or any value <= 0 disables it. The flow setters convert megabytes to bytes.
     */
    public @PrefField(key = "immediate-limit-count") int immediateLimitCount = -1;
    public @PrefField(key = "immediate-limit-flow") long immediateLimitFlow = -1L;
    public @PrefField(key = "delay-limit-count") int delayLimitCount = -1;
    public @PrefField(key = "delay-limit-flow") long delayLimitFlow = -1L;
    /**
     * Passed to SampleUtils.isSampled; setSamplingRate also resets samplingCache so the new rate
     * takes effect.
     */
    public @PrefField(key = "spl") int samplingRate = -1;
    /**
     * Milliseconds; getDataExpirationMillis returns fifteen days whenever this is under three
     * days.
     */
    public long dataExpiration = ConfigDurations.FIFTEEN_DAYS_MILLIS;
    /**
     * Comma-separated parameter names, turned into bits in paramFlags by parseParamFlags.
     */
    public @PrefField(key = "param-forbid") String paramForbidJson;
    /**
     * JSON array of per-event settings, turned into eventConfigs by parseEventConfigs.
     */
    public @PrefField(key = "events") String eventsJson;

    /**
     * getMainKeyValue passes this to resolveConfigUrl, and getSecondaryKeyValue passes
     * secondaryKey to resolveMonitorUrl.
     */
    public String mainKey = ""; // 主key
    public String secondaryKey = ""; // 副key

    /**
     * isRetryEnabled is true only when this equals exactly 1.
     */
    public @PrefField(key = "retry") int retry;

    /**
     * Local switch; isSessionTicketsAllowed also needs both BaseConfigs, when present, to allow
     * tickets.
     */
    public @PrefField(key = "session-tickets") boolean sessionTickets = true;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis. A value of 0 means no server
     * update yet, which makes the refresh checks expired and sends the URL and netType getters to
     * the BaseConfig layer.
     */
    public @PrefField(key = "last-update-time") long lastUpdateTime = 0; // 最后一次的更新时间

    /**
     * Base time for isPushExpired; 0 or less counts as expired.
     */
    public @PrefField(group = 1, key = "last-push-update-time") long lastPushUpdateTime = 0; // 最后一次push 更新时间

    /**
     * Both intervals are in minutes and fall back to their defaults below 60.
     */
    public @PrefField(key = "push-refresh") long pushRefreshTime = ConfigDurations.PR_MINUTES; // push_request 更新 分钟
    public @PrefField(key = "force-time") long forceTime = ConfigDurations.FT_MINUTES; // 强制请求间隔时间（分钟）
    public @PrefField(key = "push-forbid") boolean pushForbid = true;

    /**
     * 上次下发的配置文件version
     */
    public @PrefField(key = "vid") long vid = 0;

    // 网络类型（0为全部、1为仅wifi）
    public @PrefField(key = "netType") int netType = 0;

    public String appId = "";
    /**
     * Bitmask built from paramForbidJson; getBitFlags clears these bits last.
     */
    public int paramFlags = 0;
    /**
     * Sampling result cache: -1 not yet decided, 0 miss, 1 hit.
     */
    public int samplingCache = -1;
    /**
     * Supplies the priority for appId that getVersionStatus returns and isSamplingHit uses.
     */
    public final RequestConfig versionHelper;
    /**
     * Fallback URL source, used when no stored or per-app URL is available.
     */
    public final UrlManager defaultConfig; // 默认配置管理器
    /**
     * Volatile epoch-millisecond stamp written by setPersistentTime; 0 means cleared.
     */
    public volatile long persistentTime = 0; // 持久化时间
    /**
     * Keyed by event id; never null after construction, because parseEventConfigs always returns a
     * map.
     */
    public Map<String, EventConfig> eventConfigs;
    /**
     * Per-app overrides; stays null until setAppIdConfig receives a non-null config.
     */
    public BaseConfig appConfig;
    /**
     * Set from the constructor's metadata and replaced by init.
     */
    public BaseConfig remoteConfig;
    /**
     * Maps parameter names to bit values and supplies the value used for sampling.
     */
    public final IdentifierSource paramStore;

    public RemoteDataConfig(Context context, String appId, UrlManager config, BaseConfig metadata,
                            ProcessInfo procInfo, IdentifierSource paramStore,
                            RequestConfig versionHelper) {
        super(context, "", appId);
        // Must be assigned before parseParamFlags runs below, since that method reads paramStore.
        this.paramStore = paramStore;
        // Loads the stored PrefField values first, so eventsJson and paramForbidJson are populated
        // before they are parsed.
        readAll(true);
        this.appId = appId;
        this.defaultConfig = config;
        this.eventConfigs = parseEventConfigs(this.eventsJson, false);
        this.paramFlags = parseParamFlags(this.paramForbidJson);
        this.remoteConfig = metadata;
        this.versionHelper = versionHelper;
    }

    /**
     * 获取重试次数
     */
    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * 获取请求异常重试次数
     * @return 次数
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * 获取延迟时间
     * 配置单位为分钟，这里转换成毫秒
     */
    public long getDelayMillis() {
        long date;
        // Negative values fall back to 3 minutes, while 0 is kept and yields 0 ms. For example, 5
        // gives 300,000 ms.
        if (delayMillisConfig < 0) {
            date = 3;
        } else {
            date = delayMillisConfig;
        }
        return TimeUnit.MINUTES.toMillis(date);
    }


    /**
     * 获取上报时的数据条数上限
     */
    public int getUpSize() {
        // For example, 0 or 150 returns 100, and 40 returns 40.
        if (upSize <= 0 || upSize > 100) {
            return 100;
        }
        return upSize;
    }


    /**
     * 获取单即时上报url地址
     */
    public String getSingleImmediateUrl() {
        // After a server update, a non-empty stored URL wins and otherwise the UrlManager default
        // is used; appConfig is consulted only before any update.
        if (this.lastUpdateTime > 0) {
            if (!TextUtils.isEmpty(this.singleImmediateUrl)) {
                return this.singleImmediateUrl;
            }
            return defaultConfig.resolveImdReportUrl("");
        }

        // appConfig's URL is used only when non-empty for the current device type; otherwise the
        // default below applies.
        if(appConfig != null && !TextUtils.isEmpty(appConfig.getSingleImmUrl(DeviceUtil.getDeviceType2()))){
            return appConfig.getSingleImmUrl(DeviceUtil.getDeviceType2());
        }

        return defaultConfig.resolveImdReportUrl("");
    }

    /**
     * 获取单延迟上报url地址
     */
    public String getSingleDelayUrl() {
        // Same three-layer lookup as getSingleImmediateUrl, applied to the single delay URL.
        if (this.lastUpdateTime > 0) {
            if (!TextUtils.isEmpty(this.singleDelayUrl)) {
                return this.singleDelayUrl;
            }
            return defaultConfig.resolveDelayReportUrl("");
        }

        if(appConfig != null && !TextUtils.isEmpty(appConfig.getSingleDelayUrl(DeviceUtil.getDeviceType2()))){
            return appConfig.getSingleDelayUrl(DeviceUtil.getDeviceType2());
        }

        return defaultConfig.resolveDelayReportUrl("");
    }


    /**
     * 获取trace 即时上报url地址
     */
    public String getTraceImmediateUrl() {
        // Same layering for the trace immediate URL.
        if (this.lastUpdateTime > 0) {
            if (!TextUtils.isEmpty(traceImmediateUrl)) {
                return traceImmediateUrl;
            }
            return defaultConfig.resolveTraceImdUrl("");
        }

        if(appConfig != null && !TextUtils.isEmpty(appConfig.getTraceImmUrl(DeviceUtil.getDeviceType2()))){
            return appConfig.getTraceImmUrl(DeviceUtil.getDeviceType2());
        }

        return defaultConfig.resolveTraceImdUrl("");
    }

    /**
     * 获取trace 延迟上报url地址
     */
    public String getTraceDelayUrl() {
        // Same layering for the trace delay URL.
        if (this.lastUpdateTime > 0) {
            if (!TextUtils.isEmpty(traceDelayUrl)) {
                return traceDelayUrl;
            }
            return defaultConfig.resolveTraceDelayUrl("");
        }

        if(appConfig != null && !TextUtils.isEmpty(appConfig.getTraceDelayUrl(DeviceUtil.getDeviceType2()))){
            return appConfig.getTraceDelayUrl(DeviceUtil.getDeviceType2());
        }

        return defaultConfig.resolveTraceDelayUrl("");
    }

    /**
     * 根据主key获取url
     */
    public String getMainKeyValue() {
        return defaultConfig.resolveConfigUrl(mainKey);
    }

    /**
     * 根据副key获取url
     */
    public String getSecondaryKeyValue() {
        return defaultConfig.resolveMonitorUrl(secondaryKey);
    }

    public boolean isImmediateLimited() {
        // True when either threshold is positive; isImmediateLimitReached uses the same
        // thresholds.
        return immediateLimitCount > 0 || immediateLimitFlow > 0;
    }

    public boolean isDelayLimited() {
        return delayLimitCount > 0 || delayLimitFlow > 0;
    }

    /**
     * 获取重新请求间隔时间
     */
    public long getRefreshMillis() {
        long date = refreshTime;
        // Anything under 60 minutes, including 0 and negatives, falls back to REFRESH_MINUTES. For
        // example, 120 gives 7,200,000 ms.
        if (refreshTime < TimeUnit.HOURS.toMinutes(1)) {
            date = ConfigDurations.REFRESH_MINUTES;
        }
        return TimeUnit.MINUTES.toMillis(date);
    }

    /**
     * 获取推送配置重新请求间隔时间
     */
    public long getPushRefreshMillis() {
        long date = pushRefreshTime;
        // Same 60-minute floor, with PR_MINUTES as the fallback.
        if (pushRefreshTime < TimeUnit.HOURS.toMinutes(1)) {
            date = ConfigDurations.PR_MINUTES;
        }
        return TimeUnit.MINUTES.toMillis(date);
    }

    /**
     * 获取强制拉取配置间隔时间
     */
    public long getForceTimeMillis() {
        long date = forceTime;
        // Same 60-minute floor, with FT_MINUTES as the fallback.
        if (forceTime < TimeUnit.HOURS.toMinutes(1)) {
            date = ConfigDurations.FT_MINUTES;
        }
        return TimeUnit.MINUTES.toMillis(date);
    }

    /**
     * 获取服务端返回的配置信息参数
     */
    public long getVidValue() {
        return vid;
    }

    /**
     * 获取事件数据保存超时时间
     */
    public long getDataExpirationMillis() {
        // Three days is 259,200,000 ms; any smaller value, 0 included, returns fifteen days.
        return dataExpiration < TimeUnit.DAYS.toMillis(3)
                ? ConfigDurations.FIFTEEN_DAYS_MILLIS
                : dataExpiration;
    }

    /**
     * Push Config 请求间隔是否到达
     */
    public boolean isPushExpired() {
        // Expired when no push update has been stamped yet, or when at least the push refresh
        // interval has passed.
        return isTimeExpired(lastPushUpdateTime, getPushRefreshMillis(), "request contentProvider");
    }

    @Override
    public void init(Context context, BaseConfig config) {
        this.remoteConfig = config;
    }


    /**
     * 获取forbid开关.
     */
    public boolean resolveFileName() {
        return forbid;
    }


    /**
     * 是否支持合并报表
     * @return true - 支持合并报表
     */
    public boolean isImmediateMergeAllowed() {
        // Without appConfig, only a local 1 merges. With appConfig, a local 2 defers to the
        // server, a server 2 defers to the local value, and otherwise both must be 1. For example,
        // local 1 with server 3 gives false.
        if (appConfig == null) {
            return immediateMerge == 1;
        }

        final int mergeRet = appConfig.getImmMergeReport();
        if (this.immediateMerge == 2) { // 客户端不合并，看服务端是否合并
            return mergeRet == 1;
        } else {
            if (mergeRet == 2) { // 服务端不合并，看客户端是否合并
                return this.immediateMerge == 1;
            } else { // 服务端和客户端都合并，走合并逻辑
                return this.immediateMerge == 1 && mergeRet == 1;
            }
        }
    }

    /**
     * 设置上报时的数据条数上限(可不设置，默认100)
     */
    public RemoteDataConfig setUpSize(int upSize) {
        this.upSize = upSize;
        return this;
    }

    /**
     * 设置事件的数目上限，默认3000条
     */
    public RemoteDataConfig setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * 获取数据条数上限(可不设置，默认3000)
     */
    public int getMaxSize() {
        // Values outside 1000..10000 return 3000; for example, 500 returns 3000 and 5000 returns
        // 5000.
        if (maxSize < 1000 || maxSize > 10000) {
            return 3000;
        }
        return maxSize;
    }

    /**
     * 获取仅wifi发送配置
     */
    public int getNetType() {
        int rmtNetType = 0;
        // After a server update, netType 0 or 1 is served as-is and any other value as 1. Before
        // an update, the result is 1 if either BaseConfig reports only-wifi, and 0 otherwise.
        if (this.lastUpdateTime > 0) {
            if (this.netType == 0 || this.netType == 1) {
                return this.netType;
            }
            return 1;
        }

        if(appConfig != null && appConfig.isOnlyWifi()){
            rmtNetType = 1;
        }else if(remoteConfig != null && remoteConfig.isOnlyWifi()){
            rmtNetType = 1;
        }

        return rmtNetType;
    }


    public int getDelayNetType() {
        if (this.delayNetType == 0 || this.delayNetType == 1) {
            return this.delayNetType;
        }
        return 1;
    }


    /**
     * 设置即时上报达到多少大小上传（MB）
     */
    public RemoteDataConfig setImmediateLimitFlow(int mb) {
        // The long literal makes the final multiplication 64-bit; 2 MB becomes 2,097,152 bytes,
        // and zero or negative input disables the limit.
        this.immediateLimitFlow = mb > 0 ? mb * 1024 * 1024L : -1L;
        return this;
    }

    /**
     * 设置延迟上报达到多少条上传
     */
    public RemoteDataConfig setDelayLimitCount(int delayLimitCount) {
        this.delayLimitCount = delayLimitCount;
        return this;
    }

    /**
     * 设置延迟上报达到多少大小上传（MB）
     */
    public RemoteDataConfig setDelayLimitFlow(int mb) {
        this.delayLimitFlow = mb > 0 ? mb * 1024 * 1024L : -1L;
        return this;
    }

    /**
     * 设置重新请求间隔时间, 单位为 "分钟"
     */
    public RemoteDataConfig setRefreshTime(int time) {
        this.refreshTime = time;
        return this;
    }

    /**
     * 设置push的重新请求间隔时间, 单位为 "分钟"
     */
    public RemoteDataConfig setPushRefreshTime(int time) {
        this.pushRefreshTime = time;
        return this;
    }

    /**
     * 设置强制请求配置间隔时间
     */
    public RemoteDataConfig setForceTime(int time) {
        this.forceTime = time;
        return this;
    }

    /**
     * 设置采样率，并清除采样结果缓存
     */
    public RemoteDataConfig setSamplingRate(int rate) {
        this.samplingRate = rate;
        // Forces isSamplingHit to recompute with the new rate on its next call.
        this.samplingCache = -1;
        return this;
    }

    /**
     * 获取是否包含session tickets
     */
    public boolean isSessionTicketsAllowed() {
        // All three switches must allow tickets; a null BaseConfig is simply skipped.
        if(!this.sessionTickets){
            return false;
        }

        if(remoteConfig != null && !remoteConfig.isUseSessionTickets()){
            return false;
        }

        if(appConfig != null && !appConfig.isUseSessionTickets()){
            return false;
        }
        return true;
    }

    public boolean isRequestLimited(int netType) {
        // With no ready network, the request is always treated as limited.
        boolean isNetOk = NetworkUtils2.isNetworkReady();
        if (!isNetOk) {
            return true;
        }
        boolean limited = false;
        // A caller passing 1 is never limited; otherwise the result follows the raw netType field
        // rather than getNetType.
        if(1 == netType){
            return limited;
        }

        limited = this.netType == 1;

        return limited;
    }


    public boolean isSamplingHit() {
        // The decision is computed once and cached. While getVersionStatus is 0 the cache stays
        // -1, so this returns false and tries again on the next call. A missing store entry
        // samples against an empty value.
        if (samplingCache < 0) {
            int status = this.getVersionStatus();
            if (status != 0) {
                Map.Entry<String, String> entry = paramStore.getEntryByType(status, isDebugMode());
                String value = entry != null ? entry.getValue() : "";
                if (SampleUtils.isSampled(samplingRate, value)) {
                    samplingCache = 1;
                } else {
                    samplingCache = 0;
                }
            }
        }
        return samplingCache == 1;
    }

    public boolean isStrategyAllowed() {
        // A true from remoteConfig wins; otherwise appConfig decides, and the result is false when
        // neither config is set.
        if(remoteConfig != null && remoteConfig.isIdTransform()){
            return true;
        }

        if(appConfig != null){
            return appConfig.isIdTransform();
        }

        return false;
    }

    public int getParamFlags() {
        return paramFlags;
    }

    /**
     * A false from remoteConfig disables reporting outright. Otherwise appConfig's value decides
     * when present, and the default is true.
     */
    public boolean isDataEnabled() {
        boolean networkChange = true;
        if(remoteConfig != null){
            networkChange = remoteConfig.isReportEnableNetworkChange();
            if(!networkChange){
                return false;
            }
        }

        if(appConfig != null){
            networkChange = appConfig.isReportEnableNetworkChange();
        }

        return networkChange;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isStrategyEnabled() {
        // Same precedence as isStrategyAllowed, using the shared-report switch.
        if(remoteConfig != null && remoteConfig.isSharedReport()){
            return true;
        }

        if(appConfig != null){
            return appConfig.isSharedReport();
        }

        return false;
    }

    /**
     * 获取是否使用默认identifiers
     */
    public boolean isTraceEnabled() {
        // True unless a present config turns off default identifiers.
        if(remoteConfig != null && !remoteConfig.isDefaultIdentifiers()){
            return false;
        }

        return !(appConfig != null && !appConfig.isDefaultIdentifiers());
    }

    public String getAppVersion() {
        // Returns appConfig's custom package value, or an empty string when appConfig is not set.
        if(appConfig != null){
            return appConfig.getCustomPackage();
        }

        return "";
    }



    /**
     * 服务端配置的retry是否为1
     */
    public boolean isRetryEnabled() {
        return this.retry == 1;
    }

    public String getAppId() {
        return appId;
    }

    public RemoteDataConfig setDelayMillis(int delayTime) {
        this.delayMillisConfig = delayTime;//单位为分钟
        return this;
    }

    public RemoteDataConfig setTraceDelayUrl(String traceDelayUrl) {
        this.traceDelayUrl = traceDelayUrl;
        return this;
    }

    public boolean isPersistentExpired(boolean latest) {
        // Without latest, true once any persistent time has been stamped. With latest, true only
        // while less than one hour has passed since the stamp; 0 counts as expired and therefore
        // gives false.
        if (!latest) {
            return persistentTime > 0;
        } else {
            return !isTimeExpired(this.persistentTime, ConfigDurations.ONE_HOUR_MILLIS, "config of persistent");
        }
    }

    public RemoteDataConfig setNetType(int netType) {
        this.netType = netType;
        return this;
    }

    public RemoteDataConfig setImmediateLimitCount(int immediateLimitCount) {
        this.immediateLimitCount = immediateLimitCount;
        return this;
    }

    public int getBitFlags() {
        // Starts at 0 when appConfig is null. In debug mode it takes the oversea identifiers and
        // clears bits 3 to 6; otherwise it takes the identifiers and clears bits 7 and 8. For
        // example, a non-debug 0x1FF becomes 0x07F.
        int bits = 0;
        if(appConfig != null){
            if(isDebugMode()) {
                bits = appConfig.getOverseaIdentifiers();
                bits = bits & (~ (0x01 << 4));
                bits = bits & (~(0x01 << 5));
                bits = bits & (~ (0x01 << 3));
                bits = bits & (~(0x01 << 6));
            } else {
                bits = appConfig.getIdentifiers();
                bits = bits & (~(0x01 << 7));
                bits = bits & (~(0x01 << 8));
            }
        }

        // Below Android Q with trace enabled, bits 0, 1 and 9 are forced on; the forbidden mask
        // applied afterwards still removes any of them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && isTraceEnabled()) {
            bits = bits | 0x01 | (0x01 << 1) | (0x01 << 9);
        }
        // 去掉被禁止参数的bit位
        return bits &(~paramFlags);
    }

    public boolean isAppFlagged() {
        if(appConfig != null){
            return appConfig.isEncryptEnable();
        }
        return false;
    }

    public boolean isRefreshExpired() {
        // Measured from the last server update, so a value of 0 forces a refresh.
        return isTimeExpired(lastUpdateTime, getRefreshMillis(), "request api config of refresh");
    }


    @Deprecated
    public int getVersionStatus() {
        // A priority of 0 keeps isSamplingHit from caching a result.
        return versionHelper.getPriority(appId);
    }

    public boolean isCollectAllowed() {
        if(appConfig != null){
            // Debug mode checks the oversea identifier set, otherwise the regular set; without
            // appConfig nothing is collected.
            boolean oversea = isDebugMode();
            if(oversea){
                return appConfig.hasOverseaIdentifiers();
            }else{
                return appConfig.hasIdentifiers();
            }
        }

        return false;
    }

    public boolean isForceTimeExpired() {
        // Same base time as isRefreshExpired, compared against the longer-or-equal force interval.
        return isTimeExpired(lastUpdateTime, getForceTimeMillis(), "request api config of force time");
    }

    public RemoteDataConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RemoteDataConfig setForbid(boolean forbid) {
        this.forbid = forbid;
        return this;
    }

    public RemoteDataConfig setSingleDelayUrl(String singleDelayUrl) {
        this.singleDelayUrl = singleDelayUrl;
        return this;
    }

    /**
     * 获取上次Push 下发中配置是否停止 true 是停止，false 不是停止
     */
    public boolean isPushForbid() {
        return pushForbid;
    }

    public RemoteDataConfig setParamForbid(String paramForbid) {
        this.paramForbidJson = paramForbid;
        this.paramFlags = parseParamFlags(paramForbid);
        return this;
    }

    public final int parseParamFlags(String jsonStr) {
        // Empty or null input means no forbidden bits.
        if (TextUtils.isEmpty(jsonStr)) {
            return 0;
        }
        // Names are not trimmed, so " a" will not match "a". Unknown names are skipped, and
        // duplicates are harmless because the bits are ORed. For example, "x,y" with x=1 and y=4
        // gives 5.
        String[] params = jsonStr.split(",");
        Map<String, Integer> counts = paramStore.getCounts();

        int bits = 0;
        for (String key : params) {
            if (counts.containsKey(key)) {
                Integer val = counts.get(key);
                if (val != null) {
                    bits |= val;
                }
            }
        }
        return bits;
    }

    public boolean isDebugMode() {
        return DebugUtil.isDebug();
    }

    public boolean isRemoteDisabled() {
        // Checks run in order and any one of them disables reporting. A battery level at or below
        // the threshold counts as low, and with no remoteConfig reporting is never disabled here.
        if(remoteConfig != null){
            if(!remoteConfig.isReportEnable()){ // 确认开关是否禁止
                return true;
            }

            if(!remoteConfig.isReportEnableScreenOff() && !DeviceStateUtils.isScreenOn()){
                // 息屏的时候不上报
                return true;
            }

            if(!remoteConfig.isReportEnableSavePower() && DeviceStateUtils.isSavePowerMode(context)){
                // 省电模式下不上报
                return true;
            }

            if(!remoteConfig.isReportEnableLowPower() &&
                    DeviceStateUtils.getBatteryLevel() <= remoteConfig.getLowPowerThreshold()){
                // 电量不足下不上报
                return true;
            }
        }

        return false;
    }


    public RemoteDataConfig setRetryTimes(int retryTimes) {
        setRetryTimesField(retryTimes);
        return this;
    }

    public RemoteDataConfig setImmediateMerge(int immediateMerge) {
        this.immediateMerge = immediateMerge;
        return this;
    }

    public boolean isLimitReached(int amount, long volume) {
        // Either trigger fires once reached, and non-positive limits are ignored. For example,
        // with delayLimitCount 50 an amount of 50 returns true.
        boolean exceedsCount = delayLimitCount > 0 && amount >= delayLimitCount;
        boolean exceedsVolume = delayLimitFlow > 0 && volume >= delayLimitFlow;
        return exceedsCount || exceedsVolume;
    }

    public RemoteDataConfig setTraceImmediateUrl(String url) {
        traceImmediateUrl = url;
        return this;
    }

    public RemoteDataConfig setPersistentTime(boolean latest) {
        // Passing false clears the stamp, which makes isPersistentExpired(false) return false.
        persistentTime = latest ? System.currentTimeMillis() : 0;
        return this;
    }

    public RemoteDataConfig setEventConfigs(String rawJson) {
        this.eventsJson = rawJson;
        // Replaces the whole map, with per-event logging enabled.
        this.eventConfigs = parseEventConfigs(rawJson, true);
        return this;
    }

    public boolean isDelayRequestLimited(int networkvalue) {
        boolean isNetOk = NetworkUtils2.isNetworkReady();
        if (!isNetOk) {
            return true;
        }
        boolean limited = false;
        if(1 == networkvalue){
            return limited;
        }

        // A delayNetType of 1 forces wifi-only for delayed uploads; otherwise the immediate
        // netType setting applies.
        int expect = delayNetType == 1
               ? delayNetType : netType;
        limited = (expect == 1);
        return limited;
    }

    public final void setRetryTimesField(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public RemoteDataConfig setSingleImmediateUrl(String singleImmediateUrl) {
        this.singleImmediateUrl = singleImmediateUrl;
        return this;
    }

    public RemoteDataConfig setPushForbid(boolean latest) {
        this.pushForbid = latest;
        return this;
    }

    public RemoteDataConfig setSessionTickets(boolean sessionTickets) {
        this.sessionTickets = sessionTickets;
        return this;
    }

    public RemoteDataConfig setDelayNetType(int delayNetType) {
        this.delayNetType = delayNetType;
        return this;
    }

    public boolean isImmediateLimitReached(int pendingReports, long pendingVolume) {
        // Same count-or-bytes rule as isLimitReached, applied to the immediate thresholds.
        boolean byCount = immediateLimitCount > 0 && pendingReports >= immediateLimitCount;
        boolean bySize = immediateLimitFlow > 0 && pendingVolume >= immediateLimitFlow;
        return byCount || bySize;
    }

    public RemoteDataConfig setLastUpdateTime(long newTime) {
        this.lastUpdateTime = newTime;
        return this;
    }

    public RemoteDataConfig setLastPushUpdateTime(long newTime) {
        this.lastPushUpdateTime = newTime;
        return this;
    }

    @Nullable
    public EventConfig getEventConfig(String eventId) {
        // Returns null for a null id or an empty map; an id that is absent from the map also
        // yields null through get.
        if (eventId == null || eventConfigs == null || eventConfigs.isEmpty()) {
            if (Logger.enabled) {
                Logger.warn("Analytics.ConfigImpl", "getEventConfig failure !!!,"
                        + "Event Config Maps is Empty");
            }
            return null;
        }
        EventConfig eventConfig = eventConfigs.get(eventId);
        if (eventConfigs == null) {
            if (Logger.enabled) {
                Logger.debug("Analytics.ConfigImpl", "Event Config Maps is Empty!!!,"
                        + "Event Id :" + eventId);
            }
            return null;
        }
        return eventConfig;
    }

    public RemoteDataConfig setVid(long vid) {
        this.vid = vid;
        return this;
    }

    public RemoteDataConfig setAppIdConfig(BaseConfig config) {
        // An existing appConfig absorbs the new values. Otherwise a copy is built through the
        // config's builder, and a null config leaves appConfig null.
        if (appConfig != null) {
            appConfig.mergeFrom(config);
        } else {
            if (config instanceof ReportConfig) {
                appConfig = ((ReportConfig) config).toBuilder().build();
            } else if (config != null) {
                appConfig = ((BaseConfig.Builder) config.toBuilder()).build();
            }
        }
        if (Logger.enabled && config != null) {
            Logger.debug("ConfigImpl", "setAppIdConfig() appId: " + appId + ", result: " + appConfig);
        }
        return this;
    }

    public RemoteDataConfig setRetry(int retryValue) {
        this.retry = retryValue;
        return this;
    }

    public final boolean isTimeExpired(long lastTime, long gap, String info) {
        boolean expired;
        // A missing stamp (0 or less) is always expired.
        if (lastTime <= 0) {
            expired = true;
            if (Logger.enabled) {
                Logger.debug("ConfigImpl", "compareTime: " + info + " compare time, update time <= 0!!!");
            }
            return expired;
        }
        long curTimeMs = System.currentTimeMillis();
        // The absolute difference also counts a clock that has moved backwards as elapsed time.
        // Expiry is inclusive: with a one-hour gap, 59 minutes is not expired and 60 minutes is.
        long diff = Math.abs(curTimeMs - lastTime);
        if (Logger.enabled) {
            String lastDate = DateUtils2.formatTime(lastTime);
            String curDate = DateUtils2.formatTime(curTimeMs);
            Logger.info("ConfigImpl", "compare time of " + info + ", difference: " +
                    diff / 1000
                    + "s, last time: " + lastDate + ", current: " + curDate);
        }

        expired = diff < gap ? false : true;
        return expired;
    }

    public final Map<String, EventConfig> parseEventConfigs(String rawJson, boolean latest) {
        Map<String, EventConfig> eventConfigHashMap = new HashMap<>();
        // Missing keys take the defaults shown, and an element without an id is stored under "". A
        // later duplicate id overwrites an earlier one, and a JSON error keeps the entries parsed
        // so far.
        if (!TextUtils.isEmpty(rawJson)) {
            try {
                JSONArray jsonArray = new JSONArray(rawJson);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject eventObject = jsonArray.optJSONObject(i);
                    EventConfig.Builder eventConfig = new EventConfig.Builder();
                    eventConfig.setEventId(JsonUtils.getString(eventObject, "id", ""));
                    eventConfig.setNetLimitType(JsonUtils.getInt(eventObject, "net", -1));
                    eventConfig.setReportType(JsonUtils.getInt(eventObject, "up", -1));
                    eventConfig.setForbid(JsonUtils.getBoolean(eventObject, "forbid", false));
                    eventConfig.setFlowLimitWhite(JsonUtils.getBoolean(eventObject, "fl", false));
                    eventConfig.setRetrySwitch(JsonUtils.getInt(eventObject, "rty", 0));

                    EventConfig eventInfoBean = eventConfig.build();
                    eventConfigHashMap.put(eventInfoBean.getEventId(), eventInfoBean);
                    if (latest && Logger.enabled) {
                        Logger.info("ConfigImpl", "getConfigOfEvent: " + eventInfoBean.toString());
                    }
                }
            } catch (JSONException e) {
                if (Logger.enabled) {
                    Logger.info("ConfigImpl", "parseEventConfig()", e);
                }
            }
        }
        return eventConfigHashMap;
    }

    public boolean addEventConfig2(AnalyticsEvent event) {
        // Relies on eventConfigs never being null; returns whether a config was attached to the
        // event.
        EventConfig config = eventConfigs.get(event.getEventId());
        if (config != null) {
            EventHelper.setEventConfig(event, config);
            if (Logger.enabled) {
                Logger.info("ConfigImpl", "addEventConfig() eventId: " + event.getEventId() + ", config: " + config);
            }
            return true;
        }
        return false;
    }

    public RemoteDataConfig fillReportParams(EventRecorder.Recorder recorder) {
        // Records each raw value that its getter would replace, so substituted settings show up in
        // the report; a null recorder does nothing.
        if (recorder != null) {
            if (this.dataExpiration < TimeUnit.DAYS.toMillis(3)) {
                recorder.putParam(3, "data_expiration", String.valueOf(dataExpiration));
            }
            if (this.delayMillisConfig <= 0) {
                recorder.putParam(3, "delay", String.valueOf(delayMillisConfig));
            }
            if (this.upSize <= 0 || this.upSize > 100) {
                recorder.putParam(3, "upSize", String.valueOf(upSize));
            }
            if (this.maxSize <= 1000 || this.maxSize >= 10000) {
                recorder.putParam(3, "maxSize", String.valueOf(maxSize));
            }
            if (this.netType != 0 && this.netType != 1) {
                recorder.putParam(3, "netType", String.valueOf(netType));
            }
            if (this.delayNetType != 0 && this.delayNetType != 1) {
                recorder.putParam(3, "delayNetType", String.valueOf(delayNetType));
            }
        }
        return this;
    }
}
