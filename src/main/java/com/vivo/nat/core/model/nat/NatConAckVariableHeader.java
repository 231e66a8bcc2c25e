/*
 * Holds a single NatConAckType as a mutable bean; the no-argument constructor leaves the type null
 * until setType is called.
 */
package com.vivo.nat.core.model.nat;

/**
 * 连接响应类型
 */
public class NatConAckVariableHeader {

    /**
     * 连接应答类型
     */
    private NatConAckType type;

    public NatConAckVariableHeader() {
    }

    public NatConAckVariableHeader(NatConAckType type) {
        super();
        this.type = type;
    }

    public NatConAckType getType() {
        return type;
    }

    public void setType(NatConAckType type) {
        this.type = type;
    }
}
