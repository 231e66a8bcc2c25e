package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.event.AnalyticsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The analytics SDK's jobs through its own entry points. The SDK is a process-wide singleton, so
 * it is started once and every job runs against that one start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootstrapTest {
    static final List<String> RESULTS = new CopyOnWriteArrayList<>();
    static final BatchCallback RECORDER = (errno, message, data, topic) -> RESULTS.add(errno + " " + topic + " " + message);

    static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ": " + RESULTS, System.nanoTime() < end);
            Thread.sleep(50);
        }
    }

    static synchronized void start() throws InterruptedException {
        Topics.subscribe("@none@", RECORDER);
        Bootstrap.start(RuntimeEnvironment.getApplication());
        await("init result", () -> RESULTS.stream().anyMatch(r -> r.startsWith("100 ")));
    }

    @Test
    public void startInitialisesTheSdkAndReportsInit() throws Exception {
        start();
        assertTrue(RESULTS.toString(), RESULTS.stream().anyMatch(r -> r.startsWith("100 init")));
    }
}
