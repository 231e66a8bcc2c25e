/*
 * Reports a result by storing the NatResultType as the variable header, with no payload.
 */
package com.vivo.nat.core.model.nat;

public class NatResultMessage extends NatMessage {

    public NatResultMessage(NatFixHeader header, NatResultType resultType) {
        this(header, resultType, null);
    }

    public NatResultMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super(header, variableHeader, payload);

    }
}
