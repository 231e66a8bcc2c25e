/*
 * Base of the stored event types: six public fields serialized by fastjson under the short keys in
 * their annotations, each with a plain getter and setter, and getType, which the subclass answers.
 */
package com.vivo.vcodeimpl.db.interf;

import com.vivo.vcode.fastjson.annotation.JSONField;

/**
 * A stored event: row id, record id, module, event, when it happened and how long its upload is
 * held back (ms).
 */
public abstract class DbEntity {
    /**
     * The row's _id; the stores' update and delete pick the row by this value, so it must come
     * from a query before either is called.
     */
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "rid")
    public String rid;
    @JSONField(name = "mid")
    public String moduleId;
    @JSONField(name = "eid")
    public String eventId;
    @JSONField(name = "t")
    public long eventTime;
    /**
     * The only field SqliteDbDao.update writes back, as the delay_time column.
     */
    @JSONField(name = "dt")
    public int delayTime;

    /** "single", "trace" or "file". */
    public abstract String getType();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
