package core.widget.support.base;

/**
 * Whether the ROM theme service that hands out the system corner fillet is on this device.
 */
public final class ThemeCheck {
    private ThemeCheck() {
    }

    public static boolean isThemeSupported() {
        try {
            Class.forName("com.vivo.framework.themeicon.ThemeIconManager");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
