package com.vivo.vcodeimpl.util;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Event parameter maps to and from JSON, and the public view of an event's parameters (without
 * the SDK's own "__vcode_" marks).
 */
public final class JsonUtil2 {
    private static final String TAG = RuleUtil.genTag(JsonUtil2.class);
    public static final String INNER_PREFIX = "__vcode_";

    private JsonUtil2() {
    }

    public static Map<String, String> processParams(String moduleId, String eventId, Map<String, String> params) {
        if (params == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && !entry.getKey().startsWith(INNER_PREFIX)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V def) {
        V value = map == null ? null : map.get(key);
        return value == null ? def : value;
    }

    /** The map as a JSON object; an empty object for null. */
    public static JSONObject toJson(Map<String, String> params) {
        return params == null ? new JSONObject() : new JSONObject(params);
    }

    public static JSONObject mapToJson(Map<String, String> params) {
        return toJson(params);
    }

    /** A JSON object string as a string map; an empty map when it does not parse. */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "toMap error " + e.getMessage());
        }
        return map;
    }

    public static Map<String, String> jsonToMap(String json) {
        return toMap(json);
    }
}
