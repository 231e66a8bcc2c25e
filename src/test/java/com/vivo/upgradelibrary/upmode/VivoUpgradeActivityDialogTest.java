/*
 * Exercises the upgrade dialog end to end against the loopback server. One test shows the dialog
 * and downloads in the background with a notification. It ends with an install intent whose
 * package matches the server's byte for byte. Another test gives the installed app an older
 * package, so the update arrives as a patch and is rebuilt. The last closes the dialog with the
 * home key and brings it back from the saved state. Downloads and installs are observed only
 * through the main looper, so each step waits with waitFor.
 */
package com.vivo.upgradelibrary.upmode;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.click;
import static com.vivo.upgradelibrary.UpgradeTestSupport.openDialog;
import static com.vivo.upgradelibrary.UpgradeTestSupport.origins;
import static com.vivo.upgradelibrary.UpgradeTestSupport.text;
import static com.vivo.upgradelibrary.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;
import com.vivo.upgradelibrary.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VivoUpgradeActivityDialogTest {
    private LoopbackUpgradeServer mServer;
    private Application mApp;
    private ShadowApplication mShadowApp;

    @Before
    public void setUp() throws Exception {
        mServer = UpgradeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mApp);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void updateFlowShowsDialogDownloadsInBackgroundChecksAndAsksToInstall() throws Exception {
        // The message's HTML tags are rendered, so the view shows plain text.
        File apk = mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "<b>Faster</b> start", 64);
        mServer.setChunkDelayMs(100);
        ActivityController<VivoUpgradeActivityDialog> controller = openDialog();
        VivoUpgradeActivityDialog dialog = controller.get();
        assertEquals("New version found", text(dialog, "vivo_upgrade_title"));
        assertEquals("Version: 1.3.0.0", text(dialog, "vivo_upgrade_version"));
        // Only the leading part of the size is fixed; the digits after the point depend on
        // formatting.
        assertTrue(text(dialog, "vivo_upgrade_version_size").startsWith("Size: 64."));
        assertEquals("Faster start", text(dialog, "vivo_upgrade_message"));
        assertEquals("Ignore", text(dialog, "vivo_upgrade_cancel"));

        click(dialog, "vivo_upgrade_ok");
        // The ok button's label changes once downloading starts; a second tap sends the download
        // to the background and closes the dialog.
        waitFor(() -> "Download in background".equals(text(dialog, "vivo_upgrade_ok")));
        click(dialog, "vivo_upgrade_ok");
        waitFor(dialog::isFinishing);
        // The finished dialog is destroyed before the notification is awaited, so the download has
        // to go on without it.
        controller.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the SDK posts it under.
        waitFor(() -> shadowOf(nm).getNotification(10000000) != null);
        // Tapping it reopens the dialog; Android 12 and later refuse a PendingIntent without this flag.
        assertTrue(shadowOf(shadowOf(nm).getNotification(10000000).contentIntent).isImmutable());

        // When the download ends and its check passes, the install intent is the next activity
        // started.
        waitFor(() -> mShadowApp.peekNextStartedActivity() != null);
        Intent install = mShadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI under the app's upgrade FileProvider
        // authority.
        assertEquals(PACKAGE + ".upgrade.fileprovider", install.getData().getAuthority());
        String downloaded = UpgradeModleConfig.DOWNLOAD_FILE_PATH + PACKAGE + ".apk";
        assertEquals(Md5Utils.calculateMdFive(apk.getPath()), Md5Utils.calculateMdFive(downloaded));
        // Uses containsAll, since other events may arrive too and their order is not checked.
        waitFor(() -> origins(mServer).containsAll(Arrays.asList("10", "11", "13")));
    }

    @Test
    public void patchUpdateRebuildsTheNewApkFromTheInstalledOne() throws Exception {
        File installed = mServer.release(PACKAGE, VERSION_CODE, "3.0.2.0", 1, "old", 64);
        File apk = mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "new", 64);
        // Pointing the installed package's sourceDir at the old release gives the patch a base to
        // apply to.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.sourceDir =
                installed.getPath();
        VivoUpgradeActivityDialog dialog = openDialog().get();
        // The size shown is the patch's (bytes), not the 64 KiB package's.
        assertTrue(text(dialog, "vivo_upgrade_version_size").endsWith("B"));
        click(dialog, "vivo_upgrade_ok");

        waitFor(() -> mShadowApp.peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, mShadowApp.getNextStartedActivity().getAction());
        String rebuilt = UpgradeModleConfig.DOWNLOAD_FILE_PATH + PACKAGE + ".apk";
        // The rebuilt file must match the new release's digest, not just its size.
        assertEquals(Md5Utils.calculateMdFive(apk.getPath()), Md5Utils.calculateMdFive(rebuilt));
    }

    @Test
    public void homeKeySavesTheDialogAndRecoveryReopensIt() throws Exception {
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 8);
        ActivityController<VivoUpgradeActivityDialog> controller = openDialog();
        // A dialog that is showing can be saved.
        assertTrue(UpgrageModleHelper.tryToSaveUpgradeState());

        // Sends the system-dialog close broadcast with reason homekey, which the dialog answers by
        // finishing.
        mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();
        // Once the dialog is gone there is nothing left to save.
        assertFalse(UpgrageModleHelper.tryToSaveUpgradeState());

        // Recovery uses the state saved before the home key and starts the dialog again with the
        // back flag set.
        assertTrue(UpgrageModleHelper.tryToRecoveryUpgrade());
        waitFor(() -> mShadowApp.peekNextStartedActivity() != null);
        Intent intent = mShadowApp.getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(VivoUpgradeActivityDialog.INTENT_START_ACTIVITY_BACK_FLAG, false));
        VivoUpgradeActivityDialog restored = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, intent)
                .setup().get();
        // The rebuilt dialog shows the same release, read from the saved state.
        assertEquals("Version: 1.3.0.0", text(restored, "vivo_upgrade_version"));
    }
}
