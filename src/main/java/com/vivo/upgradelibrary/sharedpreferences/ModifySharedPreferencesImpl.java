/*
 * Reads go straight to the preferences. Each put* call applies its own editor. The put*Value calls
 * share one editor, created lazily, which commit applies and clear discards. Until commit, values
 * gathered this way are invisible to the getters.
 */
package com.vivo.upgradelibrary.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. put* writes at once; put*Value gathers writes until commit().
 */
public class ModifySharedPreferencesImpl {
    private final SharedPreferences mPreferences;
    /**
     * The editor of the pending batch; null means no batch is open. It is created and reset under
     * this object's monitor.
     */
    private SharedPreferences.Editor mPending;

    public ModifySharedPreferencesImpl(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        // Each call builds and applies its own editor, so the value is readable at once, whatever
        // batch is pending.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Synchronized so that two threads starting a batch together share one editor instead of one
     * batch replacing the other.
     */
    private synchronized SharedPreferences.Editor pending() {
        if (mPending == null) {
            mPending = mPreferences.edit();
        }
        return mPending;
    }

    public void putStringValue(String key, String value) {
        pending().putString(key, value);
    }

    public void putIntValue(String key, int value) {
        pending().putInt(key, value);
    }

    public void putLongValue(String key, long value) {
        pending().putLong(key, value);
    }

    public synchronized void commit() {
        if (mPending != null) {
            // apply updates memory at once and writes to disk in the background; the null reset
            // makes the next put*Value open a new batch.
            mPending.apply();
            mPending = null;
        }
    }

    /**
     * Drops the gathered writes that were not committed.
     */
    public synchronized void clear() {
        // Dropping the editor is enough, since an editor's changes take effect only when it is
        // applied.
        mPending = null;
    }
}
