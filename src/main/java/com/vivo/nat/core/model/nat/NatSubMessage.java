package com.vivo.nat.core.model.nat;

/** Nat订阅信息 */
public class NatSubMessage extends NatMessage {

    /**
     * 构造
     * 
     * @param header 固定头部
     * @param messageId 消息id
     * @param payload 载荷
     */
    public NatSubMessage(NatFixHeader header, Long messageId, String payload) {
        // The message id is stored as the variable header; the payload is the encrypted string.
        super(header, messageId, payload);

    }

}
