/*
 * Computes HMAC-SHA256 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of key. Any failure,
 * including a null key or data, is caught and yields null.
 */
package com.vivo.vcodeimpl.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 as lower-case hex; null when it cannot be computed.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String hmacSha256(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // The mask makes the byte unsigned, so -1 becomes "ff" and not a sign-extended
                // value; 32 output bytes give 64 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
