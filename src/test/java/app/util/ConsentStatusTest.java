/*
 * Checks that ConsentStatus reports consent only when PrefsStore holds the agreed version
 * 20230113, and that setConsent(false) withdraws it.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Consent counts only for the statement's version, 20230113, as stored. */
@RunWith(RobolectricTestRunner.class)
public class ConsentStatusTest {
    /**
     * Resets the private cachedState to -1 through reflection before each read, so
     * isConsentGranted reads the store again instead of returning an earlier result.
     */
    static boolean readFromStore() throws Exception {
        Field cached = ConsentStatus.class.getDeclaredField("cachedState");
        cached.setAccessible(true);
        cached.setInt(null, -1);
        return ConsentStatus.isConsentGranted();
    }

    @Test
    public void onlyTheCurrentStatementVersionCountsAsConsent() throws Exception {
        PrefsStore.INSTANCE.setAgreedVersion(20220101);
        assertFalse(readFromStore());
        PrefsStore.INSTANCE.setAgreedVersion(20230113);
        assertTrue(readFromStore());
        ConsentStatus.setConsent(false);
        assertFalse(readFromStore());
    }
}
