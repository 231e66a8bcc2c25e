/*
 * Closes a stream or a cursor when it is non-null and swallows any exception, so cleanup in
 * finally blocks never throws.
 */
package com.vivo.vcodecommon.io;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Quiet closing of streams and cursors.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failed close is dropped, because callers already have their result.
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
