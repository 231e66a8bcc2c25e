/*
 * Carries a connection scheme request whose payload is the encoded, encrypted NatConschemePayload
 * string.
 */
package com.vivo.nat.core.model.nat;

public class NatConschemeMessage extends NatMessage {

    public NatConschemeMessage(NatFixHeader header, NatConVariableHeader variableHeader, String payload) {
        super(header, variableHeader, payload);
    }
}
