package com.vivo.nat.core.util;

import com.google.gson.Gson;

/** JSON of the NAT messages and beans. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** Maps an already parsed value (a JSON map, list or string from a NatMessage) onto a type. */
    public static <T> T fromObject(Object value, Class<T> cls) {
        return value instanceof String && cls != String.class && !cls.isEnum()
                ? GSON.fromJson((String) value, cls) : GSON.fromJson(GSON.toJsonTree(value), cls);
    }
}
