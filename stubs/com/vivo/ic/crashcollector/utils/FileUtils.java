/* Stand-in for the vendor crash-collector SDK's file helper (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a directory with everything under it; a missing path is left alone. */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
