package com.vivo.nat.core.model.nat;

public enum NatConAckType {

    /** 接受 */
    ACCEPTED(0),

    /** 拒绝, ip 未变化 */
    REFUSED_NOT_CHANGE_IP(1),

    /** 拒绝, ip 已变化 */
    REFUSED_CHANGE_IP(2),

    /** 拒绝 重新注册 */
    REFUSED_RE_REGISTER(3),

    /** 服务不可用 */
    REFUSED_STOP_SERVICE(4),

    /** sdk版本不适用 */
    REFUSED_SDK_VERSION_NOT_AVAILABLE(5);

    /**
     * Code 0 means accepted; every code from 1 to 5 is a refusal reason.
     */
    private final int value;

    NatConAckType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
