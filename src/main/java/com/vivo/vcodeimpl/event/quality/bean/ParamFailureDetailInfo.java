/*
 * Describes one parameter failure record: event id, version, app version, parameter and a count,
 * written to JSON under short keys. Unlike the counter beans it has no onIncrease, so the count
 * changes only through a constructor or setCount.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;

@Keep
public class ParamFailureDetailInfo {

    @JSONField(name = "ei")
    public String eventId;

    @JSONField(name = "v")
    public String version;

    @JSONField(name = "av")
    public String appVersion;

    @JSONField(name = "p")
    public String param;

    @JSONField(name = "c")
    public long count;


    /**
     * Leaves appVersion null, whereas the five-argument constructor fills it in. Both constructors
     * store the arguments as given, with no checks.
     */
    public ParamFailureDetailInfo(String eventId,String version,String param,long count) {
        this.version = version;
        this.eventId = eventId;
        this.param = param;
        this.count = count;
    }

    public ParamFailureDetailInfo(String eventId,String version,String appVersion,String param,long count) {
        this.version = version;
        this.appVersion = appVersion;
        this.eventId = eventId;
        this.param = param;
        this.count = count;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getCount() {
        return count;
    }

    public String getEventId() {
        return eventId;
    }

    public String getParam() {
        return param;
    }

    public String getVersion() {
        return version;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public void setCount(long count) {
        this.count = count;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
