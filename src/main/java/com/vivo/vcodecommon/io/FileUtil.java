/*
 * readFile loads a whole file into memory as UTF-8 text; writeFile replaces a file's content,
 * creating parent directories first. Both log failures, report them as null or false, and close
 * their stream in finally.
 */
package com.vivo.vcodecommon.io;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes (UTF-8).
 */
public final class FileUtil {
    private static final String TAG = RuleUtil.genTag(FileUtil.class);

    private FileUtil() {
    }

    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized once from file.length() at this point.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so off advances until the buffer is full
            // or read returns -1; e.g. a 10-byte file read as 6 and then 4 ends with off 10.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank after length() gives
            // its shorter content, and an empty file gives "".
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(TAG, "readFile error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static boolean writeFile(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the directory is still missing, opening the
                // stream throws and the method returns false.
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "writeFile error " + e.getMessage());
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
