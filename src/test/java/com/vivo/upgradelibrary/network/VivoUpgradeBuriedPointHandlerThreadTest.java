/*
 * Checks that dialog and launch-check events reach the loopback stats server through the
 * buried-point handler thread. The first test opens the dialog for a newer release and cancels it,
 * expecting origins 10 then 12. It then runs a launch check at the installed version and expects a
 * third event, 14. The second test lets that upgraded report end the thread, then posts a buried
 * point through a newly obtained handler to show that reports still arrive.
 */
package com.vivo.upgradelibrary.network;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.waitFor;
import static com.vivo.upgradelibrary.UpgradeTestSupport.click;
import static com.vivo.upgradelibrary.UpgradeTestSupport.openDialog;
import static com.vivo.upgradelibrary.UpgradeTestSupport.origins;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgradeTestSupport;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VivoUpgradeBuriedPointHandlerThreadTest {
    private LoopbackUpgradeServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = UpgradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void receivedCancelAndUpgradedEventsReachTheStatsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 8);
        click(openDialog().get(), "vivo_upgrade_cancel");
        // Uses equals rather than containsAll, so exactly these two events must arrive, in this
        // order.
        waitFor(() -> origins(mServer).equals(Arrays.asList("10", "12")));
        Map<String, String> cancel = mServer.getEvents().get(1);
        // The cancel event carries the released version code and the package name.
        assertEquals(Integer.toString(VERSION_CODE + 1), cancel.get("targetVerCode"));
        assertEquals(PACKAGE, cancel.get("pkgName"));

        // Started at a version newer than the one last recorded: reported once as upgraded.
        mServer.release(PACKAGE, VERSION_CODE, "3.0.2.0", 1, "same", 1);
        UpgrageModleHelper.getInstance().doUpdateProgress(app, UpgradeConfigure.getConfigure(0), null);
        waitFor(() -> origins(mServer).size() == 3);
        assertEquals("14", origins(mServer).get(2));
        assertEquals(Integer.toString(VERSION_CODE), mServer.getEvents().get(2).get("targetVerCode"));
    }

    @Test
    public void buriedPointsStillReachTheStatsServerAfterTheUpgradeReportQuitsTheThread() throws Exception {
        Handler first = VivoUpgradeBuriedPointHandlerThread.getHandler();
        // First start after an upgrade: reported as upgraded, then the thread is told to quit.
        mServer.release(PACKAGE, VERSION_CODE, "3.0.2.0", 1, "same", 1);
        UpgrageModleHelper.getInstance().doUpdateProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), null);
        // Waits until the looper thread behind the first handler has ended.
        waitFor(() -> !first.getLooper().getThread().isAlive());

        // getHandler is called again rather than reusing first, whose looper has quit; the 10
        // passed first here is the origin the server then records after 14.
        VivoUpgradeBuriedPointHandlerThread.getHandler()
                .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                        new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                10, VERSION_CODE + 1, 1, false)).sendToTarget();
        waitFor(() -> origins(mServer).equals(Arrays.asList("14", "10")));
    }
}
