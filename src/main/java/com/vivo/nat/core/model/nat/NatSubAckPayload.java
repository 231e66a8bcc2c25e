/*
 * Bundles a NatType and an AddressInfo into the payload that NatMessageBuilder.buildSubAckMsg
 * places inside a NatSubAckMessage.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.stun.AddressInfo;

public class NatSubAckPayload {

    /** 对方的网络类型和IP地址以及通信端口. 打洞成功后需要连接这个地址. */
    private AddressInfo message;
    /** 网络类型 */
    private NatType type;

    public NatSubAckPayload() {

    }

    /**
     * 构造
     * 
     * @param natType 网络类型
     * @param message 地址信息
     */
    public NatSubAckPayload(NatType natType, AddressInfo message) {
        // Arguments arrive type first, then address, and are stored without null checks, so either
        // field can remain null in the reply.
        super();
        this.message = message;
        this.type = natType;
    }

    public AddressInfo getMessage() {
        return message;
    }

    public NatType getType() {
        return type;
    }

    public void setMessage(AddressInfo message) {
        this.message = message;
    }

    public void setType(NatType type) {
        this.type = type;
    }

}
