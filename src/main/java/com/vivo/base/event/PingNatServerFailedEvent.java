/*
 * Carries no data; receivers act on the event type alone.
 */
package com.vivo.base.event;

public class PingNatServerFailedEvent {

	public PingNatServerFailedEvent() {
		
	}
	
}
