/*
 * Drives page tracking through a Robolectric activity's lifecycle and checks which page events are
 * reported, and builds a PublicEvent from a view that has no id. The page events belong to the
 * app's own module A676, while the tracker is started for another module. Reports are collected
 * from the server's /reportor requests.
 */
package com.vivo.vcode.impl.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageButton;

import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.server.TrackerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageTrackerTest {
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
    public void firstStartedActivityLaunchesConfiguredPageIsExposedLastStopExits() throws Exception {
        // These are three switched-on, immediately reported events: 00004, 00005 and 00006.
        JSONObject config = TrackerTestSupport.config("A676", "00004", "0", "00005", "0", "00006", "0");
        // Only the third event, 00006, gets a page entry that matches android.app.Activity.
        config.getJSONArray("events").getJSONObject(2).put("pages",
                new JSONArray().put(new JSONObject().put("pa", "android.app.Activity").put("oc", "2")));
        server.putConfig("A676", config);
        // the call SDK's module registers first; the pages are the app's own (manifest meta-data)
        TrackerTestSupport.start("S831");

        // setup() drives the activity through create, start and resume, and pause().stop() then
        // makes it the last one stopped.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();

        Set<String> events = new HashSet<>();
        // The loop collects until four keys are seen or 10 s pass with no request. With three
        // expected keys it normally ends on the timeout.
        for (TrackerServer.Request r = server.takeRequest(10); r != null && events.size() < 4;
             r = server.takeRequest(10)) {
            if (r.path.equals("/api/v1/data/reportor")) {
                JSONObject event = r.body.getJSONArray("events").getJSONObject(0);
                // The key gains "+d" when the params carry a duration, so the check below proves
                // that 00006 came with one.
                events.add(event.getString("eid") + (event.getString("params").contains("duration") ? "+d" : ""));
            }
        }
        // The message is the collected set, so a failure shows what did arrive.
        assertTrue(events.toString(), events.contains("A676|00004"));
        assertTrue(events.toString(), events.contains("A676|00006+d"));
        assertTrue(events.toString(), events.contains("A676|00005"));
    }

    @Test
    public void publicEventOfAnImageButtonWithoutIdIsBuilt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PublicEvent event = new PublicEvent("A677", "A677|00001", new ImageButton(activity));
        // The control type is the view's simple class name even though the button has no id.
        assertEquals("ImageButton", event.getParams().get(PublicEvent.PARAMS_CTRL_TYPE));
    }
}
