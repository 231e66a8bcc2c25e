/*
 * Holds one single-event record: an event number, an ms value, the event body text, its size, a
 * network limit, version info and a start time, plus the fields inherited from DbEntity. JSONField
 * maps these to short keys such as no, ms and st for fastjson, and getType returns the tag single.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.util.ContextProvider;

public class SingleDbEntity extends DbEntity {
    @JSONField(name = "no")
    public String eventNo;
    @JSONField(name = "ms")
    public String ms;
    @JSONField(name = "event")
    public String event;
    @JSONField(name = "size")
    public long size;
    @JSONField(name = "netLimit")
    public int netLimit;
    @JSONField(name = "versionInfo")
    public String versionInfo;
    // 开始
    @JSONField(name = "st")
    public long startTime;

    /**
     * The no-arg constructor gives each new entity a rid from ContextProvider.createRid. The
     * String constructor uses the caller's rid instead, which may be null.
     */
    public SingleDbEntity() {
        //添加一个默认值
        this.rid = ContextProvider.createRid();
    }

    public SingleDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        return "single";
    }

    /**
     * These overrides read and write the inherited eventTime field directly.
     */
    @Override
    public long getEventTime() {
        return eventTime;
    }

    @Override
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventNo() {
        return eventNo;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setVersionInfo(String versionInfo){
        this.versionInfo = versionInfo;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * The parameter is named networkType, but its value is stored unchanged in netLimit.
     */
    public void setNetLimit(int networkType) {
        this.netLimit = networkType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
}
