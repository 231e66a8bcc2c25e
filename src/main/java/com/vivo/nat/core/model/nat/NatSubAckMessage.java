package com.vivo.nat.core.model.nat;

public class NatSubAckMessage extends NatMessage {

    /**
     * 构造
     * 
     * @param header 固定头部
     * @param subAckType 订阅响应类型
     * @param payload 载荷
     */
    public NatSubAckMessage(NatFixHeader header, NatSubAckType subAckType, NatSubAckPayload payload) {
        // The ack type becomes the variable header; the payload holds the NAT type and address.
        super(header, subAckType, payload);

    }

}
