/*
 * Holds one opcode string, set once by the constructor and never changed.
 */
package com.vivo.base.event;

public class OpcodeEvent {
	
	private String opcode = null;
	
	public OpcodeEvent(String opcode) {
		this.opcode = opcode;
	}
	
	public String getOpcode() {
		return opcode;
	}
	
}
