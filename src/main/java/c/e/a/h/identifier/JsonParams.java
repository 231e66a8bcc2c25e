/*
 * Declares a chainable helper for building request parameters. The add methods put keys and values
 * or entries into a parent string map, with WithSuffix variants taking an extra suffix. The put
 * methods write typed values into a JSONObject, and toJson2 turns a string map into one.
 */
package c.e.a.h.identifier;

import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * JsonParam 实例
 */
public interface JsonParams {

    JsonParams addParam(Map<String, String> parent, String key, String value);

    JsonParams addParamWithSuffix(Map<String, String> parent, String key, String value, String suffix);

    JsonParams addEntry(Map<String, String> parent, Entry<String, String> entry);

    JsonParams addEntryWithSuffix(Map<String, String> parent, Entry<String, String> entry, String suffix);

    JsonParams addAll(Map<String, String> parent, Map<String, String> map);

    JsonParams putInt(JSONObject json, String key, int value);

    JsonParams putLong(JSONObject json, String key, long value);

    JsonParams putString(JSONObject json, String key, String value);

    JsonParams putObject(JSONObject json, String key, JSONObject value);

    JsonParams putAll(JSONObject json, Map<String, String> map);

    JSONObject toJson2(Map<String, String> src);
}
