package com.vivo.nat.core.model.nat;

/** Variable header of CONNECT and CONSCHEME: protocol version and user id. */
public class NatConVariableHeader {
    private NatVersion version;
    private Long userId;

    public NatConVariableHeader() {
    }

    public NatConVariableHeader(NatVersion version, Long userId) {
        this.version = version;
        this.userId = userId;
    }

    public NatVersion getVersion() {
        return version;
    }

    public Long getUserId() {
        return userId;
    }
}
