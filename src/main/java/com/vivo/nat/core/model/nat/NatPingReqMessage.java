/*
 * Represents a heartbeat request that carries only a fixed header; NatMessageBuilder returns one
 * shared instance of it to every caller.
 */
package com.vivo.nat.core.model.nat;

/** nat打洞请求 */
public class NatPingReqMessage extends NatMessage {

    /**
     * 构造
     * 
     * @param header 固定头部
     */
    public NatPingReqMessage(NatFixHeader header) {
        this(header, null, null);
    }

    public NatPingReqMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }

}
