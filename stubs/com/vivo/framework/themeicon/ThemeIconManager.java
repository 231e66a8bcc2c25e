/*
 * Stand-in for the OEM ROM's theme icon service (a framework class only the maker's devices have).
 * A plain device has no system fillet setting: level 0 and radius 0, so callers keep their XML radius.
 */
package com.vivo.framework.themeicon;

public class ThemeIconManager {
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public int getSystemFilletLevel() {
        return 0;
    }

    public int getSystemFillet() {
        return 0;
    }
}
