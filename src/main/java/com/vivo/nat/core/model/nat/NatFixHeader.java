/*
 * Holds the message type of a NatMessage. NatMessageBuilder shares static instances, so calling
 * setType on one changes every message built from it.
 */
package com.vivo.nat.core.model.nat;

public class NatFixHeader {

    /**
     * 消息类型.
     */
    private NatMsgType type;

    public NatFixHeader() {
        super();
    }

    public NatFixHeader(NatMsgType type) {
        this.type = type;
    }

    public NatMsgType getType() {
        return type;
    }

    public void setType(NatMsgType type) {
        this.type = type;
    }
}
