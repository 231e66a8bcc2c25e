/*
 * Stand-in for the vendor crash-collector SDK's crash record (not on any registry): one launch or
 * crash, with the fields its loaders set, and its JSON form.
 */
package com.vivo.ic.crashcollector.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectorInfo implements Cloneable {
    public String packageName;
    public String processName;
    public String versionName;
    public int versionCode;
    public String rv;
    public long launchTime;
    public int launchType = -1;
    public int crashType;
    public int isCrash;
    public long crashTime;
    public String crashInfo;
    public String stackId;
    public String error_log;
    public String logFileName;
    public String exceptionId;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject infoToJson() throws JSONException {
        return new JSONObject().put("packageName", packageName).put("processName", processName)
                .put("versionName", versionName).put("versionCode", versionCode).put("rv", rv)
                .put("launchTime", launchTime).put("launchType", launchType).put("crashType", crashType)
                .put("isCrash", isCrash).put("crashTime", crashTime).put("crashInfo", crashInfo)
                .put("stackId", stackId).put("error_log", error_log).put("logFileName", logFileName)
                .put("exceptionId", exceptionId);
    }

    /** Fills target from json; absent keys keep their defaults. */
    public void jsonToInfo(JSONObject json, CollectorInfo target) {
        target.packageName = json.optString("packageName", null);
        target.processName = json.optString("processName", null);
        target.versionName = json.optString("versionName", null);
        target.versionCode = json.optInt("versionCode");
        target.rv = json.optString("rv", null);
        target.launchTime = json.optLong("launchTime");
        target.launchType = json.optInt("launchType", -1);
        target.crashType = json.optInt("crashType");
        target.isCrash = json.optInt("isCrash");
        target.crashTime = json.optLong("crashTime");
        target.crashInfo = json.optString("crashInfo", null);
        target.stackId = json.optString("stackId", null);
        target.error_log = json.optString("error_log", null);
        target.logFileName = json.optString("logFileName", null);
        target.exceptionId = json.optString("exceptionId", null);
    }
}
