package com.vivo.nat.core.model.stun;

import com.vivo.nat.core.util.JsonUtils;

import java.nio.charset.StandardCharsets;

/** The inverse of StunDecoder.decode2 (UTF-8 JSON, no header). */
public class StunEncoder {
    public static byte[] encode(StunMessage message) {
        return JsonUtils.toJson(message).getBytes(StandardCharsets.UTF_8);
    }
}
