package com.evmerel.appstore.download;

import com.vivo.upgradelibrary.log.LogPrinter;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Looks for the patch library (the Java bspatch of io.sigpipe:jbsdiff) once, when the class loads.
 * Any Throwable, such as a missing library, leaves patching disabled rather than failing class
 * loading.
 */
public class BspatchApk {
    private static final String TAG = "BspatchApk";
    private static boolean sIsSupportPatch = false;

    static {
        try {
            Class.forName("io.sigpipe.jbsdiff.Patch");
            sIsSupportPatch = true;
        } catch (Throwable throwable) {
            LogPrinter.print("BspatchApk", "loadLibrary failed, stack:" + throwable);
            sIsSupportPatch = false;
        }
    }

    public static boolean isSupportPatch() {
        return sIsSupportPatch;
    }

    /**
     * Returns 0 once the new APK is written, or -1 when the library is missing or patching throws.
     */
    public int applyPatch(String oldapkFilepath, String newapkSavepath, String patchpath) {
        if (isSupportPatch()) {
            try {
                return applyPatchToOldApk(oldapkFilepath, newapkSavepath, patchpath);
            } catch (Throwable throwable) {
                LogPrinter.print("BspatchApk", "applyPatch error.", throwable.getMessage());
            }
        }
        return -1;
    }

    private int applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath) throws Exception {
        byte[] oldApk = Files.readAllBytes(Paths.get(oldApkPath));
        byte[] patch = Files.readAllBytes(Paths.get(patchPath));
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            Patch.patch(oldApk, patch, out);
        }
        return 0;
    }
}
