package com.vivo.nat.core.service;

import com.vivo.nat.core.model.stun.StunMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

/**
 * Rejection does nothing by default, so subclasses only have to supply processMsg.
 */
public abstract class StunAbstractService implements StunService {

    @Override
    public void rejectMsg(ChannelHandlerContext ctx, StunMessage message) {
    }

    @Override
    public abstract void processMsg(ChannelHandlerContext ctx, StunMessage message, DatagramPacket packet) throws Exception;
}
