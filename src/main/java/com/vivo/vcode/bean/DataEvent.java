/*
 * Holds one data event: its module and event ids, start time, a file name with raw bytes, an
 * optional rid and optional params. Constructors that take a start time check it with
 * RuleUtil.isLegalStartTime and fall back to the current time. Constructors without a start time
 * always stamp the current time. Getters and setters expose the fields directly, and toString
 * reports only the id, file name and byte count.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.Map;

@Keep
public class DataEvent {

    public String mModuleId;
    public String mEventId;
    public long mStartTime;
    public String mFileName;
    public byte[] mData;
    public String mRid;
    public Map<String, String> mParams;

    public DataEvent(String eventId, String fileName, byte[] data) {
        // Module id is left null here; callers can fill it in with setModuleId.
        this(null, eventId, System.currentTimeMillis(), fileName, data);
    }

    public DataEvent(String moduleId, String eventId, long startTime, String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        // An illegal start time is replaced by now rather than rejected.
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mFileName = fileName;
        mData = data;
        // Params stay null unless a constructor that takes a map sets them after this call.
        mParams = null;
    }

    public DataEvent(String moduleId, String eventId, long startTime, String fileName, byte[] data, Map<String, String> params) {
        this(moduleId, eventId, startTime, fileName, data);
        // The map is kept by reference, not copied.
        mParams = params;
    }

    public DataEvent(String moduleId, String eventId, String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        mStartTime = System.currentTimeMillis();
        mFileName = fileName;
        mData = data;
        mParams = null;
    }

    public DataEvent(String moduleId, String eventId, String fileName, byte[] data, Map<String, String> params) {
        this(moduleId, eventId, fileName, data);
        mParams = params;
    }

    public byte[] getData() {
        return mData;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getEventId() {
        return mEventId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getRid() {
        return mRid;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setStartTime(long startTime) {
        // Unlike the constructors, this stores the value without the legality check.
        mStartTime = startTime;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public String toString() {
        // A null data array is shown as size 0.
        return StringUtil.concat(
                "dataEvent[eventId:", mEventId,
                " fileName:", mFileName,
                ", size", (mData != null ? mData.length : 0),
                "]");
    }
}
