/*
 * Pairs a session id with a NatType as the content of a connection request.
 * NatMessageBuilder.buildConMsg turns it into JSON, encrypts it with the caller's key and encodes
 * the result into the string payload of a NatConMessage.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.model.NatType;

/** 链接字段 */
public class NatConPayload {

    /** 会话Id */
    private String sessionId;

    /** 网络类型 */
    private NatType type;

    /**
     * 构造
     */
    public NatConPayload() {

    }

    /**
     * 构造
     * 
     * @param sessionId 会话Id
     * @param type 网络类型
     */
    public NatConPayload(String sessionId, NatType type) {
        super();
        this.sessionId = sessionId;
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public NatType getType() {
        return type;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(NatType type) {
        this.type = type;
    }
}
