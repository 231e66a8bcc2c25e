/*
 * Walks the normal upgrade mode through its dialog choices against the loopback server. Each test
 * releases a newer version, opens the launch-check dialog and clicks through it, then checks what
 * the SDK left behind. The no-reminder choice must silence later launch checks, a cancelled
 * download must resume on a user check and then be offered for install, and a package whose bytes
 * were altered must be refused. Silence is shown by waiting for the check's event on the server,
 * idling the main looper and finding that no activity was started.
 */
package com.vivo.upgradelibrary.upmode;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.click;
import static com.vivo.upgradelibrary.UpgradeTestSupport.closed;
import static com.vivo.upgradelibrary.UpgradeTestSupport.openDialog;
import static com.vivo.upgradelibrary.UpgradeTestSupport.openDialogByUser;
import static com.vivo.upgradelibrary.UpgradeTestSupport.origins;
import static com.vivo.upgradelibrary.UpgradeTestSupport.text;
import static com.vivo.upgradelibrary.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;
import com.vivo.upgradelibrary.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeModeNormalTest {
    private LoopbackUpgradeServer mServer;
    private ShadowApplication mShadowApp;
    /**
     * A cancelled download leaves nothing at this path.
     */
    private final String mDownloaded = UpgradeModleConfig.DOWNLOAD_FILE_PATH + PACKAGE + ".apk";

    @Before
    public void setUp() throws Exception {
        mServer = UpgradeTestSupport.startServer();
        mShadowApp = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void noReminderBoxKeepsLaunchChecksSilentForItsDays() throws Exception {
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 1);
        ActivityController<VivoUpgradeActivityDialog> dialog = openDialog();
        // The box text shows the default span of 7 days.
        assertEquals("No reminder within 7 days", text(dialog.get(), "vivo_upgrade_no_more_warning"));
        click(dialog.get(), "vivo_upgrade_no_more_warning");
        click(dialog.get(), "vivo_upgrade_cancel");
        closed(dialog);

        // Two days later: without the box the dialog would show again.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("vivo_upgrade_prefs", Context.MODE_PRIVATE);
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, which is two days and well inside the 7-day
        // window.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        // Both stored times are moved back, so the dialog's choice looks two days old.
        prefs.edit().putLong("vivo_upgrade_pref_normal_mode_ignore_start_time", twoDaysAgo)
                .putLong("vivo_upgrade_pref_normal_mode_lastest_used_time", twoDaysAgo).commit();
        UpgrageModleHelper.getInstance().doUpdateProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), null);
        // Two origin-10 events mean one came from the first dialog and one from this check, so the
        // server has heard this check.
        waitFor(() -> Collections.frequency(origins(mServer), "10") == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // openDialog already took the first dialog's intent, so null means this check started
        // nothing.
        assertNull(mShadowApp.getNextStartedActivity());
    }

    @Test
    public void thirtyDayNoReminderKeepsTheNextLaunchCheckSilent() throws Exception {
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 1);
        // The new span shows up in the box text and applies to the next launch check without
        // moving any stored time.
        UpgrageModleHelper.getInstance().setNormalModeIgnoreDays(30);
        ActivityController<VivoUpgradeActivityDialog> dialog = openDialog();
        assertEquals("No reminder within 30 days", text(dialog.get(), "vivo_upgrade_no_more_warning"));
        click(dialog.get(), "vivo_upgrade_no_more_warning");
        click(dialog.get(), "vivo_upgrade_cancel");
        closed(dialog);

        UpgrageModleHelper.getInstance().doUpdateProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), null);
        waitFor(() -> Collections.frequency(origins(mServer), "10") == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mShadowApp.getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadResumesAndAFinishedOneIsOfferedForInstall() throws Exception {
        File apk = mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 64);
        // A 100 ms delay per chunk keeps the download running long enough to cancel it part way.
        mServer.setChunkDelayMs(100);
        ActivityController<VivoUpgradeActivityDialog> dialog = openDialog();
        click(dialog.get(), "vivo_upgrade_ok");
        // The cancel button's new text shows that the download has begun.
        waitFor(() -> "Cancel download".equals(text(dialog.get(), "vivo_upgrade_cancel")));
        // A few chunks arrive in these 250 ms before the cancel.
        Thread.sleep(250);
        click(dialog.get(), "vivo_upgrade_cancel");
        closed(dialog);
        assertFalse(new File(mDownloaded).exists());

        // The user checks again the same day: the download goes on from where it stopped.
        mServer.setChunkDelayMs(0);
        // A user check with no chunk delay; ok carries on with the download.
        ActivityController<VivoUpgradeActivityDialog> again = openDialogByUser();
        click(again.get(), "vivo_upgrade_ok");
        // The next started activity is the install intent, awaited before the dialog is closed.
        waitFor(() -> mShadowApp.peekNextStartedActivity() != null);
        closed(again);
        assertEquals(Intent.ACTION_VIEW, mShadowApp.getNextStartedActivity().getAction());
        // Matching digests show that the resumed bytes joined the earlier ones without a gap or an
        // overlap.
        assertEquals(Md5Utils.calculateMdFive(apk.getPath()), Md5Utils.calculateMdFive(mDownloaded));

        // Checked again: the package is already there and sound, so the dialog offers to install it.
        VivoUpgradeActivityDialog local = openDialogByUser().get();
        assertEquals("New version downloaded", text(local, "vivo_upgrade_title"));
        assertEquals("Install", text(local, "vivo_upgrade_ok"));
        assertEquals("Later", text(local, "vivo_upgrade_cancel"));
    }

    @Test
    public void packageFailingItsMd5IsNotInstalled() throws Exception {
        File apk = mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 8);
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // Flips every bit of the middle byte: read gives 0 to 255, and writing its complement
            // back keeps only the low 8 bits, so 0x3C becomes 0xC3.
            file.seek(apk.length() / 2);
            int flipped = ~file.read();
            file.seek(apk.length() / 2);
            file.write(flipped);
        }
        click(openDialog().get(), "vivo_upgrade_ok");
        // The downloaded bytes no longer pass, so a toast reports the failed check.
        waitFor(() -> "Downloaded file failed its check".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(mShadowApp.getNextStartedActivity());
        // The failed package stays on disk; only the install is withheld.
        assertTrue(new File(mDownloaded).exists());
    }
}
