/*
 * Base class that maps annotated fields of a subclass onto one SharedPreferences file and copies
 * values between them by reflection. The constructor builds the file name from the class
 * annotation, the separator and the encryption tag, opens the file, and clears it when its stored
 * version differs from the one given. readAll scans the fields into fieldMap once and loads each
 * one from the file. commitAll or commit2 then write the current field values back, so readAll
 * must run before any commit or nothing is written. Encrypted String fields pass through
 * CipherUtils with a per-file index kept next to the data, and readAll and commit2 both hold lock.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config2.CipherUtils;
import app.config2.PrefsProvider;
import app.log.Logger;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @description 通过注解把子类字段映射到 SharedPreferences 文件的缓存基类
 */
public abstract class PreferenceCache {

    /**
     * Used by the constructor to open the preferences file.
     */
    public Context context;

    /**
     * Final file name: the annotation name, then the separator, then the encryption tag, joined by
     * "-". For example, name "user", separator "a" and tag "e" give "user-a-e".
     */
    public String prefsName;
    /**
     * Null when opening failed twice; readValue then returns the defaults, and buildEditor returns
     * null, so commits return false.
     */
    public SharedPreferences prefs;

    /**
     * Set once readAll has loaded the fields. Later readAll calls skip loading, even with
     * reloadOrigin.
     */
    public boolean loaded;
    /**
     * When above zero, it is appended to every field key as "-version". It is also compared with
     * the version stored in the file to decide whether to clear it.
     */
    public final int version;
    /**
     * Guards fieldMap creation, field loading and commits.
     */
    public final Object lock = new Object();

    /**
     * Built lazily by the first readAll and null until then. Maps each final preference key, with
     * any version suffix, to its field entry.
     */
    public Map<String, FieldEntry> fieldMap;

    /**
     * Version 0 leaves field keys without a suffix.
     */
    public PreferenceCache(Context context, String encryptionTag, String separator) {
        this(context, encryptionTag, separator, 0);
    }

    public PreferenceCache(Context context, String encryptionTag, String separator, int version) {
        this.context = context;
        this.loaded = false;
        this.version = version;

        String filename = resolveFileName();
        // The separator alone is enough when no class declares a file name.
        if (!TextUtils.isEmpty(separator)) {
            if (!TextUtils.isEmpty(filename)) {
                this.prefsName = filename + "-" + separator;
            } else {
                this.prefsName = separator;
            }
        } else {
            this.prefsName = filename;
        }

        // An empty name and an empty separator together leave no file name, and construction is
        // rejected.
        if (TextUtils.isEmpty(this.prefsName)) {
            throw new IllegalAccessError("must set preference file name!!");
        }

        // The tag always goes last, after the separator.
        if (!TextUtils.isEmpty(encryptionTag)) {
            this.prefsName += "-" + encryptionTag;
        }

        // A failure is retried once at once. Only the first exception is logged, and prefs stays
        // null if both attempts fail.
        try {
            this.prefs = PrefsProvider.getSharedPreferences(this.context, this.prefsName, Context.MODE_PRIVATE);
        } catch (Throwable tr) { //quick retry.
            try {
                this.prefs = PrefsProvider.getSharedPreferences(this.context, this.prefsName, Context.MODE_PRIVATE);
            } catch (Throwable tr2) {
                this.prefs = null;
                if (Logger.enabled) {
                    Logger.error(LOG_TAG, "getSharedPreferences() exception", tr);
                }
            }
        }

        if (this.prefs != null) {
            // A missing version reads as 0, so a fresh file opened with version 0 is not cleared.
            int oldVersion = prefs.getInt(VERSION_KEY, 0);
            if (oldVersion != version) {
                // A failed reset is only logged; construction goes on with whatever the file still
                // holds.
                if (!resetVersion(oldVersion, version)) {
                    if (Logger.enabled) {
                        Logger.debug(LOG_TAG, "onVersionCodeChange(" + oldVersion + ", " + version + ") failed!!");
                    }
                }
            }
        } else {
            if (Logger.enabled) {
                Logger.info(LOG_TAG, "getSharedPreferences() is null!");
            }
        }
    }

