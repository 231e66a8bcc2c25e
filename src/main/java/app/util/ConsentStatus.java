/*
 * Tracks whether the user has agreed to the current privacy statement version. The agreed version
 * is persisted through PrefsStore, and the answer is cached in memory after the first read or
 * write.
 */
package app.util;

import android.net.Uri;

public final class ConsentStatus {
    /**
     * -1 means not yet read, 1 granted, 0 not granted.
     */
    private static int cachedState = -1;
    public static final Uri consentUri = Uri.parse("content://com.vivo.abe.user.conset.record.provider");
    public static final ConsentStatus INSTANCE = new ConsentStatus();

    public final int getConsentVersion() {
        return 20230113;
    }

    private ConsentStatus() {
    }

    public static final void setConsent(boolean z) {
        if (z) {
            PrefsStore.INSTANCE.setAgreedVersion(INSTANCE.getConsentVersion());
        } else {
            // Storing 0 makes every later read compare unequal to the current version.
            PrefsStore.INSTANCE.setAgreedVersion(0);
        }
        cachedState = z ? 1 : 0;
    }

    public static final boolean isConsentGranted() {
        if (cachedState == -1) {
            cachedState = PrefsStore.INSTANCE.getAgreedVersion() == INSTANCE.getConsentVersion() ? 1 : 0;
        }
        return cachedState == 1;
    }
}
