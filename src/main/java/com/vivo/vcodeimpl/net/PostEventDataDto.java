/*
 * Holds one event report for serialization by fastjson, whose JSONField names give the short keys
 * written on the wire. The outer object carries who reports: module, package, module version, sdk
 * version, device model, os and device ids. Each PostEvent in events carries one event. Only
 * setters are shown, so values come in through the report-building code, and any field that is
 * never set is written with its Java default, or left out if that default is null.
 */
package com.vivo.vcodeimpl.net;

import com.vivo.vcode.fastjson.annotation.JSONField;

import org.json.JSONObject;

import java.util.List;

/**
 * Body of an event report: who reports (app, module version, device, sdk) and the events.
 */
public class PostEventDataDto {
    /**
     * The Java names are longer than the keys, so search for a key in the JSON body by its
     * JSONField name.
     */
    @JSONField(name = "mid")
    private String moduleId;
    @JSONField(name = "pkg")
    private String pkg;
    @JSONField(name = "mvc")
    private String moduleVersionCode;
    @JSONField(name = "mvn")
    private String moduleVersionName;
    /**
     * A long, not a string, so an unset version is 0 rather than null.
     */
    @JSONField(name = "sv")
    private long sdkVersion;
    @JSONField(name = "model")
    private String model;
    @JSONField(name = "os")
    private String os;
    @JSONField(name = "vaid")
    private String vaid;
    @JSONField(name = "oaid")
    private String oaid;
    /**
     * The list is stored as passed, without a copy, so changes to it after setEvents show in the
     * body.
     */
    @JSONField(name = "events")
    private List<PostEvent> events;

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setModuleVersionCode(String moduleVersionCode) {
        this.moduleVersionCode = moduleVersionCode;
    }

    public void setModuleVersionName(String moduleVersionName) {
        this.moduleVersionName = moduleVersionName;
    }

    public void setSdkVersion(long sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setEvents(List<PostEvent> events) {
        this.events = events;
    }

    /** One reported event. */
    public static class PostEvent {
        @JSONField(name = "no")
        private String no;
        @JSONField(name = "eid")
        private String eventId;
        @JSONField(name = "rid")
        private String rid;
        /**
         * Primitive fields such as du, type and net are written as 0 when unset.
         */
        @JSONField(name = "du")
        private long duration;
        @JSONField(name = "ms")
        private String ms;
        @JSONField(name = "type")
        private int type;
        /**
         * Held as text, not as a JSON object, so params are serialized as a quoted JSON string.
         */
        @JSONField(name = "params")
        private String params;
        @JSONField(name = "sct")
        private String sct;
        @JSONField(name = "st")
        private String st;
        @JSONField(name = "to")
        private String to;
        @JSONField(name = "net")
        private int net;
        /**
         * Written under the key uid even though the Java field is accountId.
         */
        @JSONField(name = "uid")
        private String accountId;

        public void setNo(String no) {
            this.no = no;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Converts the object to its JSON text at call time, so later changes to the passed object
         * are not reflected; null stays null.
         */
        public void setParams(JSONObject params) {
            this.params = params == null ? null : params.toString();
        }

        public void setSct(String sct) {
            this.sct = sct;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setNet(int net) {
            this.net = net;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }
}
