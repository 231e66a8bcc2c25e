/*
 * Checks where the device ids in event reports come from. One source is ids set with
 * setCustomIdentifier. Another is the device identifier service switched on with
 * setVivoIdentifier. When neither is set, the default MsaIdentifierImpl is used. Each test starts
 * a module, sends one immediate event and reads the "vaid" and "oaid" fields at the top level of
 * the /reportor body.
 */
package com.vivo.vcodeimpl.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodecommon.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdentifierManagerTest {
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        TrackerTestSupport.reset();
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // setVivoIdentifier leaves a static flag in SystemUtil that outlives the test, so it is
        // put back to false here.
        ReflectionHelpers.setStaticField(SystemUtil.class, "sVivoIdentifier", false);
    }

    @Test
    public void customIdentifiersAreKeptInTheirSlotsAndReported() throws Exception {
        server.putConfig("S851", TrackerTestSupport.config("S851", "1", "0"));
        TrackerTestSupport.start("S851");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        // The eight values are positional. The checks below show that the fourth is the OAID, the
        // fifth the VAID and the sixth the AAID.
        TrackerConfig.setCustomIdentifier("key", "channel", "imei-1", "oaid-1", "vaid-1", "aaid-1", "udid-1", "sn-1");

        assertEquals("vaid-1", IdentifierManager.getInstance().getVAID("test"));
        assertEquals("oaid-1", IdentifierManager.getInstance().getOAID("test"));
        assertEquals("aaid-1", IdentifierManager.getInstance().getAAID("test"));
        Tracker.onSingleEvent(new SingleEvent("S851", "S851|1", System.currentTimeMillis(), 0, null));
        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        // The VAID is sent once at the top level of the report body, not per event.
        assertEquals("vaid-1", report.body.getString("vaid"));
    }

    @Test
    public void idsOfTheDeviceIdentifierServiceAreReported() throws Exception {
        server.putConfig("S852", TrackerTestSupport.config("S852", "1", "0"));
        // This is called before start, so the SDK picks this id source when it starts.
        TrackerConfig.setVivoIdentifier();
        Application app = TrackerTestSupport.start("S852");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        Tracker.onSingleEvent(new SingleEvent("S852", "S852|1", System.currentTimeMillis(), 0, null));
        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        // The expected ids are read from the identifier library directly.
        assertEquals(com.vivo.identifier.IdentifierManager.getVAID(app), report.body.getString("vaid"));
        assertEquals(com.vivo.identifier.IdentifierManager.getOAID(app), report.body.getString("oaid"));
    }

    @Test
    public void onThisDeviceTheOaidSdkHandsOnTheIdsOfTheDeviceIdentifierService() throws Exception {
        server.putConfig("S853", TrackerTestSupport.config("S853", "1", "0"));
        Application app = TrackerTestSupport.start("S853");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");
        // With no identifier chosen, the SDK uses MsaIdentifierImpl, and the cast fails if it does
        // not.
        MsaIdentifierImpl msa = (MsaIdentifierImpl) IdentifierManager.getInstance().mIdentifier;
        // The ids arrive asynchronously, so this polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && msa.getVAID() == null; i++) {
            Thread.sleep(50);
        }

        Tracker.onSingleEvent(new SingleEvent("S853", "S853|1", System.currentTimeMillis(), 0, null));
        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        // A non-empty VAID keeps the equality below from passing on two empty values.
        assertFalse(report.body.getString("vaid").isEmpty());
        assertEquals(com.vivo.identifier.IdentifierManager.getVAID(app), report.body.getString("vaid"));
        assertEquals(com.vivo.identifier.IdentifierManager.getOAID(app), report.body.getString("oaid"));
    }
}
