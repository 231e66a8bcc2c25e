package app.badge.debug;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The ROM's global theme: it can apply only where the ROM's theme resource package is installed,
 * and then a night theme takes its colours from that package by name.
 */
public final class GlobalThemeUtils {
    private static final String THEME_PACKAGE = "vivo";

    private GlobalThemeUtils() {
    }

    public static boolean isApplyGlobalTheme(Context context) {
        try {
            context.getPackageManager().getPackageInfo(THEME_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    public static int resolveResourceId(Context context, int resId, boolean night, String name, String type, String pkg) {
        if (night) {
            int id = context.getResources().getIdentifier(name, type, pkg);
            if (id != 0) {
                return id;
            }
        }
        return resId;
    }
}
