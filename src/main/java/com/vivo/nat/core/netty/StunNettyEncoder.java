package com.vivo.nat.core.netty;

import com.vivo.nat.core.model.stun.StunEncoder;
import com.vivo.nat.core.model.stun.StunMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class StunNettyEncoder extends MessageToByteEncoder<StunMessage> {

    @Override
    protected void encode(ChannelHandlerContext ctx, StunMessage msg, ByteBuf out) throws  Exception{
        byte[] body = StunEncoder.encode(msg);
        int dataLength = body.length;
        // This uses the same framing as the NAT encoder: a 4-byte big-endian length, then the
        // body. An empty body still writes 4 bytes.
        out.writeInt(dataLength);
        out.writeBytes(body);

    }
}
