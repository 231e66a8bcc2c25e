/*
 * Checks that the update screen stays open while its upgrade check runs against a loopback server
 * with a newer release, with the progress dialog showing. It expects the screen to finish once the
 * dialog has closed and window focus returns. The server is closed by try-with-resources even when
 * an assertion fails.
 */
package com.vivo.remoteassistance.activity;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UpdateActivityTest {
    @Test
    public void staysUntilTheCheckHasAnswered() throws Exception {
        try (LoopbackUpgradeServer server = UpgradeTestSupport.startServer()) {
            server.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "faster", 8);
            // The release is published before setup(), so the check the screen starts finds it.
            ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertFalse(controller.get().isFinishing());
            // waitFor idles the main looper, letting the check's answer close the dialog.
            UpgradeTestSupport.waitFor(() -> !progress.isShowing());
            // the window manager hands the focus back to the screen once the dialog is gone
            controller.windowFocusChanged(true);
            assertTrue(controller.get().isFinishing());
        }
    }
}
