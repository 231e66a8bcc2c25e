package app.core;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import app.config.HostResolver;
import app.trace.TraceEvent2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import report.host.AnalyticsHostStub;

/**
 * The analytics SDK's jobs through its own entry points, against the loopback host stand-in.
 * The SDK is a process-wide singleton: it is started once, and each job runs on that start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootstrapTest {
    static final List<String> RESULTS = new CopyOnWriteArrayList<>();
    static final BatchCallback RECORDER = (errno, message, data, topic) -> RESULTS.add(errno + " " + topic + " " + message);
    static String host;
    static boolean started;
    AnalyticsHostStub server;

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ": " + RESULTS, System.nanoTime() < end);
            Thread.sleep(50);
        }
    }

    static boolean hasResult(String prefix) {
        return RESULTS.stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Before
    public void startHostAndSdk() throws Exception {
        ShadowLog.stream = System.out;
        ShadowLog.setLoggable("VivoData", Log.DEBUG);
        server = new AnalyticsHostStub(RuntimeEnvironment.getApplication());
        String address = server.start(host == null ? 0 : Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        if (!started) {
            host = address;
            ShadowSystemProperties.override(HostResolver.HOST_SETTING, host);
            Topics.subscribe("@none@", RECORDER);
            Bootstrap.start(RuntimeEnvironment.getApplication());
            await("init result", () -> hasResult("100 "));
            started = true;
        }
    }

    @After
    public void stopHost() {
        server.stop();
    }

    @Test
    public void startInitialisesTheSdkAndReportsInit() {
        assertTrue(RESULTS.toString(), hasResult("100 init"));
    }

    @Test
    public void recordIsUploadedAtOnceToTheReportHost() throws Exception {
        Bootstrap.sendRecord(new TraceEvent2("page_view", 1, Collections.singletonMap("page", "home")));
        await("upload", () -> server.getReceived().stream().anyMatch(r -> r[2].contains("page_view")));
        await("upload result", () -> hasResult("200 "));
    }
}
