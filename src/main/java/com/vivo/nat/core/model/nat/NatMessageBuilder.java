package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.codec.CodecUtils;
import com.vivo.nat.core.util.CryptoUtils;
import com.vivo.nat.core.util.JsonUtils;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** nat消息生成者 */
public class NatMessageBuilder {

    /**
     * Every message built from one of these fixed headers shares it. NatFixHeader has setType, so
     * changing one instance changes every later message of that kind.
     */
    private static final NatFixHeader FIXHEADER_CONNECT = new NatFixHeader(NatMsgType.CONNECT);

    private static final NatFixHeader FIXHEADER_CONNACK = new NatFixHeader(NatMsgType.CONNACK);

    private static final NatFixHeader FIXHEADER_CONSCHEME = new NatFixHeader(NatMsgType.CONSCHEME);

    private static final NatFixHeader FIXHEADER_CONSCHEMEACK = new NatFixHeader(NatMsgType.CONSCHEMEACK);

    private static final NatFixHeader FIXHEADER_SUBSCRIBE = new NatFixHeader(NatMsgType.SUBSCRIBE);

    private static final NatFixHeader FIXHEADER_SUBACK = new NatFixHeader(NatMsgType.SUBACK);

    /**
     * The burrow, ping and ping-response messages are single shared instances returned on every
     * call, so their setters affect every caller.
     */
    private static final NatBurrowResMessage BURROW_MESSAGE = new NatBurrowResMessage(new NatFixHeader(
            NatMsgType.BURROWRES));

    private static final NatFixHeader FIXHEADER_RESULT = new NatFixHeader(NatMsgType.RESULT);

    private static final NatFixHeader FIXHEADER_RESULTACK = new NatFixHeader(NatMsgType.RESULTACK);

    private static final NatPingReqMessage PING_MESSAGE = new NatPingReqMessage(new NatFixHeader(NatMsgType.PINGREQ));

    private static final NatPingRespMessage PINGRESP_MESSAGE = new NatPingRespMessage(new NatFixHeader(
            NatMsgType.PINGRESP));

    /**
     * 返回共用的打洞消息
     * 
     * @return 打洞消息
     */
    public static NatMessage buildBurrowResMsg() {
        return BURROW_MESSAGE;
    }

    /**
     * 构造 nat 连接应答
     * 
     * @param type 应答类型
     * @return 连接应答消息
     */
    public static NatMessage buildConAckMsg(NatConAckType type) {
        // The ack type goes in the variable header, not the payload, which stays null.
        return new NatConAckMessage(FIXHEADER_CONNACK, type);
    }

    /**
     * 构造 nat 连接请求信息
     *
     * @param id
     * @param sessionId
     * @param type
     * @param aesKey
     * 
     * @return 连接请求消息
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static NatMessage buildConMsg(Long id, String sessionId, NatType type, byte[] aesKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Payload pipeline: NatConPayload to JSON, then UTF-8 bytes, then CryptoUtils.encrypt with
        // aesKey, then CodecUtils.encode into a String. The receiver reverses these steps with the
        // same key, as NatDecoder.main does. The version is always NAT_1_0_0_0.
        return new NatConMessage(FIXHEADER_CONNECT, new NatConVariableHeader(NatVersion.NAT_1_0_0_0, id),
                CodecUtils.encode(CryptoUtils.encrypt(
                        JsonUtils.toJson(new NatConPayload(sessionId, type)).getBytes("UTF-8"), aesKey)));
    }

    /**
     * 构造 nat 连接方式消息.
     *
     * @param id
     * @param scheme
     * @param aesKey
     *
     * @return 连接方式消息
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static NatConschemeMessage buildConschemeMsg(Long id, ConScheme scheme, byte[] aesKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Same encrypt-and-encode pipeline as buildConMsg, with the scheme wrapped in
        // NatConschemePayload.
        return new NatConschemeMessage(FIXHEADER_CONSCHEME, new NatConVariableHeader(NatVersion.NAT_1_0_0_0, id),
                CodecUtils.encode(CryptoUtils.encrypt(
                        JsonUtils.toJson(new NatConschemePayload(scheme)).getBytes("UTF-8"), aesKey)));
    }

    /**
     * 构造 nat 连接方式响应
     * 
     * @return 连接方式响应消息
     */
    public static NatMessage buildConschemeResMsg() {
        // Builds a new response on each call, unlike the shared ping and burrow messages.
        return new NatConschemeRespMessage(FIXHEADER_CONSCHEMEACK);
    }

    /**
     * nat 打洞心跳
     *
     * @return 心跳请求消息
     */
    public static NatMessage buildPingReqMsg() {
        return PING_MESSAGE;
    }

    /**
     * nat 打洞心跳响应
     * 
     * @return 心跳响应消息
     */
    public static NatMessage buildPingResMsg() {
        return PINGRESP_MESSAGE;
    }

    /**
     * 构造nat 打洞结果ACK
     *
     * @param type
     * @return 打洞结果ACK消息
     */
    public static NatMessage buildResultAckMsg(NatResultType type) {
        return new NatResultAckMessage(FIXHEADER_RESULTACK, type);
    }

    /**
     * 构造nat 打洞结果
     *
     * @param type
     * @return 打洞结果消息
     */
    public static NatMessage buildResultMsg(NatResultType type) {
        return new NatResultMessage(FIXHEADER_RESULT, type);
    }

    /**
     * 构造Nat 订阅响应.
     * 
     * @param type
     * @param natType
     * @param message
     * @return 订阅响应消息
     */
    public static NatMessage buildSubAckMsg(NatSubAckType type, NatType natType, AddressInfo message) {
        // The sub-ack payload is stored as an object and is not encrypted, unlike the subscribe
        // request.
        return new NatSubAckMessage(FIXHEADER_SUBACK, type, new NatSubAckPayload(natType, message));
    }

    /**
     * 构造nat订阅信息
     * 
     * @param id
     * @param sessionId
     * @param aesKey
     * 
     * @return 订阅消息
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static NatMessage buildSubMsg(Long id, String sessionId, byte[] aesKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The id goes in directly as a Long variable header with no version, unlike connect and
        // conscheme messages. The payload uses the same encrypt-and-encode pipeline.
        return new NatSubMessage(FIXHEADER_SUBSCRIBE, id, CodecUtils.encode(CryptoUtils.encrypt(
                JsonUtils.toJson(new NatSubPayload(sessionId)).getBytes("UTF-8"), aesKey)));
    }

}
