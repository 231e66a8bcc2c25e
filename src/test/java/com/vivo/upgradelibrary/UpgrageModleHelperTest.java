/*
 * Drives the helper's query and launch check against a fresh loopback server in each test. query
 * starts doQueryProgress with a callback that appends to a list, pumps the main looper until an
 * answer arrives and returns the first one. The tests cover the stat returned for an empty server,
 * an equal release and a newer release. They also cover a query made without phone-state
 * permission and the imei sent with the launch event.
 */
package com.vivo.upgradelibrary;

import static com.vivo.upgradelibrary.UpgradeTestSupport.PACKAGE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.VERSION_CODE;
import static com.vivo.upgradelibrary.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.vivo.upgradelibrary.network.JsonPraserManager.AppUpdateInfo;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgrageModleHelperTest {
    private LoopbackUpgradeServer mServer;

    @Before
    public void setUp() throws Exception {
        // startServer also resets the SDK's singletons, so each test begins from a clean helper.
        mServer = UpgradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private AppUpdateInfo query() throws InterruptedException {
        List<AppUpdateInfo> answers = new ArrayList<>();
        UpgrageModleHelper.getInstance().doQueryProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), answers::add, null);
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void queryAnswersUpdateLatestAndError() throws Exception {
        // With no release on the server yet, the answer's stat is 300.
        assertEquals(300, query().stat);

        mServer.release(PACKAGE, VERSION_CODE, "3.0.2.0", 1, "same", 1);
        // A release with the installed code gives 200.
        assertEquals(200, query().stat);

        // A release one code above gives 210, with the parsed fields checked below.
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "<b>Faster</b>", 8);
        AppUpdateInfo update = query();
        assertEquals(210, update.stat);
        assertEquals("1.3.0.0", update.vername);
        assertEquals(VERSION_CODE + 1, update.vercode);
        assertEquals(1, update.level);
        assertEquals(true, update.needUpdate);
        assertEquals(true, update.willShowDialog);
    }

    @Test
    public void queryGoesOnWhenTheImeiIsRefused() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Revokes the phone-state permission in the shadow, so reading the device id is refused;
        // the query must still return the update answer.
        shadowOf(tm).setReadPhoneStatePermission(false);
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 1);
        assertEquals(210, query().stat);
    }

    @Test
    public void aMissingImeiIsNotReportedAsTheTextNull() throws Exception {
        mServer.release(PACKAGE, VERSION_CODE + 1, "1.3.0.0", 1, "notes", 1);
        UpgrageModleHelper.getInstance().doUpdateProgress(RuntimeEnvironment.getApplication(),
                UpgradeConfigure.getConfigure(0), null);
        waitFor(() -> !mServer.getEvents().isEmpty());
        // The value may be absent or empty, but it must not be the four-letter string null.
        assertNotEquals("null", mServer.getEvents().get(0).get("imei"));
    }
}
