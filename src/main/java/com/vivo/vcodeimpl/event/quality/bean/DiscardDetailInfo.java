/*
 * Counts, for each discard or delivery reason, how many times each event key was seen, and stores
 * its creation time; all of it goes to JSON under short field names. onIncrease maps a reason code
 * to one map, creating that map on first use. calcEventCount then adds one for each key, and
 * unknown codes return false. sizeOver estimates the serialised size of the maps and reports when
 * one map, or a running total, passes 512 KiB. mReachStNumThreshold has no code in onIncrease and
 * only changes through its setter.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementationDetail;

import java.util.Iterator;
import java.util.Map;

/**
 * 丢弃记录
 *
 */
@Keep
public class DiscardDetailInfo implements IIncrementationDetail {

    /**
     * 524288 is 512 * 1024 bytes, the limit that each estimate in sizeOver is compared against.
     */
    private static final long MAX_MAP_LENGTH = 524288L;

    /**
     * Each map holds event key to count, and stays null until the first code for it arrives.
     */
    @JSONField(name = "r")
    public Map<String, Long> mReachSaveNumThreshold;

    @JSONField(name = "rs")
    public Map<String, Long> mReachStNumThreshold;

    @JSONField(name = "dtn")
    public Map<String, Long> mGetDbError;

    @JSONField(name = "n")
    public Map<String, Long> mNoLeftSpace;

    @JSONField(name = "frm")
    public Map<String, Long> mFileRetryMax;

    @JSONField(name = "fnp")
    public Map<String, Long> mFileNoPermission;

    @JSONField(name = "toof")
    public Map<String, Long> mTooFrequently;

    @JSONField(name = "de")
    public Map<String, Long> mDbError;

    @JSONField(name = "e")
    public Map<String, Long> mEventSizeOverLimit;

    /**
     * Code 101 feeds this map and code 102 feeds mUploadSuccessSum; sizeOver checks each of the
     * two on its own and leaves both out of its running total.
     */
    @JSONField(name = "ts")
    public Map<String, Long> mEventTriggerSum;

    @JSONField(name = "uss")
    public Map<String, Long> mUploadSuccessSum;

    // 配置为空
    @JSONField(name = "ecn")
    public Map<String, Long> mEventConfigIsNull;

    // 事件已关
    @JSONField(name = "eic")
    public Map<String, Long> mEventIsClose;

    @JSONField(name = "tep")
    public Map<String, Long> mTypeErrorParams;

    @JSONField(name = "lsp")
    public Map<String, Long> mParams;

    @JSONField(name = "u")
    public Map<String, Long> mOthers;

    /**
     * Creation time in ms, set in the constructor; setTime can replace it.
     */
    @JSONField(name = "t")
    public long mTime;

    public DiscardDetailInfo() {
        mTime = System.currentTimeMillis();
    }

