/*
 * Checks how ConfigManager handles the rule server's answer. A served config must be parsed,
 * applied to the module and also written to ConfigSpManager's store. A failed config request must
 * raise the module's retry count and hold back a repeat request for the back-off interval.
 */
package com.vivo.vcodeimpl.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {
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
    public void configFromTheRuleServerIsParsedStoredAndApplied() throws Exception {
        JSONObject config = TrackerTestSupport.config("S821", "5", "0");
        // A value is set in the module block so that it can be traced through parsing, applying
        // and storing.
        config.getJSONObject("module").put("mReportDelayTime", 7);
        server.putConfig("S821", config);

        TrackerTestSupport.start("S821");

        ModuleConfig applied = ConfigManager.getInstance().getModuleConfig("S821");
        assertEquals("0", applied.getEvent("S821|5").getPostType());
        assertEquals(7, applied.getModule().getReportDelayTime());
        // The stored copy gives the same 7, so the config was persisted as well as applied.
        assertEquals(7, ConfigSpManager.loadConfig("S821").getModule().getReportDelayTime());
    }

    @Test
    public void failedConfigRequestBacksOff() throws Exception {
        // The server fails from the start, so S822's first config request fails.
        server.setFailing(true);
        TrackerTestSupport.start("S822");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");

        // One failure gives a retry count of 1.
        assertEquals(Integer.valueOf(1), ConfigManager.getInstance().retryCounts.get("S822"));
        // A retry count of 1 maps to 5 × 60000 = 300000 ms before the next request.
        assertEquals(5 * 60000L, ConfigManager.getInstance().getIntervalMillis(1));
        ConfigManager.getInstance().requestConfig(
                new ModuleInfo("S822", "1", "0.0.0.1", "com.vivo.librtcsdk", 1), true, 1);
        // Inside that interval the request is not sent, so nothing reaches the server within 1 s.
        assertNull(server.takeRequest(1));
    }
}
