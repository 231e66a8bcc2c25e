package com.vivo.nat.core.util;

import org.jalmelio.Logger;
import org.jalmelio.LoggerFactory;

/**
 * @desc Base64工具类
 */
public class Base64Utils {

    private static String ENCODE = "utf-8";

    private final static Logger LOGGER = LoggerFactory.getLogger(Base64Utils.class);

    public static String encodeToString(byte[] data) {
        String result = null;
        try {
            // DEFAULT inserts line breaks in long output, unlike the platform Base64 wrapper.
            // Failures are logged and yield null.
            result = android.util.Base64.encodeToString(data,android.util.Base64.DEFAULT);
        } catch (Exception ex) {
            LOGGER.error("base64编码异常", ex);
        }
        return result;
    }

    public static byte[] decodeFromString(String data) {
        byte[] result = null;
        try {
            // A failed decode is logged and returns null instead of throwing.
            result = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (Exception ex) {
            LOGGER.error("base64解码异常", ex);
        }
        return result;
    }
}
