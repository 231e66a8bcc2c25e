/*
 * Compresses a single file into gzip format and expands a gzip file back, streaming through a
 * 1024-byte buffer in both directions. Both methods return false without touching anything when
 * the source is missing. They create the target if needed, copy until the input is exhausted, and
 * close both streams in nested finally blocks. Any I/O or format error propagates to the caller as
 * an exception instead of being turned into a false result.
 */
package com.vivo.remoteassistance.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressFileUtil {

    public static boolean compressFile(String resourcePath, String targetPath)
            throws Exception {
        File resourceFile = new File(resourcePath);
        File targetFile = new File(targetPath);
        boolean result = false;
        // A missing source is the only case that yields false; every other failure throws.
        if (!resourceFile.exists()) {
            return result;
        }
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        InputStream inputStream = new BufferedInputStream(new FileInputStream(resourceFile));
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and never 0 for a non-empty buffer, so "> 0" ends
            // the loop exactly at end of input.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                if (out != null) {
                    // Closing the gzip stream writes its trailer, so the target is not a complete
                    // gzip file until this runs.
                    out.close();
                }
            } finally {
                // The nested finally still closes the input when closing the output throws.
                inputStream.close();
            }
        }
        // Reached only when copying and both closes finished without an exception.
        result = true;
        return result;
    }

    public static boolean uncompressFile(String resourcePath, String targetPath)
            throws Exception {
        File resourceFile = new File(resourcePath);
        File targetFile = new File(targetPath);
        boolean result = false;
        if (!resourceFile.exists()) {
            return result;
        }
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }

        InputStream fileIn = new BufferedInputStream(new FileInputStream(resourceFile));
        GZIPInputStream inputStream = null;
        OutputStream out = null;
        try {
            // The constructor reads the gzip header, so a source that is not gzip fails here and
            // leaves inputStream null.
            inputStream = new GZIPInputStream(fileIn);
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                (inputStream != null ? inputStream : fileIn).close();
            }
        }
        result = true;
        return result;
    }
}
