/*
 * Holds one boolean state; passing a null Boolean to the constructor throws NullPointerException
 * on unboxing.
 */
package com.vivo.base.event;

/**
 * 用Boolean值来构造该事件
 *
 */
public class PrefTestEnvStateChangedEvent {

	boolean state;
	
	public PrefTestEnvStateChangedEvent(Boolean state) {
		this.state = state;
	}
	
	public boolean getState() {
		return this.state;
	}
	
	
}
