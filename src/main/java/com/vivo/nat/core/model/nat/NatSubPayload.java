/*
 * Holds the session id a client wants to subscribe to; NatMessageBuilder.buildSubMsg serializes it
 * to JSON and encrypts it into the string payload of a NatSubMessage.
 */
package com.vivo.nat.core.model.nat;

import java.io.Serializable;

/**
 * 订阅载荷, 包含要订阅的 sessionId
 */
public class NatSubPayload implements Serializable {

    /** id. */
    private String otherSessionId;

    public NatSubPayload() {

    }

    /**
     * 构造
     * 
     * @param otherSessionId 要订阅的 sessionId
     */
    public NatSubPayload(String otherSessionId) {
        super();
        this.otherSessionId = otherSessionId;
    }

    public String getOtherSessionId() {
        return otherSessionId;
    }

    public void setOtherSessionId(String otherSessionId) {
        this.otherSessionId = otherSessionId;
    }

}
