/*
 * Sums config-update outcomes into counters and writes them to JSON under short names set by
 * fastjson JSONField. onIncrease maps a result code from 0 to 7 to one counter and adds the given
 * amount to it. Any other code returns false and changes nothing. recordReason keeps, for each
 * reason tag, the time it was last recorded. The getters and setters let the JSON library read and
 * write the fields, while both behaviour methods are kept out of serialization.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

import java.util.Map;

/**
 * 服务器配置更新品控统计
 */
@Keep
public class ConfigFailureInfo implements IIncrementation {

    @JSONField(name = "s")
    public long mSuccess;

    @JSONField(name = "s5")
    public long mSrv500;

    @JSONField(name = "s4")
    public long mSrv400;

    @JSONField(name = "sd")
    public long mServerDataError;

    @JSONField(name = "dp")
    public long mDataParse;

    @JSONField(name = "cf")
    public long mConnectFail;

    @JSONField(name = "u")
    public long mOthers;

    @JSONField(name = "sr")
    public long mSrv501;

    /**
     * Reason tag to last record time in ms; stays null until recordReason first runs.
     */
    @JSONField(name = "rcr")
    public Map<String, Long> requstConfReason;

    /**
     * The amount is added as given, with no overflow check. For example, onIncrease(1, 3) adds 3
     * to mSrv500 and returns true, while onIncrease(8, 1) returns false. Code 7 feeds mSrv501,
     * which is the last field, not the one after mSrv400.
     */
    @JSONField(deserialize = false, serialize = false)
    @Override
    public boolean onIncrease(int code, long duration) {
        switch (code) {
            case 0:
                mSuccess += duration;
                break;
            case 1:
                mSrv500 += duration;
                break;
            case 2:
                mSrv400 += duration;
                break;
            case 3:
                mServerDataError += duration;
                break;
            case 4:
                mDataParse += duration;
                break;
            case 5:
                mConnectFail += duration;
                break;
            case 6:
                mOthers += duration;
                break;
            case 7:
                mSrv501 += duration;
                break;
            default:
                // 非有效码
                return false;
        }
        return true;
    }

    /**
     * The map is created on first use. A repeated tag overwrites its earlier time, so each tag
     * keeps one entry holding its latest time.
     */
    @JSONField(deserialize = false, serialize = false)
    public void recordReason(String tag) {
        if (requstConfReason == null) {
            requstConfReason = new ArrayMap<>();
        }
        requstConfReason.put(tag, System.currentTimeMillis());
    }

    /**
     * Plain accessors for JSON binding; they read and write the counters with no checks.
     */
    public long getConnectFail() {
        return mConnectFail;
    }

    public long getDataParse() {
        return mDataParse;
    }

    public long getOthers() {
        return mOthers;
    }

    public Map<String, Long> getRequstConfReason() {
        return requstConfReason;
    }

    public long getServerDataError() {
        return mServerDataError;
    }

    public long getSrv400() {
        return mSrv400;
    }

    public long getSrv500() {
        return mSrv500;
    }

    public long getSrv501() {
        return mSrv501;
    }

    public long getSuccess() {
        return mSuccess;
    }

    public void setConnectFail(long connectFail) {
        mConnectFail = connectFail;
    }

    public void setDataParse(long dataParse) {
        mDataParse = dataParse;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setRequstConfReason(
            Map<String, Long> requstConfReason) {
        this.requstConfReason = requstConfReason;
    }

    public void setServerDataError(long serverDataError) {
        mServerDataError = serverDataError;
    }

    public void setSrv400(long srv400) {
        mSrv400 = srv400;
    }

    public void setSrv500(long srv500) {
        mSrv500 = srv500;
    }

    public void setSrv501(long srv501) {
        mSrv501 = srv501;
    }

    public void setSuccess(long success) {
        mSuccess = success;
    }
}
