/*
 * One session record: begin and end clock readings plus the duration added so far. An end system
 * time of zero means the session is still open. deepClone copies both recorders, so a carried-over
 * session shares no objects with the cleared list.
 */
package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.session.TimeRecorder;

/**
 * @noinspection CanBeFinal
 */
@Keep
public class DurationInfo {
    @JSONField(name = "b")
    public final TimeRecorder mBegin;
    @JSONField(name = "e")
    public final TimeRecorder mEnd;
    @JSONField(name = "dur")
    public long mDuration;

    public TimeRecorder getBegin() {
        return mBegin;
    }

    /**
     * A zero or negative amount is ignored. Example: a total of 4000 stays 4000 after
     * addDuration(-5) and becomes 7000 after addDuration(3000).
     */
    public void addDuration(long duration) {
        if (duration > 0) {
            mDuration += duration;
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public TimeRecorder getEnd() {
        return mEnd;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public DurationInfo() {
        mBegin = new TimeRecorder();
        mEnd = new TimeRecorder();
    }

    public DurationInfo deepClone() {
        TimeRecorder tr = mBegin.deepClone();
        TimeRecorder te = mEnd.deepClone();
        return new DurationInfo(mDuration, tr, te);
    }

    public DurationInfo(long duration, TimeRecorder begin, TimeRecorder end) {
        mDuration = duration;
        mBegin = begin;
        mEnd = end;
    }
}
