package com.vivo.vcodeimpl.db.interf;

import com.vivo.vcode.fastjson.annotation.JSONField;

/**
 * The module version an event was recorded under, kept with stored events (as JSON) so a later
 * upload reports the version that produced them.
 */
public class VersionInfo {
    @JSONField(name = "mvc")
    private String versionCode;
    @JSONField(name = "mvn")
    private String versionName;

    public VersionInfo() {
    }

    public VersionInfo(String versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
