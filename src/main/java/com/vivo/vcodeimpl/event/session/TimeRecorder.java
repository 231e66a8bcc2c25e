/*
 * Records three clock readings for one moment: system time, uptime and elapsed real time. They are
 * serialized under one-letter JSON keys, and each field stays zero until set. deepClone gives an
 * independent copy, so a cloned session record does not share recorders with the original.
 */
package com.vivo.vcodeimpl.event.session;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;

/**
 * 时间记录对象
 *
 * @noinspection CanBeFinal
 */
@Keep
public class TimeRecorder {

    /**
     * 系统时间:可能因时间被修改而出现问题
     **/
    @JSONField(name = "t")
    public long systemTime;
    /**
     * 本次开机后到此刻的非休眠时间
     **/
    @JSONField(name = "u")
    public long upTime;
    /**
     * 本次开机后到此刻的总时间
     **/
    @JSONField(name = "e")
    public long elapsedRealTime;

    /**
     * All fields stay zero, and DurationEvent treats a zero system time or uptime as not yet
     * recorded.
     */
    public TimeRecorder() {
        /* empty */
    }

    /**
     * The three longs are copied into a new instance, so later setter calls on either object do
     * not affect the other.
     */
    public TimeRecorder deepClone() {
        return new TimeRecorder(systemTime, upTime, elapsedRealTime);
    }

    public long getElapsedRealTime() {
        return elapsedRealTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setElapsedRealTime(long elapsedRealTime) {
        this.elapsedRealTime = elapsedRealTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public TimeRecorder(long systemTime, long upTime, long elapsedRealTime) {
        this.systemTime = systemTime;
        this.upTime = upTime;
        this.elapsedRealTime = elapsedRealTime;
    }
}
