/*
 * Holds one trace event as it is stored in the trace database and serialized by fastjson, with
 * each field written under the JSON key in its JSONField annotation. It adds trace data (three
 * string maps, session, size, start time, setup flag and version info) to the fields inherited
 * from DbEntity, and reports its type as "trace". The no-argument constructor draws a new rid from
 * ContextProvider, while the String constructor keeps the one it is given.
 */
package com.vivo.vcodeimpl.db.trace;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.util.ContextProvider;

import java.util.Map;

/**
 * trace事件实体
 */
@Keep
public class TraceDbEntity extends DbEntity {

    @JSONField(name = "params")
    public Map<String, String> params;
    @JSONField(name = "pierceParams")
    public Map<String, String> pierceParams;
    @JSONField(name = "preParams")
    public Map<String, String> preParams;
    /**
     * Starts as an empty string rather than null, so an entity whose id is never set still has a
     * non-null traceId.
     */
    @JSONField(name = "traceId")
    public String traceId = "";
    @JSONField(name = "netLimit")
    public int netLimit;
    @JSONField(name = "sessionId")
    public String sessionId;
    @JSONField(name = "size")
    public long size;
    /**
     * Serialized under the short key "st", unlike the other fields, whose keys match their names.
     */
    @JSONField(name="st")
    public long startTime;
    @JSONField(name = "setup")
    public boolean setup;
    @JSONField(name = "no")
    public String no;
    @JSONField(name = "ms")
    public String ms;
    @JSONField(name = "versionInfo")
    public String versionInfo;

    /**
     * Each entity built this way gets a fresh rid from ContextProvider.createRid, assigned after
     * the DbEntity constructor has run.
     */
    public TraceDbEntity() {
        super();
        rid = ContextProvider.createRid();
    }
    public Map<String, String> getParams() {
        return params;
    }
    public Map<String, String> getPierceParams() {
        return pierceParams;
    }
    public Map<String, String> getPreParams() {
        return preParams;
    }
    public int getNetLimit() {
        return netLimit;
    }
    public String getSessionId() {
        return sessionId;
    }
    public long getSize() {
        return size;
    }
    public long getStartTime() {
        return startTime;
    }
    public boolean isSetup() {
        return setup;
    }
    public String getNo() {
        return no;
    }
    public String getMs() {
        return ms;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPierceParams(Map<String, String> params) {
        this.pierceParams = params;
    }
    public void setPreParams(Map<String, String> params) {
        this.preParams = params;
    }

    /**
     * Checks only for null, so an empty map still counts as present.
     */
    public boolean hasPreParams() {
        return preParams != null;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSize(long size) {
        this.size = size;
    }
    public void setSetup(boolean setup) {
        this.setup = setup;
    }
    public void setNo(String no) {
        this.no = no;
    }
    public void setMs(String ms) {
        this.ms = ms;
    }
    public void setstartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
    /**
     * Does not call createRid; the given rid is stored as is, even if it is null.
     */
    public TraceDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        return "trace";
    }

    @Override
    public String toString() {
        // Leaves out startTime, versionInfo and rid, so these never appear in log output built
        // from this string.
        return "TraceDbEntity{"
                + "params=" + params
                + ", pierceParams=" + pierceParams
                + ", preParams=" + preParams
                + ", traceId='" + traceId + '\''
                + ", netLimit=" + netLimit
                + ", sessionId='" + sessionId + '\''
                + ", size=" + size
                + ", setup=" + setup
                + ", no='" + no + '\''
                + ", ms='" + ms + '\''
                + ", id=" + id
                + ", eventId='" + eventId + '\''
                + ", moduleId='" + moduleId + '\''
                + ", eventTime=" + eventTime + '}';
    }
}
