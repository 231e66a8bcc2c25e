/*
 * Immutable holder of one advertising id string, fixed when constructed.
 */
package com.vivo.vcodeimpl.identifier;

/**
 * An advertising id (GAID).
 */
public class AdInfo {
    private final String gaid;

    public AdInfo(String gaid) {
        this.gaid = gaid;
    }

    public String getGaid() {
        return gaid;
    }
}
