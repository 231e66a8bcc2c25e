/*
 * Lists the outcomes a subscription reply can report, each tied to a fixed number from 0 to 6.
 */
package com.vivo.nat.core.model.nat;

public enum NatSubAckType {

    /** 等待穿透 */
    SUCCESS_WAIT(0),

    /** 仅自身可以打洞 */
    SUCCESS_BURROW_ONE(1),

    /** 自身和另一方可打洞并且为对称打洞 */
    SUCCESS_BURROW_SYMMETRIC(2),

    /** 双方可以打洞并且为一方打洞 */
    SUCCESS_CONNECT(3),

    /** 客户端不存在 */
    CLIENT_NOT_EXISTS(4),

    /** 对方会话不存在 */
    OTHER_SESSION_NOT_EXISTS(5),

    /** 双方都不可以打洞 */
    NAT_BLOCK(6);

    private final int value;

    private NatSubAckType(int value) {
        this.value = value;
    }

    /**
     * Adds a lookup by number beside the built-in valueOf(String) by scanning all constants;
     * valueOf(3) returns SUCCESS_CONNECT, while valueOf(7) matches nothing and throws
     * IllegalArgumentException.
     */
    public static NatSubAckType valueOf(int value) {
        for (NatSubAckType type : NatSubAckType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown message type: " + value);
    }

    public int value() {
        return value;
    }

}
