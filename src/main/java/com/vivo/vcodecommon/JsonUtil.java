/*
 * toMap turns a bean into JSON through FastJsonUtils, then flattens its top level into strings;
 * fromJson parses a string back into a bean.
 */
package com.vivo.vcodecommon;

import com.vivo.vcodecommon.logcat.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bean to string map and JSON to bean, through FastJsonUtils.
 */
public final class JsonUtil {
    private static final String TAG = RuleUtil.genTag(JsonUtil.class);

    private JsonUtil() {
    }

    public static Map<String, String> toMap(Object bean) {
        Map<String, String> map = new HashMap<>();
        if (bean == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(FastJsonUtils.toJsonString(bean));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers into text and nested values into their JSON text, e.g.
                // {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // On failure, entries already added stay in the map, so the result may be partial but
            // is never null.
            LogUtil.e(TAG, "toMap error " + e.getMessage());
        }
        return map;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return json == null ? null : FastJsonUtils.parseObject(json, clazz);
    }
}
