package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.util.JsonUtils;

import java.nio.charset.StandardCharsets;

/** Nat 编码器: the inverse of NatDecoder.decode (UTF-8 JSON). */
public class NatEncoder {
    public static byte[] encode(NatMessage message) {
        return JsonUtils.toJson(message).getBytes(StandardCharsets.UTF_8);
    }
}
