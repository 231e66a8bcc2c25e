package com.vivo.nat.core.codec;

import com.vivo.nat.core.util.Base64Utils;

/** Text form of the encrypted NAT payloads. */
public class CodecUtils {
    public static String encode(byte[] data) {
        return Base64Utils.encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64Utils.decodeFromString(data);
    }
}
