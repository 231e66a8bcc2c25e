package com.vivo.nat.core.model.dispatcher;

import com.vivo.nat.core.model.stun.AddressInfo;

/** The dispatcher's /reg reply, decrypted: who this client is and where its STUN, NAT and repeater servers are. */
public class RegistResponse {
    private Long userId;
    /** Numeric; becomes the opcode. */
    private String sessionId;
    /** AES key of the UDP and TCP payloads. */
    private byte[] pubKey;
    private AddressInfo natServer;
    private StunAddress stunServer;
    private AddressInfo stunChangeAddress;
    private String repeater;

    public Long getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public byte[] getPubKey() {
        return pubKey;
    }

    public AddressInfo getNatServer() {
        return natServer;
    }

    public StunAddress getStunServer() {
        return stunServer;
    }

    public AddressInfo getStunChangeAddress() {
        return stunChangeAddress;
    }

    public String getRepeater() {
        return repeater;
    }
}
