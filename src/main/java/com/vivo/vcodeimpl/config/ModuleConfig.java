/*
 * Holds one module's reporting configuration. A Module carries numeric limits, sampling windows
 * and four report URLs. A map keyed by event id holds each event's switches, parameters and page
 * settings. The three EventConfig lists are guarded by one class-wide LOCK, and their getters
 * return copies, so callers can iterate without holding the lock. Flags are kept as strings and
 * interpreted through helpers such as isPostTypeOne, isSynSwitchOn and getNetTypeInt.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.constant.Defaults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleConfig {
  public static final String TAG = RuleUtil.genTag("ModuleConfig");
  /**
   * LOCK is static, so one monitor is shared by every EventConfig of every module. It guards only
   * mobileStatusList, params and paramsName. All other fields are read and written without it.
   */
  public static final Object LOCK = new Object();

  /**
   * Field initializers supply the defaults, for example 3000 for mMaxSize and 100 for
   * mTriggerUpSize. Setters then overwrite individual values.
   */
  public static class Module implements Serializable {
    /** 延迟上报时间 */
    public int mReportDelayTime = 3;
    /** 触发上报大小 */
    public int mTriggerUpSize = 100;
    /** 最大存储大小 */
    public int mMaxSize = 3000;
    /** wifi最大上报大小 */
    public long mWifiMax = 400;
    /** 流量最大上报大小 */
    public long mMobileMax = 20;
    /** 频率 */
    public int mFrq = 60;
    /** 文件重试次数 */
    public int mFileRetry = 5;
    /** 文件 wifi 最大上报大小 */
    public long mFileWifiMax = 100;
    /** 文件 流量 最大上报大小 */
    public long mFileMobileMax = 5;
    /** 是否上传imei */
    public String mUploadImei = "1";
    /** 同步服务配置时间间隔 */
    public int mSyncConfigInterval = Defaults.SYNC_CONFIG_INTERVAL;
    /** 日志最小上报电量 */
    public int mMinBatteryReport = 20;
    /** 屏幕打开状态采样起始 */
    public int mScreenOnStart = 6;
    /** 屏幕打开状态采样结束 */
    public int mScreenOnEnd = 9;
    /** 屏幕打开状态采样比例 */
    public int mScreenOnSampleReport = 80;
    /** 充电状态采样起始 */
    public int mChargingStart = 20;
    /** 充电状态采样结束 */
    public int mChargingEnd = 0;
    /** 充电状态采样比例 */
    public int mChargingSampleReport = 80;
    /** 包名 */
    public String mPkgName;
    /** 省电模式开关 */
    public String mPowerSavingOff = "0";

    /** 签名 */
    public String mSign;
    /** 上报数据参数 */
    public ArrayList<String> mArgs;

    /** 单次上报数据即时延迟数据上报地址 */
    public String mSingleDelayUrl;

    /** 单次上报数据即时不延迟数据上报地址 */
    public String mSingleImdUrl;

    /** 批量上报数据即时延迟数据上报地址 */
    public String mTraceDelayUrl;

    /** 批量上报数据即时不延迟数据上报地址 */
    public String mTraceImdUrl;

    public Module() {
      // Every new Module starts with the four report URLs that ConfigManager returns at
      // construction time.
      loadDefaultUrls();
    }

    public int getChargingSampleReport() {
      return mChargingSampleReport;
    }

    public String getPowerSavingOff() {
      return mPowerSavingOff;
    }

    /**
     * The mapping is: getReportPdUrl fills the trace-delay URL, getReportPrUrl the trace-immediate
     * URL, getReportOdUrl the single-delay URL, and getReportOrUrl the single-immediate URL.
     */
    public void loadDefaultUrls() {
      mTraceDelayUrl = ConfigManager.getReportPdUrl();
      mTraceImdUrl = ConfigManager.getReportPrUrl();
      mSingleDelayUrl = ConfigManager.getReportOdUrl();
      mSingleImdUrl = ConfigManager.getReportOrUrl();
    }

    /**
     * On overseas devices this replaces any URLs set through the setters with ConfigManager's
     * defaults. On other devices the current URLs stay as they are.
     */
    public void refreshUrlsIfOversea() {
      if (SystemUtil.isOversea()) {
        loadDefaultUrls();
      }
    }

    public String getSingleDelayUrl() {
      return mSingleDelayUrl;
    }

    public String getSingleImdUrl() {
      return mSingleImdUrl;
    }

    public String getTraceDelayUrl() {
      return mTraceDelayUrl;
    }

    public String getTraceImdUrl() {
      return mTraceImdUrl;
    }

    public int getReportDelayTime() {
      return mReportDelayTime;
    }

    public int getTriggerUpSize() {
      return mTriggerUpSize;
    }

    public int getMaxSize() {
      return mMaxSize;
    }

    public long getWifiMax() {
      return mWifiMax;
    }

    public int getFrq() {
      return mFrq;
    }

    public int getFileRetry() {
      return mFileRetry;
    }

    public long getFileWifiMax() {
      return mFileWifiMax;
    }

    public long getFileMobileMax() {
      return mFileMobileMax;
    }

    public long getMobileMax() {
      return mMobileMax;
    }

    public String getUploadImei() {
      return mUploadImei;
    }

    public int getSyncConfigInterval() {
      return mSyncConfigInterval;
    }

    public String getPkgName() {
      return mPkgName;
    }

    public String getSign() {
      return mSign;
    }

    public ArrayList<String> getArgs() {
      return mArgs;
    }

    public int getMinBatteryReport() {
      return mMinBatteryReport;
    }

    public int getScreenOnStart() {
      return mScreenOnStart;
    }

    public int getScreenOnEnd() {
      return mScreenOnEnd;
    }

    public int getScreenOnSampleReport() {
      return mScreenOnSampleReport;
    }

    public int getChargingStart() {
      return mChargingStart;
    }

    public int getChargingEnd() {
      return mChargingEnd;
    }

    public void setTraceDelayUrl(String traceDelayUrl) {
      mTraceDelayUrl = traceDelayUrl;
    }

    public void setTraceImdUrl(String traceImdUrl) {
      mTraceImdUrl = traceImdUrl;
    }

    public void setFileRetry(int fileRetry) {
      mFileRetry = fileRetry;
    }

    public void setSyncConfigInterval(int syncConfigInterval) {
      mSyncConfigInterval = syncConfigInterval;
    }

    public void setSign(String sign) {
      mSign = sign;
    }

    public void setScreenOnStart(int screenOnStart) {
      mScreenOnStart = screenOnStart;
    }

    public void setScreenOnEnd(int screenOnEnd) {
      mScreenOnEnd = screenOnEnd;
    }

    public void setScreenOnSampleReport(int screenOnSampleReport) {
      mScreenOnSampleReport = screenOnSampleReport;
    }

    public void setChargingStart(int chargingStart) {
      mChargingStart = chargingStart;
    }

    public void setChargingEnd(int chargingEnd) {
      mChargingEnd = chargingEnd;
    }

    public void setChargingSampleReport(int chargingSampleReport) {
      mChargingSampleReport = chargingSampleReport;
    }

    public void setSingleImdUrl(String singleImdUrl) {
      this.mSingleImdUrl = singleImdUrl;
    }

    public void setMaxSize(int maxSize) {
      mMaxSize = maxSize;
    }

    public void setFrq(int frq) {
      mFrq = frq;
    }

    public void setUploadImei(String uploadImei) {
      mUploadImei = uploadImei;
    }

    public void setPkgName(String pkgName) {
      mPkgName = pkgName;
    }

    public void setMinBatteryReport(int minBatteryReport) {
      mMinBatteryReport = minBatteryReport;
    }

    public void setPowerSavingOff(String powerSavingOff) {
      mPowerSavingOff = powerSavingOff;
    }

    public void setTriggerUpSize(int triggerUpSize) {
      mTriggerUpSize = triggerUpSize;
    }

    public void setFileMobileMax(long fileMobileMax) {
      mFileMobileMax = fileMobileMax;
    }

    public void setMobileMax(long mobileMax) {
      mMobileMax = mobileMax;
    }

    public void setSingleDelayUrl(String singleDelayUrl) {
      this.mSingleDelayUrl = singleDelayUrl;
    }

    public void setFileWifiMax(long fileWifiMax) {
      mFileWifiMax = fileWifiMax;
    }

    public void setReportDelayTime(int reportDelayTime) {
      mReportDelayTime = reportDelayTime;
    }

    public void setWifiMax(long wifiMax) {
      mWifiMax = wifiMax;
    }

    /**
     * 上报数据参数
     */
    public void setArgs(ArrayList<String> args) {
      this.mArgs = args;
    }
  }

  public String version;
  public Module module;
  public String moduleId;
  /**
   * The map is a ConcurrentHashMap, so it accepts neither null keys nor null values. That is why
   * setEventConfigs skips null entries, and why an event with a null id cannot be stored.
   */
  public Map<String, EventConfig> eventConfigs = new ConcurrentHashMap<String, EventConfig>();
  /**
   * The config stays disabled, with updateTime 0, until the owner sets these fields.
   */
  public boolean enabled = false;
  public long updateTime = 0;

  public long versionCode = 0;

  /**
   * Every config gets a fresh Module with default values, so getModule returns non-null unless
   * setModule later stores null.
   */
  public ModuleConfig(@NonNull String moduleId) {
    this.moduleId = moduleId;
    this.module = new Module();
  }

  /**
   * Defaults include auto "1", postType "1", netType "1", security "-1", and "0" for jump, ground,
   * synSwitch and postSwitch. checkFlag starts true.
   */
  public static class EventConfig implements Serializable {
    public String type;
    public String auto = "1";
    public String eventId = "";
    public String postType = "1";
    public String jump = "0";
    public String ground = "0";
    public String security = "-1";
    public String synSwitch = "0";
    public String postSwitch = "0";
    public String netType = String.valueOf(1);
    public String desensitize = "";
    public boolean checkFlag = true;
    public int randomDelay = 0;
    public List<String> paramsName;
    public List<Param> params;

    public List<String> mobileStatusList;
    public List<PageConfig> pageConfig;
    public ArrayList<String> eventArgs;

    public EventConfig(String eventId) {
      this.eventId = eventId;
    }

    public String getAuto() {
      return auto;
    }

    public List<PageConfig> getPageConfig() {
      return pageConfig;
    }

    public boolean isCheckFlag() {
      return checkFlag;
    }

    /**
     * The copy is taken under LOCK, so a concurrent setMobileStatusList is never seen half-done. A
     * null list is returned as null, not as an empty list.
     */
    public List<String> getMobileStatusList() {
      synchronized (LOCK) {
        return mobileStatusList != null ? new ArrayList<>(mobileStatusList) : null;
      }
    }

    /**
     * Builds new Param objects that carry the stored name and ds values, so callers can modify the
     * returned params without touching the stored list. A null element in params would throw
     * NullPointerException inside extractDesensitize.
     */
    public List<Param> getParams() {
      synchronized (LOCK) {
        List<Param> cloneParam = null;
        if (params != null) {
          cloneParam = new ArrayList<>();
          for (Param param : params) {
            Param clone = new Param();
            clone.setDesensitize(Param.extractDesensitize(param));
            clone.setName(Param.extractName(param));
            cloneParam.add(clone);
          }
        }
        return cloneParam;
      }
    }

    /**
     * paramsName is refilled only by setParams. A direct write to the public params field leaves
     * it stale.
     */
    public List<String> getParamsName() {
      synchronized (LOCK) {
        return paramsName != null ? new ArrayList<>(paramsName) : null;
      }
    }

    public String getEventId() {
      return eventId;
    }

    public String getPostType() {
      return postType;
    }

    public String getJump() {
      return jump;
    }

    public String getGround() {
      return ground;
    }

    public String getSecurity() {
      return security;
    }

    public String getSynSwitch() {
      return synSwitch;
    }

    public String getPostSwitch() {
      return postSwitch;
    }

    public String getNetType() {
      return netType;
    }

    public String getDesensitize() {
      return desensitize;
    }

    public String getType() {
      return type;
    }

    /**
     * Only the exact string "1" counts. Null or any other value, such as the "0" written by
     * ImmediateConfig, yields false.
     */
    public boolean isPostTypeOne() {
      return "1".equals(getPostType());
    }

    /**
     * Any value other than "0" counts as on, including null. For example, "2" gives true, and null
     * gives true because "0".equals(null) is false.
     */
    public boolean isSynSwitchOn() {
      return !"0".equals(synSwitch);
    }

    public boolean isPostSwitchOn() {
      return !"0".equals(postSwitch);
    }

    public int getRandomDelay() {
      return randomDelay;
    }

    public ArrayList<String> getEventArgs() {
      return eventArgs;
    }

    /**
     * The result is 0 only when netType parses to 0. For "1", "5" or "abc", the result is 1. Null
     * also gives 1, because Integer.valueOf throws NumberFormatException, which is caught.
     */
    public int getNetTypeInt() {
      int netTypeInt = 1;
      try {
        int type = Integer.valueOf(getNetType());
        if (type == 0) {
          netTypeInt = type;
        }
      } catch (Exception e) {
        // ignore
      }
      return netTypeInt;
    }

    public void setPageConfig(List<PageConfig> pageConfigs) {
      this.pageConfig = pageConfigs;
    }

    public void setMobileStatusList(List<String> mobileStatusList) {
      synchronized (LOCK) {
        this.mobileStatusList = mobileStatusList;
      }
    }

    /**
     * Keeps paramsName in step with params under the same lock. For example, params named "a" and
     * "b" give paramsName ["a", "b"]. The caller's list itself is stored, not a copy, so later
     * changes to it bypass the lock.
     */
    public void setParams(List<Param> params) {
      synchronized (LOCK) {
        this.params = params;
        if (this.params != null) {
          this.paramsName = new ArrayList<>();
          for (int i=0; i < this.params.size(); i++) {
            paramsName.add(Param.extractName(this.params.get(i)));
          }
        } else {
          this.paramsName = null;
        }
      }
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setSynSwitch(String synSwitch) {
      this.synSwitch = synSwitch;
    }

    public void setPostSwitch(String postSwitch) {
      this.postSwitch = postSwitch;
    }

    public void setCheckFlag(boolean checkFlag) {
      this.checkFlag = checkFlag;
    }

    public void setPostType(String postType) {
      this.postType = postType;
    }

    public void setRandomDelay(int randomDelay) {
      this.randomDelay = randomDelay;
    }

    public void setJump(String jump) {
      this.jump = jump;
    }

    public void setSecurity(String security) {
      this.security = security;
    }

    public void setDesensitize(String desensitize) {
      this.desensitize = desensitize;
    }

    public void setEventArgs(ArrayList<String> eventArgs) {
      this.eventArgs = eventArgs;
    }

    public void setGround(String ground) {
      this.ground = ground;
    }

    public void setNetType(String netType) {
      this.netType = netType;
    }
  }

  /**
   * The helpers extractName and extractDesensitize read the public fields directly and take the
   * Param as an argument. getParams and setParams use them.
   */
  public static class Param implements Serializable {
    public String name;
    public String ds;

    public static String extractDesensitize(Param param) {
      return param.ds;
    }

    public static String extractName(Param param) {
      return param.name;
    }

    public String getName() {
      return name;
    }

    public String getDesensitize() {
      return ds;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setDesensitize(String desensitize) {
      this.ds = desensitize;
    }
  }

  /**
   * 页面配置实体
   */
  public static class PageConfig implements Serializable {
    /**
     * pa is exposed as the page id and oc as the page code through the getters below.
     */
    public String pa;
    public String oc;


    public String getPageId() {
      return pa;
    }

    public String getPageCode() {
      return oc;
    }

    public void setPageId(String pageId) {
      this.pa = pageId;
    }

    public void setPageCode(String pageCode) {
      this.oc = pageCode;
    }
  }

  /**
   * The annotation holds only while setModule is never given null.
   */
  public @NonNull Module getModule() {
    return module;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public long getVersionCode() {
    return versionCode;
  }

  /**
   * Returns null rather than an empty list when no events are stored. The list is new, but its
   * EventConfig objects are the stored ones, so changes to them alter this config. The order
   * follows map iteration and is not specified.
   */
  public List<EventConfig> getEventConfigs() {
    if (eventConfigs.size() == 0) {
      return null;
    }
    List<EventConfig> eventConfigs = new ArrayList<EventConfig>(this.eventConfigs.size());
    for (String eventId : this.eventConfigs.keySet()) {
      if (eventId != null) {
        EventConfig config = this.eventConfigs.get(eventId);
        if (config != null) {
          eventConfigs.add(config);
        }
      }
    }
    return eventConfigs;
  }

  public @NonNull String getModuleId() {
    return moduleId;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "[moduleId :" + getModuleId()
        + ", moduleVer = " + getVersion()
        + " events size = " + eventConfigs.size() + "]";
  }

  public void setModule(Module module) {
    this.module = module;
  }

  public void setVersionCode(long versionCode) {
    this.versionCode = versionCode;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public EventConfig getEvent(String eventId) {
    return eventConfigs.get(eventId);
  }

  /**
   * Null or empty input clears all events. Otherwise the entries are merged into the existing map.
   * For example, a map {a, b} given [b2, c], where b2 has event id b, becomes {a, b2, c}: a is
   * kept and b is replaced.
   */
  public void setEventConfigs(List<EventConfig> eventConfigs) {
    if (eventConfigs == null || eventConfigs.size() == 0) {
      this.eventConfigs.clear();
    } else {
      for (EventConfig eventConfig : eventConfigs) {
        if (eventConfig == null) {
          continue;
        }
        // An EventConfig with a null event id makes ConcurrentHashMap.put throw
        // NullPointerException.
        this.eventConfigs.put(eventConfig.getEventId(), eventConfig);
      }
    }
  }

  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }
}
