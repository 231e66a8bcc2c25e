package com.vivo.nat.core.service;

import com.vivo.nat.core.model.stun.StunMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface StunService {

    Logger LOGGER = LogManager.getLogger(StunService.class);

    /**
     * Handles any message type with no registered service. It leaves the shared channel open and logs
     * the sender address. Its rejection does nothing.
     */
    StunService DEFAULT_SERVICE = new StunService() {

        @Override
        public void processMsg(ChannelHandlerContext ctx, StunMessage message, DatagramPacket packet) {
            LOGGER.warn("channel {} read invalid message type!", packet.sender());
        }

        @Override
        public void rejectMsg(ChannelHandlerContext ctx, StunMessage message) {

        }
    };

    void processMsg(ChannelHandlerContext ctx, StunMessage message, DatagramPacket packet) throws Exception;

    void rejectMsg(ChannelHandlerContext ctx, StunMessage message);

}
