package app.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** The host setting: unset, the region's hosts over https; set, that address over http. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostResolverTest {
    @Test
    public void hostsFollowTheSetting() {
        UrlManager urls = new UrlManager(RuntimeEnvironment.getApplication());
        assertEquals("https://config.cn-report.example/conf/query", urls.resolveConfigUrl(""));
        assertEquals("https://own.example/up", urls.resolveTraceImdUrl("https://own.example/up"));

        ShadowSystemProperties.override(HostResolver.HOST_SETTING, "127.0.0.1:9");
        urls = new UrlManager(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:9/client/upload/reportMonitor", urls.resolveMonitorUrl(null));
    }
}
