package com.vivo.nat.core.model.nat;

/** nat 消息类型 */
public enum NatMsgType {

    /** 连接请求 Client Broker = Request Broker Client = Response */
    CONNECT(0),

    /** 连接相应 Broker Client Response */
    CONNACK(1),

    /** 订阅请求 Client Broker = Requst Broker Client = Response */
    SUBSCRIBE(2),

    /** 订阅响应 Broker Broker Response */
    SUBACK(3),

    /** 打洞请求. 用来给服务器发送自己是否支持是否可以打洞的指令 */
    BURROWRES(4),

    /** 发送获取到的最好的IP */
    RESULT(5),

    /** 发送成功. */
    RESULTACK(6),

    /** 打洞请求 */
    PINGREQ(7),

    /** 打洞相应 */
    PINGRESP(8),

    /** 发布 */
    PUBLISH(9),

    /** 发布响应 */
    PUBACK(10),

    /** 断开连接 */
    DISCONNECT(11),

    /** 设置连接方式 */
    CONSCHEME(12),

    /** 设置连接方式获取结果 */
    CONSCHEMEACK(13);

    /**
     * Lookups use this wire code, not ordinal(), so constants can be reordered as long as the
     * codes stay unique.
     */
    private final int value;

    private NatMsgType(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). Scans all values and throws
     * IllegalArgumentException for an unknown code such as 14.
     */
    public static NatMsgType valueOf(int value) {
        for (NatMsgType type : NatMsgType.values()) {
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
