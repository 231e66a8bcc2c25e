package com.vivo.nat.core.model;

/** nat 类型 */
public enum NatType {

    /** 公网IP */
    OPEN(1),
    /** 阻塞型 */
    BLOCK(2),
    /** 对称防火墙型 */
    SYMMETRICWALL(3),
    /** 全锥型 */
    FULLCONENAT(4),
    /** 对称型 */
    SYMMETRICNAT(5),
    /** 限制型 */
    RESTRICTNAT(6),
    /** 端口限制型 */
    PORTCONENAT(7);

    /**
     * Numeric code runs from 1 (OPEN) to 7, so it is always ordinal() plus one.
     */
    private final int value;

    NatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
