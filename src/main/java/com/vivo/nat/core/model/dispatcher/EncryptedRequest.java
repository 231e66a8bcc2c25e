/*
 * Holds the two string fields dt and ki of an encrypted request, read and written through plain
 * getters and setters that perform no checks.
 */
package com.vivo.nat.core.model.dispatcher;

/**
 * 加密的请求参数.
 */
public class EncryptedRequest {
    /** 加密后的数据 */
    private String dt;
    /** 密钥信息 */
    private String ki;

    public String getDt() {
        return dt;
    }

    public String getKi() {
        return ki;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setKi(String ki) {
        this.ki = ki;
    }
}
