/*
 * Acknowledges a result, storing the NatResultType in the variable-header slot while the payload
 * stays null.
 */
package com.vivo.nat.core.model.nat;

public class NatResultAckMessage extends NatMessage {

    public NatResultAckMessage(NatFixHeader header, NatResultType resultType) {
        this(header, resultType, null);
    }

    public NatResultAckMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }
}
