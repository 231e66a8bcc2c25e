/*
 * Checks that a page session opened by onResume and closed by onPause is reported, once the
 * session timeout has passed, as the app module's duration event with the right length. The
 * session timeout is shortened, and the event looper's clock is then advanced instead of waiting
 * in real time.
 */
package com.vivo.vcodeimpl.event.session.duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.event.EventLooperHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DurationEventTest {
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
    public void sessionEndedByPauseIsReportedWithItsDuration() throws Exception {
        // sessions are the app's own module's (the manifest's), whichever module started the tracker
        server.putConfig("A676", TrackerTestSupport.config("A676", "00007", "0"));
        // With a 100 ms timeout, the session ends soon after the pause, and reset puts this back
        // to 30 s for the next test.
        TrackerConfig.setSessionTimeoutMillis(100);
        TrackerTestSupport.start("S861");
        ComponentName page = new ComponentName("com.vivo.remoteplugin", "Page");
        long now = System.currentTimeMillis();

        // The wall times (now, now + 5000) and the third arguments (1000, 6000) both differ by
        // 5000 ms, which is the "du" expected below.
        Tracker.onResume(page, now, 1000);
        Tracker.onPause(page, now + 5000, 6000);
        // This waits until the resume and pause have been handled on the tracker thread, so their
        // work is on the event looper before it is idled.
        TrackerTestSupport.awaitTrackerThread();
        // Advancing that looper by two minutes runs its delayed tasks, well past the 100 ms
        // timeout.
        shadowOf(EventLooperHolder.getInstance().getLooper()).idleFor(Duration.ofMinutes(2));

        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportor");
        JSONObject event = report.body.getJSONArray("events").getJSONObject(0);
        assertEquals("A676|00007", event.getString("eid"));
        assertEquals(5000, event.getLong("du"));
    }
}
