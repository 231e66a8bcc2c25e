package com.vivo.nat.core.model;

/** 链接方式 */
public enum ConScheme {

    /** 使用 p2p 连接方式 连接 */
    P2P(0),
    /** 使用中继方式连接 */
    REPEATER(1);

    /**
     * Numeric code of the scheme: P2P is 0 and REPEATER is 1.
     */
    private final int value;

    ConScheme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
