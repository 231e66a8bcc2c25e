/*
 * Hands out StunMessage objects for each request and response type. Messages with no address come
 * from static instances created once, so every caller of those methods gets the same object;
 * messages that carry an address are built fresh on each call.
 */
package com.vivo.nat.core.model.stun;

/**
 * 包含一些常见消息的构造
 */
public class StunMsgBuilder {

	/**
	 * These shared instances are mutable, so calling a setter on a returned message changes it for
	 * every later caller of the same builder method.
	 */
	private static final StunMessage MESSAGE_MAPPED_ADDRES_REQ = new StunMessage(
			StunMsgType.MAPPED_ADDRES_REQ);

	private static final StunMessage MESSAGE_CHANGE_ADDRESS_RES = new StunMessage(
			StunMsgType.CHANGE_ADDRESS_RES);

	private static final StunMessage MESSAGE_CHANGE_IP_REQ = new StunMessage(
			StunMsgType.CHANGE_IP_REQ);

	private static final StunMessage MESSAGE_CHANGE_PORT_REQ = new StunMessage(
			StunMsgType.CHANGE_PORT_REQ);

	private static final StunMessage MESSAGE_CHANGE_PORT_RES = new StunMessage(
			StunMsgType.CHANGE_PORT_RES);

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private StunMsgBuilder() {
	}

	public static StunMessage buildChangeAddressRequest(AddressInfo address) {

		return new StunMessage(StunMsgType.CHANGE_ADDRESS_REQ, address);

	}

	public static StunMessage buildChangeAddressResponse() {
		return MESSAGE_CHANGE_ADDRESS_RES;
	}

	public static StunMessage buildChangeIpRequest() {
		return MESSAGE_CHANGE_IP_REQ;
	}

	public static StunMessage buildChangeIpResponse(AddressInfo changedAddres) {

		return new StunMessage(StunMsgType.CHANGE_IP_RES, changedAddres);

	}

	public static StunMessage buildChangePortRequest() {
		return MESSAGE_CHANGE_PORT_REQ;
	}

	public static StunMessage buildChangePortResponse() {
		return MESSAGE_CHANGE_PORT_RES;
	}

	public static StunMessage buildMappAddressRequest() {
		return MESSAGE_MAPPED_ADDRES_REQ;
	}

	public static StunMessage buildMappAddressResponse(AddressInfo maappAddres) {
		return new StunMessage(StunMsgType.MAPPED_ADDRES_RES, maappAddres);

	}

}
