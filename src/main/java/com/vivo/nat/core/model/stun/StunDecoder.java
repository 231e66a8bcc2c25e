/*
 * Turns received bytes into a StunMessage: decode skips a 4-byte prefix, and decode2 reads the
 * remaining bytes as UTF-8 JSON through JsonUtils.
 */
package com.vivo.nat.core.model.stun;

import com.vivo.nat.core.util.JsonUtils;

import java.io.UnsupportedEncodingException;

public class StunDecoder {

    /**
     * 解码
     * 
     * @return 解码后的 StunMessage java 类
     */
    public static StunMessage decode(byte[] data) {

        // Input shorter than 4 bytes gives a negative length here, so creating the array throws
        // NegativeArraySizeException.
        byte[] mBodyBytes = new byte[data.length - 4];
        System.arraycopy(data, 4, mBodyBytes, 0, data.length - 4);

        return decode2(mBodyBytes);
    }

    public static StunMessage decode2(byte[] data) {

        try {
            String jsonString = new String(data, "UTF-8");

            return JsonUtils.fromJson(jsonString, StunMessage.class);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

}
