/*
 * Holds one message's type, address, user id and signature as a mutable bean; the constructors
 * fill type, address and sign, while userId is set only through its setter.
 */
package com.vivo.nat.core.model.stun;

public class StunMessage {

	private StunMsgType messageType;

	private AddressInfo address;

	private Long userId;
	private String sign;

	public StunMessage() {
	}

	public StunMessage(StunMsgType type) {
		this.messageType = type;
	}

	public StunMessage(StunMsgType type, AddressInfo address) {
		this.messageType = type;
		this.address = address;
	}

	/**
	 * Chains to the two-argument constructor, so type and address are set before sign.
	 */
	public StunMessage(StunMsgType type, AddressInfo address, String sign) {
		this(type, address);
		this.sign = sign;
	}

	public AddressInfo getAddress() {
		return address;
	}

	public StunMsgType getMessageType() {
		return messageType;
	}

	public String getSign() {
		return sign;
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setAddress(AddressInfo localAddress) {
		this.address = localAddress;
	}

	public void setMessageType(StunMsgType messageType) {
		this.messageType = messageType;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
