package app.db;

import app.config2.VivoUtils;

/**
 * Data rules of the GDPR schema upgrade: overseas products drop events stored before the
 * identifier marks existed.
 */
public final class GdprPolicy {
    private GdprPolicy() {
    }

    public static boolean shouldClearData() {
        return VivoUtils.overseas;
    }
}
