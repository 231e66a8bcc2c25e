/*
 * Builds two Gson instances that share one naming rule and differ only in which JSONField flag
 * excludes a field. The writer drops fields whose serialize is false, and the reader drops fields
 * whose deserialize is false. toJsonString goes through the writer. parseObject and parseArray go
 * through the reader and turn any parse failure into a logged null.
 */
package com.vivo.vcodecommon;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * JSON of the SDK's beans over Gson, honouring the beans' JSONField name/serialize/deserialize.
 */
public final class FastJsonUtils {
    private static final String TAG = RuleUtil.genTag(FastJsonUtils.class);

    /**
     * Uses the JSONField name when it is non-empty, else the Java field name; e.g. a field uid
     * annotated with name "user_id" maps to the key "user_id".
     */
    private static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JSONField field = f.getAnnotation(JSONField.class);
            return field != null && field.name().length() > 0 ? field.name() : f.getName();
        }
    };

    /**
     * Both are built once at class load and shared by all calls; Gson instances are thread-safe
     * once created.
     */
    private static final Gson WRITER = build(true);
    private static final Gson READER = build(false);

    private FastJsonUtils() {
    }

    private static Gson build(final boolean serialize) {
        // Static and transient fields are kept out of JSON in both directions.
        return new GsonBuilder()
                .setFieldNamingStrategy(NAMING)
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        JSONField field = f.getAnnotation(JSONField.class);
                        // An unannotated field is always kept; an annotated one is skipped only
                        // when its flag for this direction is false.
                        return field != null && (serialize ? !field.serialize() : !field.deserialize());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No class is excluded as a whole.
                        return false;
                    }
                })
                .create();
    }

    public static String toJsonString(Object object) {
        // Serialising null gives the text "null".
        return WRITER.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            // A null or empty json string gives null without an exception.
            return READER.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG, "parseObject error " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            // TypeToken builds List<clazz> at runtime. With a plain List type, erasure would make
            // the elements come back as Gson maps instead of clazz.
            return READER.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "parseArray error " + e.getMessage());
            return null;
        }
    }
}
