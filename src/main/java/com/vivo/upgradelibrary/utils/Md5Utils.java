package com.vivo.upgradelibrary.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Lower-case hex MD5 of the file at path, null when it cannot be read.
     */
    public static String calculateMdFive(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            return ApkSignatureThread.toCharsString(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * hashMd5 of the file's MD5, as the decimal text the server's patch property carries; null
     * when the file cannot be read.
     */
    public static String calculateMdFiveHash(String path) {
        String md5 = calculateMdFive(path);
        return md5 == null ? null : Long.toString(hashMd5(md5));
    }

    /**
     * A non-negative number for an MD5 text, case ignored; 0 for an empty one.
     */
    public static long hashMd5(String md5) {
        long hash = 0;
        if (!TextUtils.isEmpty(md5)) {
            for (char c : md5.toLowerCase().toCharArray()) {
                hash = 31 * hash + c;
            }
        }
        return hash & Long.MAX_VALUE;
    }
}
