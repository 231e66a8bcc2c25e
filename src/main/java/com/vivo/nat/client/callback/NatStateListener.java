/*
 * Callbacks that NatStateDispatcher calls directly, on the thread that calls notify, for NAT
 * block, opcode and connection-scheme outcomes.
 */
package com.vivo.nat.client.callback;

import java.net.Socket;

/**
 * 与NAT类相关的事件消息回调接口
 *
 */
public interface NatStateListener {

    /**
     * 检测到NAT类型为BLOCK，无法使用服务。
     */
    void onNATBlock();

    /**
     * 获取opcode成功的回调
     */
    void onGetOpcode(String opcode);
    /**
     * 获取opcode失败的回调
     */
    void onGetOpcodeFailed(String opcode);
    /**
     * 建立的为STUN信道，返回STUN信道Socket
     */
    void onConSchemeStun(Socket socket, String sessionId);

    /**
     * 建立的为中继信道
     */
    void onConSchemeRepeater(String sessionId);
    
    
    /**
     * Receives the error code and description passed to notifyGetConSchemeFailed.
     */
    void onGetConSchemeFailed(int errorCode, String errorMessage);
}
