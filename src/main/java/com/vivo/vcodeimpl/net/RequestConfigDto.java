package com.vivo.vcodeimpl.net;

import com.vivo.vcode.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Body of a rule (config) request: who asks (app, device, sdk) and the modules whose config it
 * holds, with the times of the config it has.
 */
public class RequestConfigDto {
    @JSONField(name = "pkg")
    private String pkg;
    @JSONField(name = "av")
    private String appVersion;
    @JSONField(name = "sv")
    private long sdkVersion;
    @JSONField(name = "model")
    private String model;
    @JSONField(name = "os")
    private String os;
    @JSONField(name = "type")
    private String type;
    @JSONField(name = "vs")
    private String vs;
    @JSONField(name = "mdls")
    private List<RequestModuleDto> mdls;

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public void setMdls(List<RequestModuleDto> mdls) {
        this.mdls = mdls;
    }

    /** One module of the request: id, version, and the times of the config held (0: none). */
    public static class RequestModuleDto {
        @JSONField(name = "mid")
        private String mid;
        @JSONField(name = "mvs")
        private String mvs;
        @JSONField(name = "ctime")
        private long ctime;
        @JSONField(name = "ptime")
        private long ptime;

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setMvs(String mvs) {
            this.mvs = mvs;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public void setPtime(long ptime) {
            this.ptime = ptime;
        }
    }
}
