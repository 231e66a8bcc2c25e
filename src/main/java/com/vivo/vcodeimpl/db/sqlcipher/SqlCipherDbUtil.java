/*
 * Supplies the SQLCipher key and opens the helper's database with it; both open methods do the
 * same, passing the key to SqlCipherDbHelper.open.
 */
package com.vivo.vcodeimpl.db.sqlcipher;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodeimpl.db.sqlcipher.base.SqlCipherDbHelper;
import com.vivo.vcodeimpl.prefs.PrefsStore;

import net.sqlcipher.database.SQLiteDatabase;

import java.security.SecureRandom;

/**
 * Opens the encrypted databases with the app's database key, made at random on first use and
 * kept in PrefsStore.SqlCipherPrefs.
 */
public final class SqlCipherDbUtil {
    private SqlCipherDbUtil() {
    }

    /**
     * Synchronized so two first callers cannot each make and store a different key; an empty or
     * missing stored key is replaced by 16 random bytes written as 32 lowercase hex characters.
     */
    public static synchronized String getKey() {
        String key = PrefsStore.SqlCipherPrefs.getSqlCipherKey();
        if (TextUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask keeps each byte to two digits: -1 gives ff rather than a sign-extended
                // ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            key = sb.toString();
            PrefsStore.SqlCipherPrefs.setSqlCipherKey(key);
        }
        return key;
    }

    public static SQLiteDatabase openWritableDatabase(Context context, SqlCipherDbHelper helper) {
        return helper.open(getKey());
    }

    public static SQLiteDatabase openReadableDatabase(Context context, SqlCipherDbHelper helper) {
        return helper.open(getKey());
    }
}
