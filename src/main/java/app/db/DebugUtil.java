package app.db;

import app.config2.SystemPropertiesUtils;
import app.config2.VivoUtils;

/**
 * Build and product switches of the analytics SDK, read from system properties:
 * persist.sys.vivo.analytics.debug ("yes": debug hosts and plain requests) and the ROM's
 * overseas and country properties (see VivoUtils).
 */
public final class DebugUtil {
    private DebugUtil() {
    }

    public static boolean isDebug() {
        return "yes".equals(SystemPropertiesUtils.getString("persist.sys.vivo.analytics.debug", "no"));
    }

    /** Whether identifier details may be logged: only in debug. */
    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isOverseasProduct() {
        return VivoUtils.overseas;
    }

    public static boolean isIndiaProduct() {
        return VivoUtils.overseas && "IN".equals(VivoUtils.region);
    }
}
