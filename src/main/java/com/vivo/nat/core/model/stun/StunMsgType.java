/*
 * Lists request and response types; each response code is the negative of its request code.
 */
package com.vivo.nat.core.model.stun;

/**
 * 消息类型,包含了请求和相应消息
 */
public enum StunMsgType {

	MAPPED_ADDRES_REQ(1), MAPPED_ADDRES_RES(-1), CHANGE_ADDRESS_REQ(2), CHANGE_ADDRESS_RES(
			-2), CHANGE_IP_REQ(3), CHANGE_IP_RES(-3), CHANGE_PORT_REQ(4), CHANGE_PORT_RES(
			-4);

	/**
	 * Linear scan of the constants: for example, -3 returns CHANGE_IP_RES, and a code with no
	 * match throws IllegalArgumentException.
	 */
	public static StunMsgType valueOf(int value) {
		for (StunMsgType mt : values()) {
			if (mt.value == value) {
				return mt;
			}
		}
		throw new IllegalArgumentException("unknown message type: " + value);
	}

	private final int value;

	private StunMsgType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

}
