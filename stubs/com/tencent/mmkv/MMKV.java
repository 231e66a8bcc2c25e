/*
 * Stand-in for com.tencent:mmkv, whose store is native code that can't load on a JVM.
 * Each MMKV id is one private SharedPreferences file; the instance is the SharedPreferences
 * and its own Editor, as the library's class is. Called members only.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Each id maps to one private SharedPreferences file, so values never go under the folder
 * initialize returns. getAll hands back every entry here, where the library throws
 * UnsupportedOperationException.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static Context sContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", Context.MODE_PRIVATE);
    }

    /**
     * The mode argument is ignored and the file is always opened MODE_PRIVATE, whereas the library
     * uses the mode to choose single-process or multi-process access.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public void sync() {
        // every write is committed at once
    }

    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences source) {
        Map<String, ?> all = source.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
        }
        editor.commit();
        return all.size();
    }

    // SharedPreferences
    @Override public Map<String, ?> getAll() { return prefs.getAll(); }
    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return prefs.contains(key); }
    @Override public SharedPreferences.Editor edit() { return this; }
    /**
     * Listeners are passed on to the SharedPreferences and fire on writes here, whereas the
     * library throws UnsupportedOperationException on both register and unregister.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.unregisterOnSharedPreferenceChangeListener(l); }

    // SharedPreferences.Editor: each write lands at once
    @Override public SharedPreferences.Editor putString(String key, String value) { prefs.edit().putString(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putStringSet(String key, Set<String> values) { prefs.edit().putStringSet(key, values).commit(); return this; }
    @Override public SharedPreferences.Editor putInt(String key, int value) { encode(key, value); return this; }
    @Override public SharedPreferences.Editor putLong(String key, long value) { prefs.edit().putLong(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putFloat(String key, float value) { prefs.edit().putFloat(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putBoolean(String key, boolean value) { encode(key, value); return this; }
    @Override public SharedPreferences.Editor remove(String key) { prefs.edit().remove(key).commit(); return this; }
    @Override public SharedPreferences.Editor clear() { prefs.edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
