/*
 * Colour and dimension reads that log a failing id and give 0 in its place.
 */
package app.badge.debug;

import android.content.Context;

/**
 * Resource reads that give 0 instead of throwing for a missing id.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getColorSafe(Context context, int id) {
        try {
            // Passing the context's theme lets theme-dependent colour state lists resolve against
            // it.
            return context.getResources().getColor(id, context.getTheme());
        } catch (Exception e) {
            LogUtils2.logError("ResourceUtils", "getColorSafe " + id, e);
            // 0 is also fully transparent black, so callers cannot tell a missing colour from a
            // transparent one.
            return 0;
        }
    }

    public static int getDimensionSafe(Context context, int id) {
        try {
            // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero
            // dimension.
            return context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            LogUtils2.logError("ResourceUtils", "getDimensionSafe " + id, e);
            return 0;
        }
    }
}
