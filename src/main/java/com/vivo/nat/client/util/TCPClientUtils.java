/*
 * Writes NatMessages over the main or sub TCP connection to the NAT server in Constants.REG_INFO,
 * framing each one with a length prefix.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.client.tcp.TcpSocketFactory;
import com.vivo.nat.core.model.nat.NatEncoder;
import com.vivo.nat.core.model.nat.NatMessage;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class TCPClientUtils {

    public static void sendMainMsg(NatMessage natMessage) throws Exception {
        write(TcpSocketFactory.getMainServer(Constants.REG_INFO.getNatServer()).socket(), natMessage);
    }

    public static void sendSubMsg(NatMessage natMessage) throws Exception {
        write(TcpSocketFactory.getSubServer(Constants.REG_INFO.getNatServer()).socket(), natMessage);
    }

    /**
     * A 4-byte big-endian length comes first; for example, a 10-byte body goes out as 00 00 00 0A
     * followed by the body. The class-wide lock keeps frames written by different threads from
     * interleaving.
     */
    public synchronized static void write(Socket socket, NatMessage msg) throws Exception {
        byte[] bytes = NatEncoder.encode(msg);
        OutputStream outputStream = socket.getOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(bytes.length);
        outputStream.write(buffer.array());
        outputStream.write(bytes);
        outputStream.flush();
    }
}
