/*
 * Turns received bytes back into NatMessage objects by reading them as UTF-8 JSON, and decode2
 * first drops a four-byte prefix. The main method times a round trip: it builds a connection
 * message, encodes it, decodes it, then decodes and decrypts its payload with the same key.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.codec.CodecUtils;
import com.vivo.nat.core.util.CryptoUtils;
import com.vivo.nat.core.util.JsonUtils;
import com.vivo.nat.core.model.NatType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** Nat 解码器 */
public class NatDecoder {

    /**
     * 解码
     * 
     * @param natJson UTF-8 编码的 json 数据
     * @return 解码后的消息, 编码不支持时为 null
     */
    public static NatMessage decode(byte[] natJson) {

        try {
            // UTF-8 is a charset every Java platform must support, so in practice the catch and
            // the null return are not reached.
            return JsonUtils.fromJson(new String(natJson, "UTF-8"), NatMessage.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解码, 跳过前 4 个字节
     * 
     * @param natDatagram 数据报
     * @return 解码后的消息
     */
    public static NatMessage decode2(byte[] natDatagram) {
        // Inputs shorter than four bytes give a negative size and throw
        // NegativeArraySizeException; a 10-byte datagram yields a 6-byte array holding bytes 4 to
        // 9.
        byte[] json = new byte[natDatagram.length - 4];

        System.arraycopy(natDatagram, 4, json, 0, natDatagram.length - 4);

        return decode(json);
    }

    /**
     * @param args
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws NoSuchPaddingException
     */
    public static void main(String[] args) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        long begin = System.currentTimeMillis();

        byte[] aesKey = CryptoUtils.generateKey();

        NatMessage conMsg =
                NatMessageBuilder.buildConMsg(Long.valueOf(1123), "11", NatType.BLOCK,
                        aesKey);

        byte[] nat = NatEncoder.encode(conMsg);

        NatMessage msg = decode(nat);

        // The result is decoded as the base NatMessage type, so the payload comes back as an
        // Object and must be cast to the encoded string.
        String payload = (String) msg.getPayload();

        byte[] decode = CodecUtils.decode(payload);

        byte[] decrypt = CryptoUtils.decrypt(decode, aesKey);

        new String(decrypt, "UTF-8");

        System.err.println(System.currentTimeMillis() - begin);
    }

}
