package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.model.ConScheme;

/** 链接方式 */
public class NatConschemePayload {

    /** 链接方式 */
    private ConScheme conScheme;

    /**
     * The no-arg constructor leaves conScheme null.
     */
    public NatConschemePayload() {}

    /** 构造 */
    public NatConschemePayload(ConScheme conScheme) {
        // buildConschemeMsg wraps this into JSON and encrypts it; conScheme is not checked, so
        // null is accepted.
        this.conScheme = conScheme;
    }

    /**
     * Getter for property 'conScheme'.
     *
     * @return Value for property 'conScheme'.
     */
    public ConScheme getConScheme() {
        return conScheme;
    }

    /**
     * Setter for property 'conScheme'.
     *
     * @param conScheme Value to set for property 'conScheme'.
     */
    public void setConScheme(ConScheme conScheme) {
        this.conScheme = conScheme;
    }
}
