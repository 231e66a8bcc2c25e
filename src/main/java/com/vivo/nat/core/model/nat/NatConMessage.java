package com.vivo.nat.core.model.nat;

/** nat连接请求信息 */
public class NatConMessage extends NatMessage {

    /**
     * 构造 nat 链接请求.
     * 
     * @param header 固定头部
     * @param variableHeader 可变头部
     * @param payload 载荷
     */
    public NatConMessage(NatFixHeader header, NatConVariableHeader variableHeader, String payload) {
        // Payload is the encoded, encrypted JSON string, as built by
        // NatMessageBuilder.buildConMsg.
        super(header, variableHeader, payload);
    }
}
