/* Stand-in for the vendor crash-collector SDK's timestamp reader (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public final class TimestampUtils {
    private TimestampUtils() {
    }

    /** Reads the Long that BaseAnrLoader serializes to the file; 0 when there is none. */
    public static long readTimestamp(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0L;
        }
        FileInputStream in = null;
        ObjectInputStream objects = null;
        try {
            in = new FileInputStream(file);
            objects = new ObjectInputStream(in);
            Object value = objects.readObject();
            return value instanceof Long ? (Long) value : 0L;
        } catch (Exception e) {
            Logger.error("TimestampUtils", "readTimestamp " + e.getMessage());
            return 0L;
        } finally {
            StreamUtils.close(objects);
            StreamUtils.close(in);
        }
    }
}
