/*
 * Carries one tracked event: module and event id, start time, duration, an optional rid and an
 * optional string params map. Every typed constructor funnels into the five-argument one. That
 * constructor replaces an illegal start time with now, copies a non-empty map, and leaves params
 * null for a null or empty map. Two internal flags, desensitization and AIE sync, are stored as
 * extra entries in the same params map, and every access to that map locks on the instance.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.util.JsonUtil2;

import java.util.HashMap;
import java.util.Map;

@Keep
public class SingleEvent {

    public String mModuleId;

    public String mEventId;

    public long mStartTime;

    public long mDuration;

    public String mRid;

    public Map<String, String> mParams;

    public SingleEvent(@NonNull String eventId, String startTime, String eventDuration, Map<String, String> params) {
        // Unparsable text becomes 0L for both start and duration, and the start then goes through
        // the same legality check as any other value.
        this(eventId, StringUtil.parse2Long(startTime, 0L), StringUtil.parse2Long(eventDuration, 0L), params);
    }

    public SingleEvent(@NonNull String eventId, long duration, Map<String, String> params) {
        this(eventId, System.currentTimeMillis(), duration, params);
    }

    public SingleEvent(@NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        this(null, eventId, startTime, duration, params);
    }

    public SingleEvent(@NonNull String moduleId, @NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mDuration = duration;
        if (null != params && !params.isEmpty()) {
            // The copy keeps the caller's map and this event's map apart, so later changes to one,
            // including the flag entries added below, do not reach the other.
            mParams = new HashMap<>(params);
        } else {
            mParams = null;
        }
    }

    /**
     * Leaves ids and params null; only the start time is set.
     */
    public SingleEvent() {
        mStartTime = System.currentTimeMillis();
    }

    public String getEventId() {
        return mEventId;
    }

    /**
     * 拿到全部参数，包括是否需要同步AIE、是否需要脱敏的标记
     */
    public Map<String, String> getAllParams() {
        // Returns the live map, including the __vcode_ flag entries.
        synchronized (this) {
            return mParams;
        }
    }

    public Map<String, String> getParams() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return mParams;
            }
            // Non-empty params go through JsonUtil2.processParams with this event's ids; null or
            // empty maps are returned as they are.
            return JsonUtil2.processParams(mModuleId, mEventId, mParams);
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getRid() {
        return mRid;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        synchronized (this) {
            // Stored by reference, unlike the constructor's copy.
            mParams = params;
        }
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setNeedDesen(boolean isNeedDesen) {
        synchronized (this) {
            // With no params the flag is dropped, so an event without params never carries it.
            if (mParams == null || mParams.size() == 0) {
                return;
            }
            mParams.put("__vcode_needDesen", String.valueOf(isNeedDesen));
        }
    }

    public boolean isNeedDesen() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            // When params exist the default is true: only the exact text "false" turns it off, so
            // a map without the key reads true. With no params it reads false.
            return !("false".equals(mParams.get("__vcode_needDesen")));
        }
    }

    public void setNeedSync2AIE(boolean is) {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return;
            }
            mParams.put("__vcode_needSync2aie", String.valueOf(is));
        }
    }

    public boolean isNeedSync2AIE() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            // The default is the opposite here: only the exact text "true" turns it on.
            return "true".equals(mParams.get("__vcode_needSync2aie"));
        }
    }

    @Override
    public String toString() {
        return StringUtil.concat(
                "mEventId:", mEventId,
                " mStartTime:", mStartTime,
                " mDuration:", mDuration);
    }
}
