/*
 * Shared fixture for the upgrade SDK tests. startServer fakes mounted external storage with free
 * space and removes downloads left by an earlier test. It also points the SDK at the new server
 * through a system property and clears the SDK's singletons, so it must run before a test drives
 * the SDK. The open helpers start a check, wait for the dialog's intent and build that activity
 * from it. waitFor pumps the main looper, so work posted from the SDK's threads runs inside the
 * test.
 */
package com.vivo.upgradelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.upgradelibrary.network.QueryNetThreadFactory;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.utils.Singleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the loopback server for a test and gives the SDK's static state back its start values,
 * which Robolectric keeps from one test to the next.
 */
public final class UpgradeTestSupport {
    /** Package and version code of the app under Robolectric (the manifest's). */
    public static final String PACKAGE = "com.vivo.remoteplugin";
    public static final int VERSION_CODE = 3020000;

    public static LoopbackUpgradeServer startServer() throws Exception {
        LoopbackUpgradeServer server = new LoopbackUpgradeServer();
        // A device with mounted storage and free space: Robolectric's has neither. Its storage
        // folder changes from test to test, while the SDK fixes its download folder once.
        File storage = new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage.mkdirs();
        // Both a leftover full package and a leftover patch are deleted, so no test starts with a
        // download already on disk.
        new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH + PACKAGE + ".apk").delete();
        new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH + PACKAGE + ".patch").delete();
        // Registers 1 << 20 (1,048,576) blocks as the total, free and available counts for the
        // storage root.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Each test's server has its own URL, so the property is set again on every start.
        System.setProperty("vivo.upgrade.server", server.getUrl());
        // The helper's context is cleared and the cached singletons are released, so state built
        // under an earlier test's application does not carry over.
        UpgrageModleHelper.sContext = null;
        release(UpgrageModleHelper.class);
        release(UpgradeWorkingBack.class);
        setStatic(UpgradeWorkingBack.class, "sContext", null);
        UpgradeModleConfig.releaseInstance();
        QueryNetThreadFactory.releaseInstance();
        VivoUpgradeBuriedPointHandlerThread.releaseThread();
        VivoUpgradeActivityDialog.resetActivityState();
        VivoUpgradeActivityDialog.handleRemoveActivityState();
        return server;
    }

    /** Runs the main looper until condition holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 20 ms sleep give the 20 s limit; the condition is tested right after
        // each idle, so a result posted to the main looper is seen without waiting a further
        // round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Looks the view up by its resource name of type id; a view that is not a TextView fails the
     * cast.
     */
    public static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(VivoUpgradeActivityDialog.getIdByName(activity, "id", id)))
                .getText().toString();
    }

    public static void click(Activity activity, String id) {
        activity.findViewById(VivoUpgradeActivityDialog.getIdByName(activity, "id", id)).performClick();
    }

    /** Runs a launch check against the server and opens the dialog it starts. */
    public static ActivityController<VivoUpgradeActivityDialog> openDialog()
            throws InterruptedException {
        // Configure 0 is the plain launch check, as opposed to the FLAG_CHECK_BY_USER check in
        // openDialogByUser.
        UpgrageModleHelper.getInstance().doUpdateProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), null);
        return startedDialog();
    }

    /** Runs a user check as the demo's VersionUpgradeManager does and opens the dialog it starts. */
    public static ActivityController<VivoUpgradeActivityDialog> openDialogByUser()
            throws InterruptedException {
        // The query's answer is passed straight to doDownloadProgress; startedDialog then waits
        // for the activity that call starts.
        UpgrageModleHelper.getInstance().doQueryProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(UpgrageModleHelper.FLAG_CHECK_BY_USER),
                info -> UpgrageModleHelper.getInstance().doDownloadProgress(info), null);
        return startedDialog();
    }

    private static ActivityController<VivoUpgradeActivityDialog> startedDialog() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later peek only sees
        // starts made after this dialog.
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(VivoUpgradeActivityDialog.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume with the SDK's own intent, so
        // the dialog reads the extras it was sent.
        return Robolectric.buildActivity(VivoUpgradeActivityDialog.class, intent).setup();
    }

    /** Waits for the dialog to finish itself, then lets Android destroy it. */
    public static void closed(ActivityController<VivoUpgradeActivityDialog> dialog) throws InterruptedException {
        waitFor(dialog.get()::isFinishing);
        dialog.pause().stop().destroy();
    }

    public static List<String> origins(LoopbackUpgradeServer server) {
        List<String> origins = new ArrayList<>();
        // Iterates over a copy so events the server records meanwhile do not change the list being
        // read; an event without an origin adds null.
        for (Map<String, String> event : new ArrayList<>(server.getEvents())) {
            origins.add(event.get("origin"));
        }
        return origins;
    }

    /**
     * Reads the holder from the private static field sSingletonInstance; a class without that
     * field fails with NoSuchFieldException.
     */
    private static void release(Class<?> owner) throws Exception {
        ((Singleton<?>) getField(owner, "sSingletonInstance").get(null)).releaseInstance();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        getField(owner, name).set(null, value);
    }

    private static Field getField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // Needed because the fields read and written here are private.
        field.setAccessible(true);
        return field;
    }
}
