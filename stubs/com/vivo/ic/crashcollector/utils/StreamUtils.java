/* Stand-in for the vendor crash-collector SDK's stream helper (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Closes a stream that may be null; a failure to close is only logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.warn("StreamUtils", "close " + e.getMessage());
        }
    }
}
