/*
 * Counts request outcomes as eight long counters, one of them mSuccess and the rest failure kinds,
 * each written to JSON under the short key in its annotation. onIncrease maps a step code from 0
 * to 7 onto one counter and adds the value. The setters overwrite counters directly and the
 * getters read them, with no other logic.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class ModuleFailureInfo implements IIncrementation {

    @JSONField(name = "cf")
    public long mConnectFail;

    @JSONField(name = "dp")
    public long mDataParse;

    @JSONField(name = "u")
    public long mOthers;

    @JSONField(name = "sd")
    public long mServerDataError;

    @JSONField(name = "s4")
    public long mSrv400;

    @JSONField(name = "s5")
    public long mSrv500;


    /**
     * Takes step code 7, the last accepted code, and not the code next to mSrv500, which is step
     * 1.
     */
    @JSONField(name = "sr")
    public long mSrv501;


    @JSONField(name = "s")
    public long mSuccess;

    public long getConnectFail() {
        return mConnectFail;
    }

    public long getDataParse() {
        return mDataParse;
    }

    public long getOthers() {
        return mOthers;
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

    /**
     * The step codes map as 0 to mSuccess, 1 to mSrv500, 2 to mSrv400, 3 to mServerDataError, 4 to
     * mDataParse, 5 to mConnectFail, 6 to mOthers and 7 to mSrv501. Any other code, negatives
     * included, changes nothing and returns false. Example: onIncrease(2, 1) raises mSrv400 by one
     * and returns true.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int step, long value) {
        switch (step) {
            case 0:
                mSuccess += value;
                break;
            case 1:
                mSrv500 += value;
                break;
            case 2:
                mSrv400 += value;
                break;
            case 3:
                mServerDataError += value;
                break;
            case 4:
                mDataParse += value;
                break;
            case 5:
                mConnectFail += value;
                break;
            case 6:
                mOthers += value;
                break;
            case 7:
                mSrv501 += value;
                break;
            default:
                return false;
        }
        return true;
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
