/*
 * Holds independent long counters, one per discard category, written to JSON under the short keys
 * in the JSONField annotations; @Keep stops a code shrinker from removing or renaming the class.
 * Every counter starts at zero. onIncrease picks one counter by an integer step code and adds a
 * value to it, while each setter overwrites its counter outright. The public fields and the
 * matching getter and setter pairs give the JSON mapper plain bean access.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class DiscardInfo implements IIncrementation {

    /**
     * Raised by step code 0. Each counter in this class is tied to exactly one step code and holds
     * the running sum of the values passed for that code.
     */
    @JSONField(name = "r")
    public long mReachSaveNumThreshold;

    @JSONField(name = "n")
    public long mNoLeftSpace;


    @JSONField(name = "e")
    public long mEventSizeOverLimit;


    @JSONField(name = "de")
    public long mDbError;


    @JSONField(name = "rs")
    public long mReachStNumThreshold;


    /**
     * Step code 15, and mDelDbError below takes step code 16. These two codes sit between the
     * event codes 11 and 12 and the file codes 51 to 55.
     */
    @JSONField(name = "dtn")
    public long mGetDbError;


    @JSONField(name = "ddn")
    public long mDelDbError;


    /**
     * Step code 5. Its case is written near the end of the switch, not next to step 4, but the
     * switch still dispatches it normally.
     */
    @JSONField(name = "fnp")
    public long mFileNoPermission;

    @JSONField(name = "frm")
    public long mFileRetryMax;


    @JSONField(name = "toof")
    public long mTooFrequently;


    /**
     * Step code 100, the largest code the switch accepts.
     */
    @JSONField(name = "u")
    public long mOthers;


    @JSONField(name = "eic")
    public long mEventIsClose;


    @JSONField(name = "ecn")
    public long mEventConfigIsNull;


    /**
     * Step codes 51 to 55 map, in order, onto this counter and the four that follow it.
     */
    @JSONField(name = "fne")
    public long mFileNotExist;

    @JSONField(name = "fnr")
    public long mFileCannotRead;


    @JSONField(name = "fioe")
    public long mFileIOExcetion;


    @JSONField(name = "fdiv")
    public long mFileDeleteInvalid;


    @JSONField(name = "pdn")
    public long mPatternDBError;

    public long getDbError() {
        return mDbError;
    }

    public long getDelDbError() {
        return mDelDbError;
    }

    public long getEventConfigIsNull() {
        return mEventConfigIsNull;
    }

    public long getEventIsClose() {
        return mEventIsClose;
    }

    public long getEventSizeOverLimit() {
        return mEventSizeOverLimit;
    }

    public long getFileCannotRead() {
        return mFileCannotRead;
    }

    public long getFileDeleteInvalid() {
        return mFileDeleteInvalid;
    }

    public long getFileIOExcetion() {
        return mFileIOExcetion;
    }

    public long getFileNoPermission() {
        return mFileNoPermission;
    }

    public long getFileNotExist() {
        return mFileNotExist;
    }

    public long getFileRetryMax() {
        return mFileRetryMax;
    }

    public long getGetDbError() {
        return mGetDbError;
    }

    public long getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getPatternDBError() {
        return mPatternDBError;
    }

    public long getReachSaveNumThreshold() {
        return mReachSaveNumThreshold;
    }

    public long getReachStNumThreshold() {
        return mReachStNumThreshold;
    }

    public long getTooFrequently() {
        return mTooFrequently;
    }

    /**
     * Adds value to the counter chosen by step and returns whether step was recognised. The value
     * is added as given, so a negative value lowers the counter, and a sum past Long.MAX_VALUE
     * wraps to a negative number. Example: onIncrease(52, 3) on a fresh instance leaves
     * mFileCannotRead at 3 and returns true.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int step, long value) {
        // The case labels are not in numeric order. The accepted codes are 0 to 7, 11, 12, 15, 16,
        // 51 to 55 and 100, so codes such as 8, 13 or 56 reach default.
        switch (step) {
            case 0:
                mReachSaveNumThreshold += value;
                break;
            case 1:
                mNoLeftSpace += value;
                break;
            case 2:
                mEventSizeOverLimit += value;
                break;
            case 3:
                mDbError += value;
                break;
            case 4:
                mReachStNumThreshold += value;
                break;
            case 6:
                mFileRetryMax += value;
                break;
            case 7:
                mTooFrequently += value;
                break;
            case 100:
                mOthers += value;
                break;
            case 12:
                mEventIsClose += value;
                break;
            case 11:
                mEventConfigIsNull += value;
                break;
            case 51:
                mFileNotExist += value;
                break;
            case 52:
                mFileCannotRead += value;
                break;
            case 53:
                mFileIOExcetion += value;
                break;
            case 54:
                mFileDeleteInvalid += value;
                break;
            case 55:
                mPatternDBError += value;
                break;
            case 5:
                mFileNoPermission += value;
                break;
            case 15:
                mGetDbError += value;
                break;
            case 16:
                mDelDbError += value;
                break;
            // An unknown step changes no counter and tells the caller it was ignored.
            default:
                return false;
        }
        return true;
    }

    /**
     * The setters replace a counter instead of adding to it, so calling one after onIncrease
     * throws away the sum built up so far.
     */
    public void setDbError(long dbError) {
        mDbError = dbError;
    }

    public void setDelDbError(long delDbError) {
        mDelDbError = delDbError;
    }

    public void setEventConfigIsNull(long eventConfigIsNull) {
        mEventConfigIsNull = eventConfigIsNull;
    }

    public void setEventIsClose(long eventIsClose) {
        mEventIsClose = eventIsClose;
    }

    public void setEventSizeOverLimit(long eventSizeOverLimit) {
        mEventSizeOverLimit = eventSizeOverLimit;
    }

    public void setFileCannotRead(long fileCannotRead) {
        mFileCannotRead = fileCannotRead;
    }

    public void setFileDeleteInvalid(long fileDeleteInvalid) {
        mFileDeleteInvalid = fileDeleteInvalid;
    }

    public void setFileIOExcetion(long fileIOExcetion) {
        mFileIOExcetion = fileIOExcetion;
    }

    public void setFileNoPermission(long fileNoPermission) {
        mFileNoPermission = fileNoPermission;
    }

    public void setFileNotExist(long fileNotExist) {
        mFileNotExist = fileNotExist;
    }

    public void setFileRetryMax(long fileRetryMax) {
        mFileRetryMax = fileRetryMax;
    }

    public void setGetDbError(long getDbError) {
        mGetDbError = getDbError;
    }

    public void setNoLeftSpace(long noLeftSpace) {
        mNoLeftSpace = noLeftSpace;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setPatternDBError(long patternDBError) {
        mPatternDBError = patternDBError;
    }

    public void setReachSaveNumThreshold(long reachSaveNumThreshold) {
        mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    public void setReachStNumThreshold(long reachStNumThreshold) {
        mReachStNumThreshold = reachStNumThreshold;
    }

    public void setTooFrequently(long tooFrequently) {
        mTooFrequently = tooFrequently;
    }

}
