/*
 * Forms the common envelope of every nat message: a fixed header giving the type, plus a variable
 * header and a payload typed as Object. Each subclass decides what fills those slots, such as an
 * ack type, a Long id or an encrypted string.
 */
package com.vivo.nat.core.model.nat;

/** nat消息类型 */
public class NatMessage {

    /** 固定头部 */
    private NatFixHeader header;

    /** 可变头部 */
    private Object variableHeader;

    /** 载荷 */
    private Object payload;

    public NatMessage() {

    }

    /**
     * 构造
     * 
     * @param header 固定头部
     * @param variableHeader 可变头部
     * @param payload 载荷
     */
    public NatMessage(NatFixHeader header, Object variableHeader, Object payload) {
        super();
        this.header = header;
        this.variableHeader = variableHeader;
        this.payload = payload;
    }

    public NatFixHeader getHeader() {
        return header;
    }

    /**
     * Callers cast the result to the type their subclass stores, for example String for connection
     * and subscription payloads.
     */
    public Object getPayload() {
        return payload;
    }

    public Object getVariableHeader() {
        return variableHeader;
    }

    public void setHeader(NatFixHeader header) {
        this.header = header;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setVariableHeader(Object variableHeader) {
        this.variableHeader = variableHeader;
    }
}