    /**
     * One code feeds one map, except code 1, which feeds both mNoLeftSpace and mGetDbError. For
     * example, onIncrease(1, {"a"}) adds one to "a" in each of them. Code 15 feeds mGetDbError
     * alone. With null or empty keys, a valid code still creates its map and returns true, but
     * counts nothing.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean onIncrease(int code, String[] keys) {
        switch (code) {
            case 0:
                if (mReachSaveNumThreshold == null) {
                    mReachSaveNumThreshold = new ArrayMap<>();
                }
                calcEventCount(mReachSaveNumThreshold, keys);
                break;
            case 15:
                if (mGetDbError == null) {
                    mGetDbError = new ArrayMap<>();
                }
                calcEventCount(mGetDbError, keys);
                break;
            case 3:
                if (mDbError == null) {
                    mDbError = new ArrayMap<>();
                }
                calcEventCount(mDbError, keys);
                break;
            case 1:
                if (mNoLeftSpace == null) {
                    mNoLeftSpace = new ArrayMap<>();
                }
                calcEventCount(mNoLeftSpace, keys);
                if (mGetDbError == null) {
                    mGetDbError = new ArrayMap<>();
                }
                calcEventCount(mGetDbError, keys);
                break;
            case 5:
                if (mFileNoPermission == null) {
                    mFileNoPermission = new ArrayMap<>();
                }
                calcEventCount(mFileNoPermission, keys);
                break;
            case 6:
                if (mFileRetryMax == null) {
                    mFileRetryMax = new ArrayMap<>();
                }
                calcEventCount(mFileRetryMax, keys);
                break;
            case 2:
                if (mEventSizeOverLimit == null) {
                    mEventSizeOverLimit = new ArrayMap<>();
                }
                calcEventCount(mEventSizeOverLimit, keys);
                break;
            case 7:
                if (mTooFrequently == null) {
                    mTooFrequently = new ArrayMap<>();
                }
                calcEventCount(mTooFrequently, keys);
                break;
            case 101:
                if (mEventTriggerSum == null) {
                    mEventTriggerSum = new ArrayMap<>();
                }
                calcEventCount(mEventTriggerSum, keys);
                break;
            case 102:
                if (mUploadSuccessSum == null) {
                    mUploadSuccessSum = new ArrayMap<>();
                }
                calcEventCount(mUploadSuccessSum, keys);
                break;
            case 100:
                if (mOthers == null) {
                    mOthers = new ArrayMap<>();
                }
                calcEventCount(mOthers, keys);
                break;
            case 11:
                if (mEventConfigIsNull == null) {
                    mEventConfigIsNull = new ArrayMap<>();
                }
                calcEventCount(mEventConfigIsNull, keys);
                break;
            case 12:
                if (mEventIsClose == null) {
                    mEventIsClose = new ArrayMap<>();
                }
                calcEventCount(mEventIsClose, keys);
                break;
            case 20:
                if (mTypeErrorParams == null) {
                    mTypeErrorParams = new ArrayMap<>();
                }
                calcEventCount(mTypeErrorParams, keys);
                break;
            case 19:
                if (mParams == null) {
                    mParams = new ArrayMap<>();
                }
                calcEventCount(mParams, keys);
                break;
            default:
                // 非有效码
                return false;
        }
        return true;
    }

    /**
     * Each array element counts once, so duplicates add more than one. For example, {"a":2} with
     * keys {"a","a","c"} becomes {"a":4,"c":1}. A key with no entry yet starts from 0.
     */
    private void calcEventCount(Map<String, Long> map, String[] keys) {
        if (keys != null && keys.length > 0) {
            Long count;
            for (String event : keys) {
                count = map.get(event);
                if (count == null) {
                    count = 0L;
                }
                map.put(event, (count + 1));
            }
        }
    }

    /**
     * The first two checks cover mEventTriggerSum and mUploadSuccessSum, each on its own. From
     * mEventSizeOverLimit on, the lengths add up into one running total, which is checked after
     * each map is added. mReachSaveNumThreshold, mReachStNumThreshold, mGetDbError, mNoLeftSpace
     * and mOthers are not measured.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean sizeOver() {
        long mapLength = getMapLength(mEventTriggerSum);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength = getMapLength(mUploadSuccessSum);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        // Assignment rather than +=, so the running total starts at mEventSizeOverLimit's length
        // and does not carry over the two maps checked above.
        mapLength = getMapLength(mEventSizeOverLimit);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mDbError);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mFileRetryMax);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mFileNoPermission);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mTooFrequently);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mEventConfigIsNull);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mEventIsClose);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mTypeErrorParams);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        mapLength += getMapLength(mParams);
        if (mapLength > MAX_MAP_LENGTH) {
            return true;
        }
        return false;
    }

    /**
     * Estimates size as the key's bytes in the default charset plus 8 for each long value. For
     * example, a key "login" adds 5 + 8 = 13, and a null or empty key adds only 8. A null or empty
     * map gives 0.
     */
    private long getMapLength(Map<String, Long> map) {
        long length = 0;
        if (map != null && !map.isEmpty()) {
            Iterator<String> keyIterator = map.keySet().iterator();
            String key;
            while (keyIterator.hasNext()) {
                key = keyIterator.next();
                if (!TextUtils.isEmpty(key)) {
                    length += key.getBytes().length;
                }
                length += 8L;
            }
        }
        return length;
    }

