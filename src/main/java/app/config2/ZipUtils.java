/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes; null or empty input
 * returns null without compressing.
 */
package app.config2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import app.log.Logger;

public final class ZipUtils {
    public static byte[] gzip(byte[] data) throws IOException {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;

            try {
                gzip = new GZIPOutputStream(os);
                gzip.write(data);
            } catch (Exception e) {
                Logger.debug("ZipUtil", "compress error ;", e);
            } finally {
                // This step runs before toByteArray. GZIPOutputStream writes its last block and
                // trailer only when finished or closed, so the bytes are read after it.
                CommonUtils.closeQuietly(gzip);
            }

            return os.toByteArray();
        } else {
            return null;
        }
    }
}
