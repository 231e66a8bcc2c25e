/*
 * Defines a message that carries only a fixed header; NatMessageBuilder builds one instance and
 * hands that same object to every caller.
 */
package com.vivo.nat.core.model.nat;

/** nat打洞请求 */
public class NatBurrowResMessage extends NatMessage {

    /**
     * 构造
     * 
     * @param header 固定头部
     */
    public NatBurrowResMessage(NatFixHeader header) {
        this(header, null, null);
    }

    public NatBurrowResMessage(NatFixHeader header, Object variableHeader, NatSubPayload payload) {
        super(header, variableHeader, payload);

    }

}
