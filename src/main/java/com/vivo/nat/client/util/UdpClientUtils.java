/*
 * Sends one STUN request over UDP, with the user id in clear and the encoded message AES-encrypted
 * with REG_INFO's key. It then decrypts and decodes the reply, retrying with growing timeouts and
 * returning null if nothing usable arrives.
 */
package com.vivo.nat.client.util;

import android.text.TextUtils;

import com.vivo.nat.client.model.UdpReqFactory;
import com.vivo.nat.core.model.stun.StunDecoder;
import com.vivo.nat.core.model.stun.StunEncoder;
import com.vivo.nat.core.model.stun.StunMessage;
import com.vivo.nat.core.util.AESCoder;
import com.vivo.nat.core.util.VivoArrayUtils;
import com.vivo.nat.core.util.VivoNumberUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UdpClientUtils {

    private static Logger LOGGER = LogManager.getLogger(UdpClientUtils.class);

    private static final int DEFAULT_TIME_OUT = 200;

    public static StunMessage send(UdpReqFactory reqFactory) throws Exception {
        DatagramSocket socket = reqFactory.getSocket();
        //to byte stream
        StunMessage request = reqFactory.getMessage();
        request.setUserId(Constants.REG_INFO.getUserId());

        byte[] soServerBytes = StunEncoder.encode(request);

        String userId = String.valueOf(Constants.REG_INFO.getUserId());
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("userId can not be null");
        }
        byte[] userIdBytes = userId.getBytes(Constants.UTF8);
        byte[] userIdBytesLen = VivoNumberUtils.intToBytes(userIdBytes.length);
        byte[] encryptedData = AESCoder.encrypt(soServerBytes, Constants.REG_INFO.getPubKey());
        byte[] encryptedDataLen = VivoNumberUtils.intToBytes(encryptedData.length);

        // The layout is id length, id bytes, encrypted length, then encrypted body, so the
        // receiver can find the user before it decrypts.
        byte[] sendData = VivoArrayUtils.merge(userIdBytesLen, userIdBytes, encryptedDataLen, encryptedData);

        //构造接收包
        final byte[] data = new byte[1024];
        DatagramPacket dp = new DatagramPacket(data, data.length);
        //send and receive message
        StunMessage response;
        // Each try resends the whole packet and waits longer: three tries wait 200, 400 and 600
        // ms. A retry count of zero sends nothing and returns null.
        for (int i = 0; i < reqFactory.getRetryTimes(); i++) {
            socket.setSoTimeout(DEFAULT_TIME_OUT * (i + 1));
            socket.connect(reqFactory.getSendAddress());
            socket.send(new DatagramPacket(sendData, sendData.length));
            if (reqFactory.getListenAddress() != null) {
                // Reconnecting makes the socket accept replies only from the listen address, which
                // is how the STUN steps check who answered.
                socket.connect(reqFactory.getListenAddress());
            }
            try {
                socket.receive(dp);
                // Only the received length is copied; a datagram longer than 1024 bytes is cut to
                // the buffer size.
                final byte[] recvData = new byte[dp.getLength()];
                System.arraycopy(dp.getData(), 0, recvData, 0, dp.getLength());

                final byte[] decryptedBytes = AESCoder.decrypt(recvData, Constants.REG_INFO.getPubKey());
                response = StunDecoder.decode2(decryptedBytes);
                return response;
            } catch (Exception ignore) {
                if (i == reqFactory.getRetryTimes() - 1) {
                    LOGGER.info("wait time out type : {}, exception{}", reqFactory.getMessage().getMessageType(), ignore.getMessage());
                }
            }
        }
        return null;
    }

}
