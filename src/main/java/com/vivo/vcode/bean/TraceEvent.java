/*
 * Carries one trace event from the caller to the tracker. Event id, start time and parameters are
 * fixed at construction, while module id, pierce parameters and record id can be changed later.
 * The maps are kept by reference, not copied, so the caller's later changes to them show through.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * A trace event: module, event id, start time and parameters; parameters to pass through
 * unchanged (pierce) and a record id are optional.
 */
@Keep
public class TraceEvent {
    /**
     * Not final, unlike eventId and startTime, because setModuleId can reassign it.
     */
    private String moduleId;
    private final String eventId;
    private final long startTime;
    private final Map<String, String> params;
    /**
     * Null until setPierceParams is called, so readers must allow for null.
     */
    private Map<String, String> pierceParams;
    /**
     * Null until setRid is called.
     */
    private String rid;

    public TraceEvent(String moduleId, String eventId, long startTime, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.params = params;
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

    public long getStartTime() {
        return startTime;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    @Override
    public String toString() {
        // pierceParams and rid are not part of this text, so two events that differ only in those
        // print alike.
        return "TraceEvent[" + moduleId + ", " + eventId + ", " + startTime + ", " + params + "]";
    }
}
