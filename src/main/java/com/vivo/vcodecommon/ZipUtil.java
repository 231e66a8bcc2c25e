/*
 * Gzip-compresses a byte array and inflates gzip data carried in a String, both entirely in
 * memory; null or empty input yields null rather than an empty array.
 */
package com.vivo.vcodecommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ZipUtil {
    public static final int ZIP_LENGTH = 256;

    public static byte[] compress(byte[] logBytes) throws IOException {
        if (logBytes == null || logBytes.length == 0) {
            return null;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);

            gzip.write(logBytes);
            gzip.close();
            gzip.finish();
            return out.toByteArray();
        }
    }

    public static byte[] uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the string
            // must hold the gzip bytes one per char; chars above 255 are not kept.
            ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));

            // 对GZIP字节流进行解压
            GZIPInputStream gzipInputStream = new GZIPInputStream(in);
            byte[] buffer = new byte[ZIP_LENGTH];
            int n;

            try {
                // read returns -1 at end of stream, which ends the loop; a read of 0 writes
                // nothing and the loop continues.
                while ((n = gzipInputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                gzipInputStream.close();
            }

            return out.toByteArray();
        }
    }
}
