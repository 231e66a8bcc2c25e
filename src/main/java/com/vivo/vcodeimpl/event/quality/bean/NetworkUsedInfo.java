/*
 * Tracks amounts split into six categories plus a running total, written to JSON under short keys.
 * onIncrease adds each value both to mTotal and to the one category chosen by step code 0 to 5. As
 * long as only onIncrease changes the counters, mTotal equals the sum of the six categories.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class NetworkUsedInfo implements IIncrementation {

    /**
     * Sum of every accepted onIncrease value. setTotal or any category setter can break its match
     * with the category sum.
     */
    @JSONField(name = "t")
    public long mTotal;

    @JSONField(name = "c")
    public long mConfig;

    @JSONField(name = "h")
    public long mHotfix;

    @JSONField(name = "u")
    public long mUpload;

    @JSONField(name = "f")
    public long mFile;

    @JSONField(name = "m")
    public long mModule;

    @JSONField(name = "o")
    public long mOthers;

    public long getConfig() {
        return mConfig;
    }

    public long getFile() {
        return mFile;
    }

    public long getHotfix() {
        return mHotfix;
    }

    public long getModule() {
        return mModule;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getUpload() {
        return mUpload;
    }

    @Override
    @JSONField(deserialize = false, serialize = false)
    public boolean onIncrease(int step, long value) {
        // mTotal is raised before the step is checked and lowered again in the default branch, so
        // an unknown code leaves it unchanged. Example: onIncrease(1, 300) adds 300 to both
        // mConfig and mTotal, while onIncrease(9, 50) adds 50, removes it again and returns false.
        mTotal += value;
        switch (step) {
            case 0:
                mUpload += value;
                break;
            case 1:
                mConfig += value;
                break;
            case 2:
                mHotfix += value;
                break;
            case 3:
                mOthers += value;
                break;
            case 4:
                mFile += value;
                break;
            case 5:
                mModule += value;
                break;
            default:
                mTotal -= value;
                return false;
        }
        return true;
    }

    public void setConfig(long config) {
        mConfig = config;
    }

    public void setFile(long file) {
        mFile = file;
    }

    public void setHotfix(long hotfix) {
        mHotfix = hotfix;
    }

    public void setModule(long module) {
        mModule = module;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setTotal(long total) {
        mTotal = total;
    }

    public void setUpload(long upload) {
        mUpload = upload;
    }

}
