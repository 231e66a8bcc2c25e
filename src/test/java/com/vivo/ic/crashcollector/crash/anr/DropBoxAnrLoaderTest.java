package com.vivo.ic.crashcollector.crash.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.DropBoxManager;

import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.CrashInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.util.ConsentStatus;

/** The app's ANRs from DropBox become crash records; their stacks are kept for sending only with consent. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxAnrLoaderTest {
    static String anr(String pkg) {
        return "Process: " + pkg + "\nPID: 4242\nPackage: " + pkg + " v3020000 (3.0.2.0)\nForeground: Yes\n"
                + "Subject: Input dispatching timed out\nBuild: PD2254/15/release-keys\n\n----- pid 4242 -----\n"
                + "\"main\" prio=5 tid=1 Sleeping\n  | group=\"main\"\n  at java.lang.Thread.sleep(Native Method)\n"
                + "  at com.vivo.remoteplugin.UserHomeActivity.onResume(UserHomeActivity.kt:1)\n\n"
                + "\"Signal Catcher\" daemon prio=10 tid=2 Runnable\n";
    }

    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("crash-anr".equals(t.getName())) {
                t.join();
            }
        }
    }

    void add(long time, String pkg) {
        DropBoxManager dropBox = (DropBoxManager) app.getSystemService(Context.DROPBOX_SERVICE);
        shadowOf(dropBox).addData("data_app_anr", time, anr(pkg).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsTheAppsAnrsAndKeepsTheirStacksOnlyWithConsent() {
        long now = System.currentTimeMillis();
        ConsentStatus.setConsent(false);
        add(now - 2000, "com.other.app");
        add(now - 1000, "com.vivo.remoteplugin");
        new DropBoxAnrLoader(null, new CrashInfoUtils()).readAndStoreAnr(app);

        ConsentStatus.setConsent(true);
        add(now, "com.vivo.remoteplugin");
        new DropBoxAnrLoader(null, new CrashInfoUtils()).readAndStoreAnr(app);

        List<CollectorInfo> infos = CrashInfoUtils.readInfos("vivo.anrcrash");
        assertEquals(2, infos.size());
        CollectorInfo first = infos.get(0);
        assertEquals(now - 1000, first.crashTime);
        assertEquals("ANR", first.crashInfo);
        assertEquals("3.0.2.0", first.versionName);
        assertEquals(3020000, first.versionCode);
        assertEquals(1, first.crashType);
        assertEquals(32, first.stackId.length());
        assertNull(first.error_log);
        CollectorInfo second = infos.get(1);
        assertEquals(now, second.crashTime);
        assertEquals(first.stackId, second.stackId);
        assertTrue(second.error_log.contains("UserHomeActivity.onResume"));
    }

    @Test
    public void theAppsAnrIsReadAfterManyEntriesOfOtherApps() {
        long now = System.currentTimeMillis();
        for (int i = 52; i > 0; i--) {
            add(now - i * 1000, "com.other.app");
        }
        add(now, "com.vivo.remoteplugin");
        // one run examines at most 51 entries; the next start goes on from where it stopped
        new DropBoxAnrLoader(null, new CrashInfoUtils()).readAndStoreAnr(app);
        new DropBoxAnrLoader(null, new CrashInfoUtils()).readAndStoreAnr(app);

        List<CollectorInfo> infos = CrashInfoUtils.readInfos("vivo.anrcrash");
        assertEquals(1, infos.size());
        assertEquals(now, infos.get(0).crashTime);
    }
}
