/*
 * Wraps a connection acknowledgement, placing the NatConAckType in the variable-header slot and
 * leaving the payload null.
 */
package com.vivo.nat.core.model.nat;

public class NatConAckMessage extends NatMessage {

    public NatConAckMessage(NatFixHeader header, NatConAckType ackType) {
        this(header, ackType, null);
    }

    public NatConAckMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }
}
