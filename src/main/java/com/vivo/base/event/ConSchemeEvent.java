/*
 * Carries the outcome of picking a connection scheme. createConStunEvent stores a socket,
 * createConRepeaterEvent stores a repeater address, and both store the session id. A failure event
 * leaves every field null. Callers check getConScheme first to learn which getter holds data.
 */
package com.vivo.base.event;

import java.net.Socket;

public class ConSchemeEvent {
	
	/**
	 * These two constants are the only non-null values that getConScheme returns, one for each
	 * success factory.
	 */
	public static final String SCHEME_REPEATER = "repeater";
	
	public static final String SCHEME_STUN = "stun";
	
	private String conScheme;
	
	private String repeaterAddr = null;
	
	private Socket stunSocket = null;
	
	private String sessionId;
	
	public void ConSchemeEvent() {
		conScheme = null;
		repeaterAddr = null;
		stunSocket = null;
		sessionId = null;
	}
	
	public static ConSchemeEvent createConStunEvent(String sessionId, Socket socket) {
		ConSchemeEvent conSchemeStunEvent = new ConSchemeEvent();
		conSchemeStunEvent.conScheme = SCHEME_STUN;
		conSchemeStunEvent.stunSocket = socket;
		conSchemeStunEvent.sessionId = sessionId;
		return conSchemeStunEvent;
	}
	
	public static ConSchemeEvent createConRepeaterEvent(String sessionId, String repeaterAddr) {
		ConSchemeEvent conSchemeRepeaterEvent = new ConSchemeEvent();
		conSchemeRepeaterEvent.conScheme = SCHEME_REPEATER;
		conSchemeRepeaterEvent.repeaterAddr = repeaterAddr;
		conSchemeRepeaterEvent.sessionId = sessionId;
		return conSchemeRepeaterEvent;
	}
	
	/**
	 * The failure event carries no scheme, address, socket or session, so a null getConScheme() is
	 * what marks it.
	 */
	public static ConSchemeEvent createGetConSchemeFailedEvent(String reason) {
		ConSchemeEvent conSchemeFailedEvent = new ConSchemeEvent();
		conSchemeFailedEvent.conScheme = null;
		conSchemeFailedEvent.repeaterAddr = null;
		conSchemeFailedEvent.sessionId = null;
		conSchemeFailedEvent.stunSocket = null;
		return conSchemeFailedEvent;
	}
	
	public String getConScheme() {
		return conScheme;
	}
	
	public String getRepeater() {
		return repeaterAddr;
	}
	
	public Socket getStunSocket() {
		return stunSocket;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
}
