/*
 * File helpers keyed by path: delete or test a regular file, check that shared storage is mounted,
 * and read a file's text with an optional byte cap. Null or empty paths answer false without
 * touching the file system.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelperUtils {

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories are never deleted, because isFile fails first and delete is not attempted.
        return file.isFile() && file.delete();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isExternalStorageOK() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The text of file. A max above 0 keeps only its first max bytes, followed by ellipsis when
     * the file is longer and ellipsis is not null.
     */
    public static String readTextFile(File file, int max, String ellipsis) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, len);
                // The cap is checked after each chunk of up to 1024 bytes, so more than max bytes
                // may be buffered before the cut; with max 10 and a 3000-byte file, the read stops
                // after the first chunk.
                if (max > 0 && bytes.size() > max) {
                    String text = new String(bytes.toByteArray(), 0, max);
                    return ellipsis == null ? text : text + ellipsis;
                }
            }
            // Reached when max <= 0 or the file is no longer than max; a file of exactly max bytes
            // is returned whole, with no ellipsis, since the size must exceed max.
            return bytes.toString();
        } finally {
            // The stream closes on the early return and on exceptions alike.
            is.close();
        }
    }
}
