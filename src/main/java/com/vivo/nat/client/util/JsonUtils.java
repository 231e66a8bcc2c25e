/*
 * Upper-case aliases with no work of their own: TO_JSON forwards to the core JsonUtils.toJson, and
 * TO_OBJ to fromObject.
 */
package com.vivo.nat.client.util;

import java.util.Map;

/** The client's names for com.vivo.nat.core.util.JsonUtils. */
public class JsonUtils {
    public static String TO_JSON(Map<String, String> map) {
        return com.vivo.nat.core.util.JsonUtils.toJson(map);
    }

    public static <T> T TO_OBJ(Object value, Class<T> cls) {
        return com.vivo.nat.core.util.JsonUtils.fromObject(value, cls);
    }
}
