/*
 * Checks that MsaSupplierWrapper, built with 60, initialises, reports support, returns the same
 * OAID as IdentifierManager, and has its initialized flag set once the SDK has answered.
 */
package app.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The OAID SDK's later answer reaches the provider, so its getters don't wait out their timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsaIdProviderTest {
    /**
     * The 10-second JUnit timeout fails the test if a getter blocks instead of being released by
     * the answer.
     */
    @Test(timeout = 10000)
    public void answerOfTheSdkOpensTheProvider() {
        MsaIdProvider.MsaSupplierWrapper provider = new MsaIdProvider.MsaSupplierWrapper(60);
        assertTrue(provider.init(RuntimeEnvironment.getApplication()));
        assertTrue(provider.isSupported());
        assertEquals(com.vivo.identifier.IdentifierManager.getOAID(RuntimeEnvironment.getApplication()), provider.getOAID());
        assertTrue(provider.initialized);
    }
}