    /**
     * These accessors hand out and store the map objects themselves, so a change made through a
     * returned map changes this object too.
     */
    @SuppressWarnings("unused")
    public Map<String, Long> getDbError() {
        return mDbError;
    }

    public Map<String, Long> getEventConfigIsNull() {
        return mEventConfigIsNull;
    }

    public Map<String, Long> getEventIsClose() {
        return mEventIsClose;
    }

    public Map<String, Long> getEventSizeOverLimit() {
        return mEventSizeOverLimit;
    }

    public Map<String, Long> getEventTriggerSum() {
        return mEventTriggerSum;
    }

    public Map<String, Long> getFileNoPermission() {
        return mFileNoPermission;
    }

    public Map<String, Long> getFileRetryMax() {
        return mFileRetryMax;
    }

    public Map<String, Long> getGetDbError() {
        return mGetDbError;
    }

    public Map<String, Long> getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public Map<String, Long> getOthers() {
        return mOthers;
    }

    public Map<String, Long> getParams() {
        return mParams;
    }

    public Map<String, Long> getReachSaveNumThreshold() {
        return mReachSaveNumThreshold;
    }

    public Map<String, Long> getReachStNumThreshold() {
        return mReachStNumThreshold;
    }

    public long getTime() {
        return mTime;
    }

    public Map<String, Long> getTooFrequently() {
        return mTooFrequently;
    }

    public Map<String, Long> getTypeErrorParams() {
        return mTypeErrorParams;
    }

    public Map<String, Long> getUploadSuccessSum() {
        return mUploadSuccessSum;
    }

    public void setDbError(Map<String, Long> dbError) {
        mDbError = dbError;
    }

    public void setEventConfigIsNull(Map<String, Long> eventConfigIsNull) {
        mEventConfigIsNull = eventConfigIsNull;
    }

    public void setEventIsClose(Map<String, Long> eventIsClose) {
        mEventIsClose = eventIsClose;
    }

    public void setEventSizeOverLimit(Map<String, Long> eventSizeOverLimit) {
        mEventSizeOverLimit = eventSizeOverLimit;
    }

    public void setEventTriggerSum(Map<String, Long> eventTriggerSum) {
        mEventTriggerSum = eventTriggerSum;
    }

    public void setFileNoPermission(Map<String, Long> fileNoPermission) {
        mFileNoPermission = fileNoPermission;
    }

    public void setFileRetryMax(Map<String, Long> fileRetryMax) {
        mFileRetryMax = fileRetryMax;
    }

    public void setGetDbError(Map<String, Long> getDbError) {
        mGetDbError = getDbError;
    }

    public void setNoLeftSpace(Map<String, Long> noLeftSpace) {
        mNoLeftSpace = noLeftSpace;
    }

    public void setOthers(Map<String, Long> others) {
        mOthers = others;
    }

    public void setParams(Map<String, Long> params) {
        mParams = params;
    }

    public void setReachSaveNumThreshold(Map<String, Long> reachSaveNumThreshold) {
        mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    public void setReachStNumThreshold(Map<String, Long> reachStNumThreshold) {
        mReachStNumThreshold = reachStNumThreshold;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTooFrequently(Map<String, Long> tooFrequently) {
        mTooFrequently = tooFrequently;
    }

    public void setTypeErrorParams(Map<String, Long> typeErrorParams) {
        mTypeErrorParams = typeErrorParams;
    }

    public void setUploadSuccessSum(Map<String, Long> uploadSuccessSum) {
        mUploadSuccessSum = uploadSuccessSum;
    }
}
