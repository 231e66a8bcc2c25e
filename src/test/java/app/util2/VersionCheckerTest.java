/*
 * Checks the codes VersionChecker.checkVersion returns and what it keeps in versionCache. setUp
 * and tearDown both clear the cache, so no result carries over from one test to the next. tearDown
 * also resets the SdkConfig debug overrides that one test sets.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import app.compat.callback.DisplayInfoCallback;
import app.core.SdkConfig;

/** The version gate of the cast pieces: Android level first, then the ROM's cast API, each result kept. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    final AtomicInteger told = new AtomicInteger();
    /**
     * Counts listener calls, which show which checks were worked out afresh instead of read from
     * the cache.
     */
    final DisplayInfoCallback listener = record -> told.incrementAndGet();

    @Before
    public void setUp() {
        VersionChecker.versionCache.clear();
    }

    @After
    public void tearDown() {
        SdkConfig.debug = false;
        SdkConfig.throwException = false;
        SdkConfig.debugAndroidVersion = -1;
        SdkConfig.debugApiVersion = -1;
        VersionChecker.versionCache.clear();
    }

    @Test
    public void androidLevelIsCheckedBeforeTheCastApiAndResultsAreKept() {
        // The first check with cast API 1 and Android level 99 returns 2 and notifies the
        // listener. The identical repeat comes from the cache and notifies no one, so told stays
        // at 1.
        assertEquals(2, VersionChecker.checkVersion(1, 99, "f", listener));
        assertEquals(1, told.get());
        assertEquals(2, VersionChecker.checkVersion(1, 99, "f", listener));
        assertEquals(1, told.get());

        // Off the ROM the cast service reports API 0.
        assertEquals(1, VersionChecker.checkVersion(1, -1, "g", listener));
        // This check passes no listener, so told reaches 2 only through the "g" check above.
        assertEquals(0, VersionChecker.checkVersion(-1, 29, "h"));
        assertEquals(2, told.get());
    }

    @Test
    public void debugVersionsReplaceTheDeviceOnesAndAFailureThrowsUncached() {
        SdkConfig.debug = true;
        SdkConfig.debugAndroidVersion = 28;
        SdkConfig.debugApiVersion = 3;
        // With debug versions of API 3 and Android 28, the check for (3, 28) returns 0.
        assertEquals(0, VersionChecker.checkVersion(3, 28, "f"));

        SdkConfig.throwException = true;
        assertThrows(RuntimeException.class, () -> VersionChecker.checkVersion(4, 28, "g"));
        // The check that throws leaves no cache entry; the key joins the two versions, as "4and28"
        // shows.
        assertFalse(VersionChecker.versionCache.containsKey("4and28"));
    }
}