    /**
     * @return 子类或父类上 PrefFile 注解声明的文件名，没有则为空字符串
     */
    private String resolveFileName() {
        // Walks from the runtime class up toward PreferenceCache, so the most derived class
        // carrying PrefFile wins. PreferenceCache itself is never checked.
        Class<?> clazz = getClass();
        do {
            if (clazz.isAnnotationPresent(PrefFile.class)) {
                PrefFile prefFile = clazz.getAnnotation(PrefFile.class);
                if (prefFile != null) {
                    return prefFile.name();
                }
            }

            clazz = clazz.getSuperclass();
            if (clazz == null || clazz == PreferenceCache.class) {
                break;
            }
        } while (true);

        return "";
    }

    /**
     * read all fields marked with @PrefField annotation
     *
     * @param reloadOrigin use the current field values as default values
     * @return this
     */
    public PreferenceCache readAll(boolean reloadOrigin) {

        StringBuilder builder = new StringBuilder();
        builder.append("readAll.");

        // Scanning and loading share one lock, so two threads cannot load the same fields at once.
        synchronized (lock) {
            if (fieldMap == null) {
                fieldMap = scanFields();
            }

            if (!loaded) {

                Iterator<Map.Entry<String, FieldEntry>> iterator = fieldMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, FieldEntry> entry = iterator.next();
                    final String key = entry.getKey();

                    FieldEntry fe = entry.getValue();
                    // With reloadOrigin, the field's current value, such as one set by a subclass
                    // initializer, becomes the default used when the key is missing from the file.
                    if (reloadOrigin) {
                        FieldEntry.setValue(fe, getFieldValue(FieldEntry.getField(fe)));
                    }
                    // Without reloadOrigin the default is the entry's stored value, which right
                    // after scanning is null for String and Set fields and zero or false otherwise.
                    Object value = readValue(key, FieldEntry.getType(fe), FieldEntry.isEncrypted(fe), FieldEntry.getValue(fe));

                    builder.append("\n");
                    builder.append("key:");
                    builder.append(key);
                    builder.append(",");
                    builder.append("value:");
                    builder.append(value);

                    // setField swallows write failures, which leaves the field unchanged.
                    setField(FieldEntry.getField(fe), value);
                }

                loaded = true;
            }
        }

        // Logging happens outside the lock.
        if (Logger.enabled) {
            Logger.debug(LOG_TAG, builder.toString());
        }

