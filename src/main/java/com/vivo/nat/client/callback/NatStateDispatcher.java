/*
 * Process-wide singleton that holds at most one NatStateListener; each notify method does nothing
 * while no listener is set. The stun and repeater notices report the chosen scheme through
 * NatClientBootstrap.sendNatScheme after the listener returns.
 */
package com.vivo.nat.client.callback;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.core.model.ConScheme;

import java.net.Socket;

/**
 * 将NAT相关事件转发给已设置的NatStateListener
 *
 */
public class NatStateDispatcher {
	private NatStateListener stateListener;
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static NatStateDispatcher instance = new NatStateDispatcher();
	
	public static NatStateDispatcher getInstance() {
		return instance;
	}
	
	private NatStateDispatcher() {
		
	}
	
	/**
	 * Replaces any earlier listener; passing null silences every notify method.
	 */
	public void setNatStateListener(NatStateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	public void notifyNATBlock() {
		if (null != stateListener) {
			stateListener.onNATBlock();
		}
	}

	/**
	 * bSuccess picks the callback. On failure the opcode argument carries a reason text, such as
	 * "register failed" from NatClientBootstrap.main.
	 */
	public void notifyOpcode(boolean bSuccess, String opcode) {
		if (null != stateListener) {
			if (bSuccess) {			
				stateListener.onGetOpcode(opcode);
			}
			else {
				stateListener.onGetOpcodeFailed(opcode);
			}
		}
	}
	
	public void notifyStun(Socket socket, String sessionId) {
		if (null != stateListener) {
			stateListener.onConSchemeStun(socket, sessionId);
			//发送连接类型给Nat Dispatcher
			NatClientBootstrap.sendNatScheme(ConScheme.P2P);
		}
	}
	
	public void notifyRepeater(String sessionId) {
		if (null != stateListener) {
			stateListener.onConSchemeRepeater(sessionId);
			//发送连接类型给Nat Dispatcher
			NatClientBootstrap.sendNatScheme(ConScheme.REPEATER);
		}
	}
	
	public void notifyGetConSchemeFailed(int errorCode, String description) {
		if (null != stateListener) {
			stateListener.onGetConSchemeFailed(errorCode, description);
		}
	}
}
