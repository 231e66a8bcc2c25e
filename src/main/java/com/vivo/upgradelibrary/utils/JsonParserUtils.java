/*
 * Null-tolerant readers for org.json objects. Each looks up a key and returns a default (null,
 * false, 0 or -1) instead of throwing when the key is absent, holds JSON null, has the wrong type,
 * or the object is null. The numeric getters take the value as a string through getRawString and
 * parse it, so JSON numbers and numeric strings both work.
 */
package com.vivo.upgradelibrary.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtils {
    public static String getRawString(String name, final JSONObject object) {
        String value = null;

        try {
            if (object.isNull(name)) {
            } else {
                // getString converts non-string values, so 5 gives "5" and true gives "true".
                value = object.getString(name);
            }
        } catch (Exception exception) {
        }

        return value;
    }

    public static JSONArray getJSONArray(String name, final JSONObject object) {
        JSONArray nameArr = null;
        // A null name or object skips the lookup and returns null.
        if (name != null && object != null) {
            try {
                if (object.isNull(name)) {

                } else {
                    nameArr = object.getJSONArray(name);
                }
            } catch (Exception exception) {

            }
        }
        return nameArr;
    }

    public static Boolean getBoolean(String name, final JSONObject object) {
        Boolean value;

        try {
            if (object.isNull(name)) {
                value = Boolean.valueOf(false);
            } else {
                // Besides real booleans, org.json accepts the strings "true" and "false" here.
                // Anything else throws and becomes false.
                value = Boolean.valueOf(object.getBoolean(name));
            }
        } catch (Exception exception) {
            value = false;
        }

        return value;
    }

    public static JSONObject getObject(String name, final JSONObject object) {
        JSONObject rawObject = null;

        try {
            if (object.isNull(name)) {
            } else {
                rawObject = object.getJSONObject(name);
            }

        } catch (Exception exception) {

        }

        return rawObject;
    }

    public static int getInt(String name, final JSONObject object) {
        // Gives 0 for a missing key. A fractional value such as 2.5 fails Integer.valueOf and also
        // gives 0, as does an overflow such as 3000000000.
        return getInt(getRawString(name, object));
    }

    private static int getInt(String str) {
        int value = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Integer.valueOf(str);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    /**
     * Same parsing with -1 as the default, so callers can tell an absent or unparsable code from a
     * real 0. The argument order is the reverse of getInt(String, JSONObject).
     */
    public static int getInt(final JSONObject object, String messagecode) {
        int value = -1;
        String rawValue = getRawString(messagecode, object);
        if (!TextUtils.isEmpty(rawValue)) {
            try {
                value = Integer.valueOf(rawValue);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    public static long getLong(String name, final JSONObject object) {
        return getLong(getRawString(name, object));
    }

    private static long getLong(String str) {
        long value = 0L;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Accepts the full long range. "3000000000" parses here although getInt gives 0
                // for it.
                value = Long.valueOf(str).longValue();
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    public static float getFloat(String name, final JSONObject object) {
        return getFloat(getRawString(name, object));
    }

    private static float getFloat(String str) {
        float value = 0.0F;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Float.valueOf also accepts forms like "1e3" (1000.0) and "NaN". Other text gives
                // 0.0.
                value = Float.valueOf(str);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }
}
