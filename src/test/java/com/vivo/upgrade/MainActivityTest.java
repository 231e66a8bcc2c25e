/*
 * Launches the demo screens under Robolectric against a loopback upgrade server. Each test starts
 * a fresh server with a release on it and builds the activity, then waits on the main looper for
 * the effect. That effect is either a recorded event at launch followed by a toast after tapping
 * the text view, or, under the demo's Application, the start of the upgrade dialog. The
 * try-with-resources blocks close the server whether or not an assertion fails.
 */
package com.vivo.upgrade;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    @Test
    public void mainActivityChecksAtLaunchAndFromItsText() throws Exception {
        launchAndTap(MainActivity.class);
    }

    @Test
    public void singleTaskActivityChecksAtLaunchAndFromItsText() throws Exception {
        launchAndTap(SingleTaskActivity.class);
    }

    /** Under the demo's own Application the security SDK sends the check as param=...&jvq=...; a newer release opens the dialog. */
    @Test
    @Config(application = MainApplication.class)
    public void underItsOwnApplicationTheEncodedCheckOpensTheUpgradeDialog() throws Exception {
        // VERSION_CODE + 1 is one above the manifest's code, so the check sees a newer release.
        try (LoopbackUpgradeServer server = UpgradeTestSupport.startServer()) {
            server.release(PACKAGE, VERSION_CODE + 1, "3.0.3.0", 1, "fixes", 1);
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // Polls until some activity start is recorded; getNextStartedActivity then takes that
            // intent off the queue so its target class can be read.
            waitFor(() -> app.peekNextStartedActivity() != null);
            assertEquals(VivoUpgradeActivityDialog.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The screen checks at launch (the server hears it), and its text starts a user check. */
    private static void launchAndTap(Class<? extends Activity> screen) throws Exception {
        try (LoopbackUpgradeServer server = UpgradeTestSupport.startServer()) {
            // Releasing the installed version code means the check finds nothing newer.
            server.release(PACKAGE, VERSION_CODE, "3.0.2.0", 1, "same", 1);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The launch check finds the latest version and reports the version as upgraded.
            waitFor(() -> server.getEvents().size() == 1);

            // The text view's id comes from the remoteassistance resources; clicking it starts the
            // user check, which answers with the toast awaited below.
            activity.findViewById(com.vivo.remoteassistance.R.id.text).performClick();
            waitFor(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
