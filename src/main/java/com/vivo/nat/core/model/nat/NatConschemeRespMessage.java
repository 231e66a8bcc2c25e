/*
 * Represents the reply to a connection scheme request; the one-argument constructor leaves the
 * variable header and payload null.
 */
package com.vivo.nat.core.model.nat;

public class NatConschemeRespMessage extends NatMessage {

    /**
     * 构造 nat 连接方式响应.
     * 
     * @param header 固定头部
     */
    public NatConschemeRespMessage(NatFixHeader header) {
        this(header, null, null);
    }

    public NatConschemeRespMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }

}
