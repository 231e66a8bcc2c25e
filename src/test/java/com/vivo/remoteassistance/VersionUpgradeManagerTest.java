/*
 * Drives the user-started upgrade check against a loopback upgrade server that offers a release
 * one version code above the installed app. setUp starts the server, publishes that release and
 * builds AboutActivity as the host screen; tearDown closes the server. check() starts the check
 * and asserts that the progress dialog is up. One test then waits for the dialog to close and for
 * the upgrade dialog activity to be queued. The other test cancels the progress dialog and expects
 * nothing to be started.
 */
package com.vivo.remoteassistance;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.vivo.remoteassistance.widget.VUpgradeProgressDialog;
import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VersionUpgradeManagerTest {
    private LoopbackUpgradeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = UpgradeTestSupport.startServer();
        // VERSION_CODE + 1 makes the published release newer than the installed one, so the check
        // has an update to offer.
        server.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "faster", 8);
        activity = Robolectric.buildActivity(com.vivo.remoteassistance.activity.AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Dialog check() {
        VersionUpgradeManager.versionUpgradeCheck(activity, VersionUpgradeManager.CHECK_UPDATE_USER);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must already be showing when versionUpgradeCheck returns.
        assertTrue(progress instanceof VUpgradeProgressDialog && progress.isShowing());
        return progress;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void userCheckOffersTheUpdate() throws Exception {
        Dialog progress = check();
        Intent[] offer = new Intent[1];
        // The lambda both tests and captures the result: the one-element array holds the Intent,
        // because a lambda cannot assign a local variable. The Intent is only read once the dialog
        // has closed.
        UpgradeTestSupport.waitFor(() -> !progress.isShowing() && (offer[0] = nextStarted()) != null);
        assertEquals("com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog", offer[0].getComponent().getClassName());
    }

    @Test
    public void cancelStopsTheCheck() throws Exception {
        check().cancel();
        // Idles the looper for 1.5 s of wall time, so that an answer arriving late would still
        // have had the chance to start an activity.
        long answered = System.currentTimeMillis() + 1500;
        UpgradeTestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(nextStarted());
    }
}
