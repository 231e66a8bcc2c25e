package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The SDK's rules: log tags, and the legal forms of module ids, event ids, times and sizes.
 */
public final class RuleUtil {
    public static final String TAG_PREFIX = "VCode/";
    /** Module ids: letters, digits, '_' and '-' (e.g. "S811", "F-----1"), at most 32 chars. */
    private static final Pattern MODULE_ID = Pattern.compile("[A-Za-z0-9_\\-]{1,32}");
    /** Event ids: as module ids plus '|' and '.', e.g. "S811|10002", at most 64 chars. */
    private static final Pattern EVENT_ID = Pattern.compile("[A-Za-z0-9_\\-|.]{1,64}");
    /** Files of a data event: at most 1 MB. */
    public static final int MAX_FILE_SIZE = 1024 * 1024;
    /** Start times: not before 2000-01-01 and not more than a day ahead. */
    private static final long MIN_START_TIME = 946684800000L;

    private RuleUtil() {
    }

    public static String genTag(Class<?> clazz) {
        return genTag(clazz.getSimpleName());
    }

    public static String genTag(String name) {
        return TAG_PREFIX + name;
    }

    public static boolean isLegalModuleId(String moduleId) {
        return !TextUtils.isEmpty(moduleId) && MODULE_ID.matcher(moduleId).matches();
    }

    public static boolean isLegalEventId(String eventId) {
        return !TextUtils.isEmpty(eventId) && EVENT_ID.matcher(eventId).matches();
    }

    public static boolean isLegalStartTime(long startTime) {
        return startTime >= MIN_START_TIME && startTime <= System.currentTimeMillis() + 24 * 3600 * 1000L;
    }

    public static boolean isLegalFileSize(int size) {
        return size > 0 && size <= MAX_FILE_SIZE;
    }

    public static boolean isLegalDataSize(byte[] data, int size) {
        return data != null && data.length > 0 && data.length <= size;
    }

    /** A JSON object string as a flat string map; null when it does not parse. */
    public static HashMap<String, String> toMap(String tag, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            LogUtil.e(tag, "toMap error " + e.getMessage());
            return null;
        }
    }
}
