package app.badge.debug;

import android.content.Context;
import android.os.FtBuild;

/**
 * The ROM version the blur widgets style themselves by (0 without the ROM).
 */
public final class RomVersionUtils {
    private RomVersionUtils() {
    }

    public static float getMergedRomVersion(Context context) {
        try {
            return (float) FtBuild.getRomVersion();
        } catch (Throwable t) {
            return 0f;
        }
    }

    /** ROM 15 and later draw the newer divider. */
    public static boolean needsTorviRia(Context context) {
        return getMergedRomVersion(context) >= 15.0f;
    }
}
