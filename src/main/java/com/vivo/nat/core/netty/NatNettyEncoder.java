package com.vivo.nat.core.netty;

import com.vivo.nat.core.model.nat.NatEncoder;
import com.vivo.nat.core.model.nat.NatMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class NatNettyEncoder extends MessageToByteEncoder<NatMessage> {

    @Override
    protected void encode(ChannelHandlerContext ctx, NatMessage msg, ByteBuf out) throws  Exception{
        byte[] body = NatEncoder.encode(msg);
        int dataLength = body.length;
        // The frame is a 4-byte big-endian length followed by the body, so a 10-byte body goes out
        // as 14 bytes.
        out.writeInt(dataLength);
        out.writeBytes(body);
    }
}
