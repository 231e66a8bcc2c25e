/*
 * Represents a heartbeat response that carries only a fixed header; NatMessageBuilder returns one
 * shared instance of it to every caller.
 */
package com.vivo.nat.core.model.nat;

public class NatPingRespMessage extends NatMessage {

    /**
     * 构造nat 打洞响应信息
     * 
     * @param header 固定头部
     */
    public NatPingRespMessage(NatFixHeader header) {
        this(header, null, null);
    }

    public NatPingRespMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }

}
