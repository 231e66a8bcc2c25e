package app.sdk.stats.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads of the analytics SDK's JSON answers that fall back to a default when the object or key is
 * missing or the value has another type; a given ErrorHandler hears of each value that fails.
 */
public final class JsonUtils {

    public interface ErrorHandler {
        void onParseError(String key, Object value);
    }

    private JsonUtils() {
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return json != null ? json.optJSONObject(key) : null;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return json != null ? json.optJSONArray(key) : null;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json != null ? json.optBoolean(key, def) : def;
    }

    public static int getInt(JSONObject json, String key, int def) {
        return getInt(json, key, def, null);
    }

    public static int getInt(JSONObject json, String key, int def, ErrorHandler handler) {
        if (json == null || !json.has(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            if (handler != null) {
                handler.onParseError(key, value);
            }
            return def;
        }
    }

    public static String getString(JSONObject json, String key, String def) {
        return json != null ? json.optString(key, def) : def;
    }
}