        return this;
    }

    /**
     * Group -1 selects every group.
     */
    public boolean commitAll() {
        return commit2(-1);
    }

    public boolean commit2(int group) {
        synchronized (lock) {
            // This is null when prefs failed to open or readAll has not yet built fieldMap; the
            // method then returns false.
            SharedPreferences.Editor editor = buildEditor(group);
            if (editor != null) {
                // Writes synchronously while the lock is held and returns whether the values
                // reached storage.
                return editor.commit();
            }
        }

        return false;
    }

    /**
     * Holds what scanFields learned about one field. value is the default passed to readValue, and
     * only readAll with reloadOrigin replaces it.
     */
    public static class FieldEntry {
        public final int group;
        public final Field field;
        public final int type;
        public final boolean encrypted;
        public Object value;

        public FieldEntry(int group, Field field, int type, boolean encrypted, Object value) {
            this.group = group;
            this.field = field;
            this.type = type;
            this.encrypted = encrypted;
            this.value = value;
        }

        public static int getGroup(FieldEntry entry) {
            return entry.group;
        }

        public static Field getField(FieldEntry entry) {
            return entry.field;
        }

        public static int getType(FieldEntry entry) {
            return entry.type;
        }

        public static boolean isEncrypted(FieldEntry entry) {
            return entry.encrypted;
        }

        public static Object getValue(FieldEntry entry) {
            return entry.value;
        }

        public static Object setValue(FieldEntry entry, Object value) {
            entry.value = value;
            return value;
        }
    }

    /**
     * Reads each field's current value by reflection and stages it in a new editor; nothing is
     * saved until the caller commits. Group -1 stages all entries, and any other number stages
     * only the entries of that group.
     */
    public final SharedPreferences.Editor buildEditor(int group) {
        if (prefs == null || fieldMap == null) {
            return null;
        }

        SharedPreferences.Editor editor = this.prefs.edit();

        Iterator<Map.Entry<String, FieldEntry>> iterator = fieldMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FieldEntry> entry = iterator.next();
            final String key = entry.getKey();

            FieldEntry fe = entry.getValue();
            if (group != -1 && FieldEntry.getGroup(fe) != group) {
                continue;
            }

            Object value = getFieldValue(FieldEntry.getField(fe));

            writeValue(editor, key, FieldEntry.getType(fe), FieldEntry.isEncrypted(fe), value);
        }

        return editor;
    }

    /**
     * Walks the declared fields from the runtime class up to, but not including, PreferenceCache,
     * so private fields at every subclass level are included. Only fields with a non-empty
     * PrefField key are mapped; with version 2, key "token" becomes "token-2". A key that repeats
     * at any level throws, and so does a field of an unsupported type.
     */
    public final Map<String, FieldEntry> scanFields() {
        Class<?> clazz = getClass();

        Map<String, FieldEntry> entryMap = new HashMap<>();

        do {
            if (clazz == null) {
                break;
            }

            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0, len = fields.length; i < len; i++) {
                Field field = fields[i];
                if (field.isAnnotationPresent(PrefField.class)) {
                    PrefField prefField = field.getAnnotation(PrefField.class);
                    String fieldKey = prefField.key();
                    int group = prefField.group();
                    boolean encrypted = prefField.encrypted();
                    if (!TextUtils.isEmpty(fieldKey)) {
                        if (version > 0) {
                            fieldKey += "-" + version;
                        }

                        if (entryMap.containsKey(fieldKey)) {
                            throw new IllegalArgumentException(" preference key: " + fieldKey + ", has exist!!");
                        }

                        int fieldType = typeOf(field.getType());
                        entryMap.put(fieldKey, new FieldEntry(group, field, fieldType, encrypted, primitiveDefault(fieldType)));
                    }
                }
            }

            // The null check at the top ends the walk if the chain reaches past Object without
            // meeting PreferenceCache.
            clazz = clazz.getSuperclass();
        } while (clazz != PreferenceCache.class);

        return entryMap;
    }

    /**
     * Primitive types get Java's own field defaults. String and Set get null, so a missing key
     * reads as null.
     */
    private static Object primitiveDefault(int fieldType) {
        switch (fieldType) {
            case FIELD_VALUE_TYPE_BOOLEAN:
                return false;
            case FIELD_VALUE_TYPE_SHORT:
                return (short) 0;
            case FIELD_VALUE_TYPE_INT:
                return 0;
            case FIELD_VALUE_TYPE_LONG:
                return 0L;
            case FIELD_VALUE_TYPE_FLOAT:
                return 0f;
            default:
                return null;
        }
    }

    /**
     * Compares exact classes. Only primitives are accepted, not their boxed forms, and a set field
     * must be declared as Set itself, not as HashSet or any other Set type.
     */
    public final int typeOf(Class<?> clazz) {
        if (clazz == String.class) {
            return FIELD_VALUE_TYPE_STRING;
        } else if (clazz == java.lang.Boolean.TYPE) {
            return FIELD_VALUE_TYPE_BOOLEAN;
        } else if (clazz == java.lang.Short.TYPE) {
            return FIELD_VALUE_TYPE_SHORT;
        } else if (clazz == java.lang.Integer.TYPE) {
            return FIELD_VALUE_TYPE_INT;
        } else if (clazz == java.lang.Long.TYPE) {
            return FIELD_VALUE_TYPE_LONG;
        } else if (clazz == java.lang.Float.TYPE) {
            return FIELD_VALUE_TYPE_FLOAT;
        } else if (clazz == Set.class) {
            return FIELD_VALUE_TYPE_STRING_SET;
        } else {
            throw new IllegalArgumentException("Unsupported field type for: " + clazz.getName());
        }
    }

    /**
     * setAccessible lets private subclass fields be written.
     */
    public final void setField(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(this, value);
        } catch (Throwable tr) {
            //ignore
        }
    }

    /**
     * Returns null when the read fails.
     */
    public final Object getFieldValue(Field field) {
        Object value = null;

        try {
            field.setAccessible(true);
            value = field.get(this);
        } catch (Throwable tr) {
            //ignore
        }

        return value;
    }

    /**
     * Clears every key in the file, including the cipher index and all field values, and then
     * stores the new version in one synchronous commit.
     */
    public final boolean resetVersion(int oldVersion, int newVersion) {
        try {
            return prefs.edit().clear().putInt(VERSION_KEY, newVersion).commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the stored value boxed to the field's type, or defaultValue when the key is absent
     * or prefs is null.
     */
    public final Object readValue(String key, int fieldType, boolean encrypted, Object defaultValue) {
        if (prefs == null) {
            return defaultValue;
        }

        Object value = null;
        switch (fieldType) {
            case FIELD_VALUE_TYPE_BOOLEAN:
                value = prefs.getBoolean(key, (Boolean) defaultValue);
                break;
            case FIELD_VALUE_TYPE_FLOAT:
                value = prefs.getFloat(key, (Float) defaultValue);
                break;
            case FIELD_VALUE_TYPE_INT:
                // If the value was stored as a long, getInt throws ClassCastException, so the key
                // is read again with getLong and a long default.
                try {
                    value = prefs.getInt(key, (Integer) defaultValue);
                } catch (ClassCastException cce) {
                    if (Logger.enabled) {
                        Logger.debug(LOG_TAG, "read key: " + key + ", type: " + fieldType, cce);
                    }
                    // stored as long, read it again.
                    long defValue = 0;
                    if (defaultValue instanceof Integer) {
                        defValue = (Integer) defaultValue;
                    } else if (defaultValue instanceof Long) {
                        defValue = (Long) defaultValue;
                    }
                    value = prefs.getLong(key, defValue);
                }
                break;
            case FIELD_VALUE_TYPE_SHORT:
                // Shorts are stored as int, so they are read as int and narrowed back to short.
                value = (short) prefs.getInt(key, (Short) defaultValue);
                break;
            case FIELD_VALUE_TYPE_LONG:
                // This is the reverse case: a value stored as an int is read again with getInt.
                try {
                    value = prefs.getLong(key, (Long) defaultValue);
                } catch (ClassCastException cce) {
                    if (Logger.enabled) {
                        Logger.debug(LOG_TAG, "read key: " + key + ", type: " + fieldType, cce);
                    }
                    // try to read again.
                    long defValue = 0;
                    if (defaultValue instanceof Integer) {
                        defValue = (Integer) defaultValue;
                    } else if (defaultValue instanceof Long) {
                        defValue = (Long) defaultValue;
                    }
                    value = prefs.getInt(key, (int) defValue);
                }
                break;
            case FIELD_VALUE_TYPE_STRING:
                if (!encrypted) {
                    value = prefs.getString(key, (String) defaultValue);
                } else {
                    // The raw stored text is read first; an empty or missing value gives the
                    // default without any decryption.
                    String encryptMessage = prefs.getString(key, "");
                    if (!TextUtils.isEmpty(encryptMessage)) {
                        try {
                            value = decrypt2(encryptMessage);
                        } catch (Exception e) {
                            // Text that cannot be decrypted is blanked in the file asynchronously,
                            // so later reads return the default without trying again.
                            value = defaultValue;
                            prefs.edit().putString(key, "").apply();
                        }
                    } else {
                        value = defaultValue;
                    }
                }
                break;
            case FIELD_VALUE_TYPE_STRING_SET:
                value = prefs.getStringSet(key, (Set) defaultValue);
                break;
        }

        return value;
    }

    /**
     * Types mirror readValue, with shorts stored as int. The primitive casts unbox value, which a
     * primitive field never holds as null.
     */
    public final void writeValue(SharedPreferences.Editor editor, String key, int fieldType, boolean encrypted, Object value) {
        switch (fieldType) {
            case FIELD_VALUE_TYPE_BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            case FIELD_VALUE_TYPE_FLOAT:
                editor.putFloat(key, (Float) value);
                break;
            case FIELD_VALUE_TYPE_INT:
                editor.putInt(key, (Integer) value);
                break;
            case FIELD_VALUE_TYPE_SHORT:
                editor.putInt(key, (Short) value);
                break;
            case FIELD_VALUE_TYPE_LONG:
                editor.putLong(key, (Long) value);
                break;
            case FIELD_VALUE_TYPE_STRING:
                if (!encrypted) {
                    editor.putString(key, (String) value);
                } else {
                    String valueString = (String) value;
                    // Null or empty plain text is stored as an empty string, which readValue turns
                    // back into the default. If encryption throws, encrypt2 returns the empty
                    // default passed here, with the same result.
                    if (!TextUtils.isEmpty(valueString)) {
                        editor.putString(key, encrypt2(valueString, ""));
                    } else {
                        editor.putString(key, "");
                    }
                }
                break;
            case FIELD_VALUE_TYPE_STRING_SET:
                editor.putStringSet(key, (Set) value);
                break;
        }
    }

    /**
     * Logs the error and returns defValue when encryption throws.
     */
    public final String encrypt2(String message, String defValue) {
        String value = "";

        int encryptIndex = getEncryptionIndex();
        try {
            value = CipherUtils.getDefault().aesEncrypt(message, encryptIndex);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.warn(LOG_TAG, "encrypt() exception", e);
            }
            value = defValue;
        }
        return value;
    }

    /**
     * Logs the error and rethrows it, so readValue can blank the stored value.
     */
    public final String decrypt2(String encrypt2) throws Exception {
        String value = null;

        int encryptIndex = getEncryptionIndex();
        try {
            value = CipherUtils.getDefault().aesDecrypt(encrypt2, encryptIndex);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.warn(LOG_TAG, "decrypt() exception", e);
            }
            throw e;
        }
        return value;
    }

    // generates and stores the cipher index on first use
    public final int getEncryptionIndex() {
        // Any value of 0 or below counts as unset. The new index is committed synchronously, so
        // every later encrypt and decrypt on this file uses the same one. resetVersion clears it,
        // and a new index is then drawn.
        int encryptionIndex = prefs.getInt(ENC_INDEX_KEY, 0);
        if (encryptionIndex <= 0) {
            encryptionIndex = CipherUtils.getDefault().randomIndex();
            prefs.edit().putInt(ENC_INDEX_KEY, encryptionIndex).commit();
        }

        return encryptionIndex;
    }

    @Override
    public String toString() {
        return describe(false);
    }

    /**
     * Lists each mapped field as name@key:value, reading live field values; compact drops the key
     * and the trailing file name. For example, {token@token-2:abc;}->user.xml becomes {token:abc;}
     * when compact. Before readAll, fieldMap is null and only the braces and the file name appear.
     */
    public final String describe(boolean compact) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        if (fieldMap != null) {
            Iterator<Map.Entry<String, FieldEntry>> iterator = fieldMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FieldEntry> entry = iterator.next();
                final String key = entry.getKey();
                FieldEntry fe = entry.getValue();

                builder.append(FieldEntry.getField(fe).getName());
                if (!compact) {
                    builder.append("@");
                    builder.append(key);
                }
                builder.append(":");

                Object value = getFieldValue(FieldEntry.getField(fe));
                if (!(value instanceof Set)) {
                    builder.append(value);
                } else {
                    Set set = (Set) value;

                    builder.append(set.toString());
                }
                builder.append(";");
            }
        }

        builder.append("}");

        if (!compact) {
            builder.append("->");
            builder.append(prefsName);
            builder.append(".xml");
        }

        return builder.toString();
    }

    /**
     * The field value type, field 必须是以下数据类型之一
     */
    private static final int FIELD_VALUE_TYPE_STRING = 1;
    private static final int FIELD_VALUE_TYPE_BOOLEAN = 2;
    private static final int FIELD_VALUE_TYPE_SHORT = 3;
    private static final int FIELD_VALUE_TYPE_INT = 4;
    private static final int FIELD_VALUE_TYPE_LONG = 5;
    private static final int FIELD_VALUE_TYPE_FLOAT = 6;
    private static final int FIELD_VALUE_TYPE_STRING_SET = 7;


    /**
     * These keys share the file with the field keys, so a field key equal to either one would
     * overwrite it.
     */
    private static final String VERSION_KEY = "cache-version";
    private static final String ENC_INDEX_KEY = "cache-enc-index";

    private static final String LOG_TAG = "Cache";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PrefField {
        /**
         * An empty key leaves the field unmapped.
         */
        String key() default "";

        /**
         * Groups let commit2 write only a subset of the fields.
         */
        int group() default 0;

        /**
         * Only String fields use this flag; every other type ignores it.
         */
        boolean encrypted() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface PrefFile {
        /**
         * An empty name counts as none, and the separator must then supply the file name.
         */
        String name() default "";
    }
}
