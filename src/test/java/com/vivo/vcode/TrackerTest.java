/*
 * Runs the tracker SDK end to end under Robolectric against a loopback TrackerServer and checks
 * the HTTP requests it sends. Each test first clears the SDK's static state and starts a fresh
 * server, then registers one module with a config the server hands out. It then feeds an event
 * through Tracker and waits for the request on the matching server path. TrackerTestSupport.next
 * skips requests to other paths and gives null after 10 s with none. In the configs used here,
 * postType "0" events reach /reportor at once, while postType "1" events are stored and later sent
 * to /reportod.
 */
package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.single.SingleDbProvider;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackerTest {
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        // Reset runs first so that work left by an earlier test is finished and its statics are
        // cleared before startServer points the SDK's URLs at this test's server.
        TrackerTestSupport.reset();
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Every test gets a new server, so the one from this test is shut down here.
        server.stop();
    }

    @Test
    public void initByComponentRegistersModuleAndRequestsItsConfig() throws Exception {
        // No config is put for S811, yet its config request is still sent. start has already taken
        // the app's own module's request, so the next rule request is this module's.
        TrackerTestSupport.start("S811");

        assertNotNull(TrackerRegistry.getTrackerConfig());
        assertTrue(ModuleIdManager.getModuleIds().contains("S811"));
        assertTrue(PageTracker.getInstance().started);
        TrackerServer.Request request = TrackerTestSupport.next(server, "/api/v1/rule/get.do");
        assertNotNull(request);
        // The rule request lists modules under "mdls", and this module is the only entry.
        assertEquals("S811", request.body.getJSONArray("mdls").getJSONObject(0).getString("mid"));
    }

    @Test
    public void singleEventOfTheAppIsSentToTheReportServer() throws Exception {
        // This yields one switched-on event, "S812|10002", with postType "0".
        server.putConfig("S812", TrackerTestSupport.config("S812", "10002", "0"));
        TrackerTestSupport.start("S812");
        // This waits until the module's own config request has reached the server before any event
        // is sent.
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        Map<String, String> params = new HashMap<>();
        params.put("call_id", "42");
        Tracker.onSingleEvent(new SingleEvent("S812", "S812|10002", System.currentTimeMillis(), 1000, params));

        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        assertNotNull(report);
        JSONObject event = report.body.getJSONArray("events").getJSONObject(0);
        assertEquals("S812|10002", event.getString("eid"));
        // The event's params travel as a JSON string inside the event, so they are parsed a second
        // time.
        assertEquals("42", new JSONObject(event.getString("params")).getString("call_id"));
    }

    @Test
    public void delayedEventIsStoredAndAFailedUploadKeepsItForTheNextTry() throws Exception {
        // postType "1" stores the event instead of sending it at once.
        server.putConfig("S813", TrackerTestSupport.config("S813", "2", "1"));
        TrackerTestSupport.start("S813");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");
        DbOperator<SingleDbEntity> store = SingleDbProvider.getInstance().getStore();

        Tracker.onSingleEvent(new SingleEvent("S813", "S813|2", System.currentTimeMillis(), 0, null));
        // Storing happens off the test thread, so this polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && store.getCount("S813") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, store.getCount("S813"));

        server.setFailing(true);
        PowerSavingJobManager.getInstance().upload("S813", true);
        assertNotNull(TrackerTestSupport.next(server, "/api/v1/data/reportod"));
        // The upload reached the server but failed, and the stored row is still there for the next
        // try.
        assertEquals(1, store.getCount("S813"));

        server.setFailing(false);
        PowerSavingJobManager.getInstance().upload("S813", true);
        assertEquals("S813|2", TrackerTestSupport.next(server, "/api/v1/data/reportod").body
                .getJSONArray("events").getJSONObject(0).getString("eid"));
        // Only after a successful upload is the row removed from the store.
        assertEquals(0, store.getCount("S813"));
    }

    @Test
    public void traceEventIsSentToTheTraceReportServer() throws Exception {
        server.putConfig("S814", TrackerTestSupport.config("S814", "3", "0"));
        TrackerTestSupport.start("S814");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        Tracker.onTraceEvent(new TraceEvent("S814", "S814|3", System.currentTimeMillis(), null));

        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportpr");
        assertEquals("S814|3", report.body.getJSONArray("events").getJSONObject(0).getString("eid"));
    }

    @Test
    public void dataEventFileIsUploaded() throws Exception {
        server.putConfig("S815", TrackerTestSupport.config("S815", "4", "0"));
        TrackerTestSupport.start("S815");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        // A data event carries a file name and its raw bytes, and these go to the file upload path
        // instead of an event report.
        Tracker.onDataEvent(new DataEvent("S815", "S815|4", "log.txt", "hello".getBytes("UTF-8")));

        TrackerServer.Request upload = TrackerTestSupport.next(server, "/api/v1/file/upload");
        assertEquals("log.txt", upload.body.getString("name"));
        // The bytes arrive Base64-encoded. Decoding them must give "hello" back.
        assertEquals("hello", new String(Base64.decode(upload.body.getString("data"), Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void illegalIdsAreDroppedBeforeTheTracker() throws Exception {
        server.putConfig("S817", TrackerTestSupport.config("S817", "1", "0"));
        TrackerTestSupport.start("S817");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        // The event id contains a space in place of the "|" separator.
        Tracker.onSingleEvent(new SingleEvent("S817", "S817 1", 0, 0, null));
        // Here the module id is malformed ("/x") while the event id is well formed.
        Tracker.onSingleEvent(new SingleEvent("S817/x", "S817|1", 0, 0, null));
        // Once a no-op task has run on the tracker thread, any work these calls queued there is
        // done.
        TrackerTestSupport.awaitTrackerThread();

        // The config request was already taken, so any request within 2 s would come from one of
        // the dropped events.
        assertNull(server.takeRequest(2));
    }
}
