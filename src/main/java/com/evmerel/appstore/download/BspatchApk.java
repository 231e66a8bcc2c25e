package com.evmerel.appstore.download;

import com.vivo.upgradelibrary.log.LogPrinter;

/**
 * Loads the native patch library once, when the class loads. Any Throwable, such as a missing or
 * incompatible library, leaves patching disabled rather than failing class loading.
 */
public class BspatchApk {
    private static final String TAG = "BspatchApk";
    private static boolean sIsSupportPatch = false;

    static {
        try {
            System.loadLibrary("BspatchApk");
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
     * Returns the native result, or -1 when the library is not loaded or the native call throws.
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

    private native int applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath);
}
