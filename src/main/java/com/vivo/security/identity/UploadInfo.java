/*
 * Holds one device's upload record: the last upload time, the same-day upload count, the server's
 * permission flag and the token. A record comes either fresh from a deviceId with zeroed counters
 * or from a string map. toString writes the same keys as key=value pairs joined by "&". compareTo
 * orders records by count on the same day and by timestamp otherwise, and updateInfo records one
 * completed upload.
 */
package com.vivo.security.identity;

import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.DateUtils;

import java.io.Serializable;
import java.util.Map;

public class UploadInfo implements Comparable<UploadInfo>, Serializable, Cloneable {
    private static final long serialVersionUID = 1;
    String deviceId;
    long uploadTimestamp; //Record uploading time
    int uploadNum;//Same day uploading times
    boolean isDayUpload; //Whether the server allowed to upload
    String tokenKey;

    public UploadInfo(String deviceId) {
        this.deviceId = deviceId;
        this.uploadTimestamp = 0;
        this.uploadNum = 0;
        this.isDayUpload = true;
        this.tokenKey = "";
    }

    /**
     * Long.parseLong and Integer.parseInt throw NumberFormatException when uploadTimestamp or
     * uploadNum is missing or not numeric. isDayUpload is false only for the exact string "false",
     * and tokenKey may end up null.
     */
    public UploadInfo(Map<String, String> map) {
        this.deviceId = map.get("deviceId");
        this.uploadTimestamp = Long.parseLong(map.get("uploadTimestamp"));
        this.uploadNum = Integer.parseInt(map.get("uploadNum"));
        this.isDayUpload = true;
        if ("false".equals(map.get("isDayUpload"))) {
            isDayUpload = false;
        }
        this.tokenKey = map.get("tokenKey");
    }

    /**
     * Compare upload time
     *
     * @param another UploadInfo compare target
     * @return 0 expression equal, 1 local is bigger, -1 local is smaller
     */
    @Override
    public int compareTo(UploadInfo another) {
        int result = 0;
        boolean localUploadTimestamp = DateUtils.isToday(uploadTimestamp);
        boolean anotherTimestamp = DateUtils.isToday(another.uploadTimestamp);
        if (localUploadTimestamp && anotherTimestamp) {
            //In the same day
            long mis = uploadNum - another.uploadNum;
            if (mis > 0) {
                result = 1;
            } else if (mis < 0) {
                result = -1;
            }
        } else {
            long mis = uploadTimestamp - another.uploadTimestamp;
            if (mis > 0) {
                result = 1;
            } else if (mis < 0) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Whether the data verification is valid
     *
     * @return true data is valid,false invalid data
     */
    public boolean isValid() {
        boolean result = true;
        if (TextUtils.isEmpty(deviceId)) {
            result = false;
            VLog.i("MobileAgentManager", "deviceId null");
        } else {
            VLog.i("MobileAgentManager","uploadNum is " + uploadNum + "," + uploadTimestamp);
            if (uploadNum <= 0 || uploadTimestamp <= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stamps the current time and adds one to the count; an empty token keeps the previous one.
     */
    public void updateInfo(boolean isDayUpload, String tokenKey) {
        this.uploadTimestamp = System.currentTimeMillis();
        this.uploadNum = uploadNum + 1;
        this.isDayUpload = isDayUpload;
        if (!TextUtils.isEmpty(tokenKey)) {
            this.tokenKey = tokenKey;
        }
    }

    @Override
    public String toString() {
        return "deviceId" + "=" + deviceId + "&" +
                "uploadTimestamp" + "=" + uploadTimestamp + "&" +
                "uploadNum" + "=" + uploadNum + "&" +
                "isDayUpload" + "=" + isDayUpload + "&" +
                "tokenKey" + "=" + tokenKey;
    }

    /**
     * Clears only the time and count, keeping deviceId, the permission flag and the token;
     * afterwards isValid returns false.
     */
    public void reset() {
        this.uploadTimestamp = 0;
        this.uploadNum = 0;
    }

    @Override
    public UploadInfo clone() {
        UploadInfo uploadInfo = null;
        try{
            uploadInfo = (UploadInfo)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return uploadInfo;
    }
}
