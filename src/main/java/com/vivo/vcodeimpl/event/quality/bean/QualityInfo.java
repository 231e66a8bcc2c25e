/*
 * Aggregates one snapshot of quality statistics: a creation timestamp, sums and thresholds, two id
 * strings, an alert reason, and nested counter beans such as DiscardInfo, ModuleFailureInfo,
 * ParamFailureInfo and two NetworkUsedInfo instances. Each nested bean is created together with
 * the object, so its getter returns a non-null bean unless a setter stores null. The whole object
 * maps to JSON under short keys, and deepCopy relies on that same mapping to build an independent
 * copy. The on... methods add one to a single sum, and the other members read or overwrite one
 * value each.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

@Keep
public class QualityInfo {


    /**
     * Set to the wall-clock time in milliseconds when the object is constructed. The parse inside
     * deepCopy then replaces it with the copied value, but the fallback instance keeps the time of
     * the failed copy.
     */
    @JSONField(name = "t")
    public long mTime = System.currentTimeMillis();


    @JSONField(name = "cf")
    public CryptFailureInfo mCryptFailureInfo = new CryptFailureInfo();


    @JSONField(name = "mi")
    public ModuleFailureInfo mModuleFailureInfo = new ModuleFailureInfo();

    @JSONField(name = "uf")
    public UploadFailureInfo mUploadFailureInfo = new UploadFailureInfo();


    @JSONField(name = "pf")
    public ParamFailureInfo mParamFailureInfo = new ParamFailureInfo();


    @JSONField(name = "d")
    public DiscardInfo mDiscardInfo = new DiscardInfo();


    /**
     * The sums and thresholds below carry no logic here and change only through their setters. The
     * exceptions are mEventTriggerSum, mThreadCount, mFsTd and mFsCum, which also have increment
     * methods.
     */
    @JSONField(name = "uss")
    public long mUploadSuccessSum;


    @JSONField(name = "cs")
    public long mCurrentStorageSum;


    @JSONField(name = "ts")
    public long mEventTriggerSum;


    @JSONField(name = "st")
    public long mSaveNumThreshold;


    @JSONField(name = "mt")
    public long mDataThreshold;


    @JSONField(name = "wt")
    public long mWifiThreshold;


    @JSONField(name = "du")
    public long mDelayUploadTime;


    /**
     * Starts at -1 rather than 0, so a fresh instance can be told apart from one where
     * setAlertReason stored 0.
     */
    @JSONField(name = "ar")
    public int mAlertReason = -1;


    @JSONField(name = "aid")
    public String mAppModuleId;

    /**
     * mDataUsed and mWifiUsed are separate NetworkUsedInfo instances, and each keeps its own
     * total.
     */
    @JSONField(name = "um")
    public NetworkUsedInfo mDataUsed = new NetworkUsedInfo();

    @JSONField(name = "uw")
    public NetworkUsedInfo mWifiUsed = new NetworkUsedInfo();


    @JSONField(name = "tc")
    public long mThreadCount;

    @JSONField(name = "tu")
    public long mTriggerUploadSize;


    @JSONField(name = "mid")
    public String mModuleId;

    @JSONField(name = "ci")
    public ConfigFailureInfo mConfigFailureInfo = new ConfigFailureInfo();


    @JSONField(name = "fd")
    public long mFileDataThreshold;

    @JSONField(name = "fw")
    public long mFileWifiThreshold;


    @JSONField(name = "frq")
    public long mFrequent;

    @JSONField(name = "ftd")
    public long mFsTd;

    @JSONField(name = "fcm")
    public long mFsCum;

    /**
     * Copies by writing this object to a JSON string and parsing it back as the same runtime
     * class. The copy therefore shares no nested bean with the original and holds only what the
     * JSON mapping writes and reads. Any exception is logged and a new default instance is
     * returned instead of null, so callers always get an object, but after a failure every count
     * is lost.
     */
    @JSONField(serialize = false, deserialize = false)
    public QualityInfo deepCopy() {
        try {
            return FastJsonUtils.parseObject(FastJsonUtils.toJsonString(this), getClass());
        } catch (Exception e) {
            LogUtil.e(RuleUtil.genTag(QualityInfo.class), "", e);
            return new QualityInfo();
        }
    }

    public int getAlertReason() {
        return mAlertReason;
    }

    public String getAppModuleId() {
        return mAppModuleId;
    }

    public ConfigFailureInfo getConfigFailureInfo() {
        return mConfigFailureInfo;
    }

    public CryptFailureInfo getCryptFailureInfo() {
        return mCryptFailureInfo;
    }

    public long getCurrentStorageSum() {
        return mCurrentStorageSum;
    }

    public long getDataThreshold() {
        return mDataThreshold;
    }

    public NetworkUsedInfo getDataUsed() {
        return mDataUsed;
    }

    public long getDelayUploadTime() {
        return mDelayUploadTime;
    }

    public DiscardInfo getDiscardInfo() {
        return mDiscardInfo;
    }

    public long getEventTriggerSum() {
        return mEventTriggerSum;
    }

    public long getFileDataThreshold() {
        return mFileDataThreshold;
    }

    public long getFileWifiThreshold() {
        return mFileWifiThreshold;
    }

    public long getFrequent() {
        return mFrequent;
    }

    public long getFsCum() {
        return mFsCum;
    }

    public long getFsTd() {
        return mFsTd;
    }

    public ModuleFailureInfo getModuleFailureInfo() {
        return mModuleFailureInfo;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public ParamFailureInfo getParamFailureInfo() {
        return mParamFailureInfo;
    }

    public long getSaveNumThreshold() {
        return mSaveNumThreshold;
    }

    public long getThreadCount() {
        return mThreadCount;
    }

    public long getTime() {
        return mTime;
    }

    public long getTriggerUploadSize() {
        return mTriggerUploadSize;
    }

    public UploadFailureInfo getUploadFailureInfo() {
        return mUploadFailureInfo;
    }

    public long getUploadSuccessSum() {
        return mUploadSuccessSum;
    }

    public long getWifiThreshold() {
        return mWifiThreshold;
    }

    public NetworkUsedInfo getWifiUsed() {
        return mWifiUsed;
    }

    /**
     * Each of these on... methods adds exactly one per call and never resets its counter. Only the
     * matching setter can lower or clear it.
     */
    public void onEventTriggerIncrease() {
        mEventTriggerSum += 1;
    }

    public void onFsCum() {
        mFsCum += 1;
    }

    public void onFsTd() {
        mFsTd += 1;
    }

    public void onThreadCountIncrease() {
        mThreadCount += 1;
    }

    public void setAlertReason(int alertReason) {
        mAlertReason = alertReason;
    }

    public void setAppModuleId(String appModuleId) {
        mAppModuleId = appModuleId;
    }

    /**
     * These setters replace the nested bean reference itself, so passing null makes the matching
     * getter return null. The counts held in the old bean are then no longer reachable through
     * this object.
     */
    public void setConfigFailureInfo(ConfigFailureInfo configFailureInfo) {
        mConfigFailureInfo = configFailureInfo;
    }

    public void setCryptFailureInfo(CryptFailureInfo cryptFailureInfo) {
        mCryptFailureInfo = cryptFailureInfo;
    }

    public void setCurrentStorageSum(long currentStorageSum) {
        mCurrentStorageSum = currentStorageSum;
    }

    public void setDataThreshold(long dataThreshold) {
        mDataThreshold = dataThreshold;
    }

    public void setDataUsed(NetworkUsedInfo dataUsed) {
        mDataUsed = dataUsed;
    }

    public void setDelayUploadTime(long delayUploadTime) {
        mDelayUploadTime = delayUploadTime;
    }

    public void setDiscardInfo(DiscardInfo discardInfo) {
        mDiscardInfo = discardInfo;
    }

    public void setEventTriggerSum(long eventTriggerSum) {
        mEventTriggerSum = eventTriggerSum;
    }

    public void setFileDataThreshold(long fileDataThreshold) {
        mFileDataThreshold = fileDataThreshold;
    }

    public void setFileWifiThreshold(long fileWifiThreshold) {
        mFileWifiThreshold = fileWifiThreshold;
    }

    public void setFrequent(long frequent) {
        mFrequent = frequent;
    }

    public void setFsCum(long fsCum) {
        mFsCum = fsCum;
    }

    public void setFsTd(long fsTd) {
        mFsTd = fsTd;
    }

    public void setModuleFailureInfo(ModuleFailureInfo moduleFailureInfo) {
        mModuleFailureInfo = moduleFailureInfo;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParamFailureInfo(ParamFailureInfo paramFailureInfo) {
        mParamFailureInfo = paramFailureInfo;
    }

    public void setSaveNumThreshold(long saveNumThreshold) {
        mSaveNumThreshold = saveNumThreshold;
    }

    public void setThreadCount(long threadCount) {
        mThreadCount = threadCount;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTriggerUploadSize(long triggerUploadSize) {
        mTriggerUploadSize = triggerUploadSize;
    }

    public void setUploadFailureInfo(UploadFailureInfo uploadFailureInfo) {
        mUploadFailureInfo = uploadFailureInfo;
    }

    public void setUploadSuccessSum(long uploadSuccessSum) {
        mUploadSuccessSum = uploadSuccessSum;
    }

    public void setWifiThreshold(long wifiThreshold) {
        mWifiThreshold = wifiThreshold;
    }

    public void setWifiUsed(NetworkUsedInfo wifiUsed) {
        mWifiUsed = wifiUsed;
    }

}
