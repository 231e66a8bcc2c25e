package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.core.ModuleIdManager;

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
        TrackerTestSupport.reset();
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initByComponentRegistersModuleAndRequestsItsConfig() throws Exception {
        TrackerTestSupport.start("S811");

        assertNotNull(TrackerRegistry.getTrackerConfig());
        assertTrue(ModuleIdManager.getModuleIds().contains("S811"));
        assertTrue(PageTracker.getInstance().started);
        TrackerServer.Request request = TrackerTestSupport.next(server, "/api/v1/rule/get.do");
        assertNotNull(request);
        assertEquals("S811", request.body.getJSONArray("mdls").getJSONObject(0).getString("mid"));
    }

    @Test
    public void singleEventOfTheAppIsSentToTheReportServer() throws Exception {
        server.putConfig("S812", TrackerTestSupport.config("S812", "10002", "0"));
        TrackerTestSupport.start("S812");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        Map<String, String> params = new HashMap<>();
        params.put("call_id", "42");
        Tracker.onSingleEvent(new SingleEvent("S812", "S812|10002", System.currentTimeMillis(), 1000, params));

        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        assertNotNull(report);
        JSONObject event = report.body.getJSONArray("events").getJSONObject(0);
        assertEquals("S812|10002", event.getString("eid"));
        assertEquals("42", new JSONObject(event.getString("params")).getString("call_id"));
    }

    @Test
    public void illegalIdsAreDroppedBeforeTheTracker() throws Exception {
        server.putConfig("S817", TrackerTestSupport.config("S817", "1", "0"));
        TrackerTestSupport.start("S817");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        Tracker.onSingleEvent(new SingleEvent("S817", "S817 1", 0, 0, null));
        Tracker.onSingleEvent(new SingleEvent("S817/x", "S817|1", 0, 0, null));
        TrackerTestSupport.awaitTrackerThread();

        assertNull(server.takeRequest(2));
    }
}
