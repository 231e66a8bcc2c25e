/*
 * Holds one pending file-upload record: a file id, a retry count, an upload URL and string
 * parameters, on top of the id, rid, module, event and time fields inherited from DbEntity. The
 * JSONField names set the keys used when fastjson serializes the entity, and getType returns the
 * fixed tag file.
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.Map;

public class FileDbEntity extends DbEntity {
    //文件id
    @JSONField(name = "fileId")
    public String fileId;
    // 文件重传次数
    @JSONField(name = "retry")
    public int retryTimes;
    // 文件上传地址
    @JSONField(name = "url")
    public String url;
    /**
     * Extra string parameters. FileDbDao stores them in a JSON text column, or as an empty string
     * when the map is null or empty.
     */
    @JSONField(name = "params")
    public Map<String, String> params;

    public FileDbEntity() {
    }

    /**
     * Sets only the inherited rid. Every other field keeps its Java default, so retryTimes starts
     * at 0.
     */
    public FileDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        return "file";
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Builds the text with StringUtil.concat, and the startTime label shows the inherited
        // eventTime value.
        return StringUtil.concat("FileDbEntity{", "id=", id, ", moduleId='", moduleId,
                ", eventId='", eventId, ", startTime='", eventTime,
                ", fileId=", fileId, ", retryTimes=", retryTimes, ", url=", url,
                ", mParams =", params, '}');
    }
}
