/*
 * Runs the analytics SDK end to end under Robolectric against a local host server. It covers
 * start, immediate, stored and delayed uploads, settings, remote configuration, result callbacks,
 * warn events and device identifiers. The SDK is started once per run and its state is shared, so
 * the tests run in name order. Each test gets a fresh host server on the port chosen at first
 * start. Results arrive on SDK threads, so tests poll with await instead of idling a looper.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.HostResolver;
import app.config.RemoteDataConfig;
import app.dispatch.core.EventDispatcher;
import app.dispatch.core.MessageSender;
import app.event.AnalyticsEvent;
import app.report.config.ReportConfig;
import app.report.config.ReportSettings;
import app.trace.TraceEvent2;
import app.transmit.Transmitter;
import app.warn.EventCache;

import c.e.a.h.identifier.IdentifierSource;
import c.e.a.h.n.warning.EventRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import report.host.AnalyticsHostStub;

/**
 * The analytics SDK's seven jobs through its own entry points, against the loopback host
 * stand-in. The SDK is a process-wide singleton: it is started once, and each job runs on that
 * start (the remote configuration it fetches on its first batch is set up before).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootstrapTest {
    static final List<String> RESULTS = new CopyOnWriteArrayList<>();
    /**
     * Formats each result as errno, topic and message, then " #id" for each event. For example,
     * errno 200, topic t, message m and events a and b give "200 t m #a #b"; with no data the ids
     * are left out.
     */
    static final BatchCallback RECORDER = (errno, message, data, topic) -> RESULTS.add(errno + " " + topic + " " + message
            + (data == null ? "" : data.stream().map(AnalyticsEvent::getEventId).reduce("", (a, b) -> a + " #" + b)));
    /**
     * Static so they outlive each test instance: host holds the first server's address, and
     * started marks the one SDK start.
     */
    static String host;
    static boolean started;
    AnalyticsHostStub server;

    /**
     * Polls every 50 ms for up to 20 s; the failure message carries every result so far.
     */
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

    static EventDispatcher dispatcher() throws Exception {
        // The sender's handler is an inner-class instance, and its this$0 field is the enclosing
        // EventDispatcher, whose configs and workers the tests inspect.
        Field outer = MessageSender.getInstance().handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (EventDispatcher) outer.get(MessageSender.getInstance().handler);
    }

    /**
     * Entry 0 of a request must end with the path, so an empty path matches every request; the
     * text may be in entry 1 or 2.
     */
    boolean uploaded(String path, String text) {
        return server.getReceived().stream().anyMatch(r -> r[0].endsWith(path) && (r[1] + r[2]).contains(text));
    }

    @Before
    public void startHostAndSdk() throws Exception {
        server = new AnalyticsHostStub(RuntimeEnvironment.getApplication());
        String address = server.start(host == null ? 0 : Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        // Each new server gets appId 0's remote configuration again; job4 checks maxSize 1234 and
        // the configured immediate-upload URL.
        server.setConfig("0", new JSONObject().put("forbid", false).put("conf", new JSONObject()
                .put("maxSize", 1234).put("traceImd", "http://" + address + "/client/upload/configuredTraceImd")));
        if (!started) {
            host = address;
            // The host property and a fixed serial number are overridden before start so the SDK
            // reads them.
            ShadowSystemProperties.override(HostResolver.HOST_SETTING, host);
            ShadowSystemProperties.override("ro.vendor.vivo.serialno", "SN0042");
            // Subscribed before start so the init result is caught.
            Topics.subscribe("@none@", RECORDER);
            Bootstrap.start(RuntimeEnvironment.getApplication());
            await("init result", () -> hasResult("100 "));
            // the first batch fetches the remote configuration set up above
            Bootstrap.sendRecord(new TraceEvent2("first_batch", 1, Collections.singletonMap("k", "v")));
            await("first upload", () -> uploaded("", "first_batch"));
            // Set only after the first upload, so a failed start is retried by the next test's
            // setup.
            started = true;
        }
    }

    @After
    public void stopHost() {
        // Stopping here lets the next setup bind the same port.
        server.stop();
    }

    @Test
    public void job1StartInitialisesTheSdkAndReportsInit() throws Exception {
        assertTrue(RESULTS.toString(), hasResult("100 init"));
        EventDispatcher dispatcher = dispatcher();
        // Both appId 65, the SDK's own, and the app's appId 0 have a configuration after start.
        assertNotNull(dispatcher.configs.get("65"));
        assertNotNull(dispatcher.configs.get("0"));
        assertNotNull(dispatcher.getResponseHandler());
    }

    @Test
    public void job2RecordIsUploadedAtOnceToTheReportHost() throws Exception {
        Bootstrap.sendRecord(new TraceEvent2("page_view", 1, Collections.singletonMap("page", "home")));
        await("upload", () -> uploaded("", "page_view"));
        // A result with errno 200 follows the upload.
        await("upload result", () -> hasResult("200 "));
    }

    @Test
    public void job2aFailedUploadIsStoredAndSentWithTheNextOne() throws Exception {
        // With the server down, the record can't be sent and the SDK reports it stored. After
        // restart, entry 2 of a single request must carry both probes.
        server.stop();
        Bootstrap.sendRecord(new TraceEvent2("offline_probe", 1, Collections.singletonMap("k", "v")));
        await("failed upload stored", () -> hasResult("300 save data success"));
        server.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        Bootstrap.sendRecord(new TraceEvent2("online_probe", 1, Collections.singletonMap("k", "v")));
        await("both in one upload", () -> server.getReceived().stream()
                .anyMatch(r -> r[2].contains("offline_probe") && r[2].contains("online_probe")));
    }

    @Test
    public void job2bHeldBackRecordIsUploadedOnItsTrigger() throws Exception {
        RemoteDataConfig config = dispatcher().configs.get("0");
        // Net type 1 holds the record back with a 401 result; once it is back at 0, the delayed
        // upload to /reportTraceDelay sends it.
        config.setNetType(1);
        // stored events go up only for an app that named its identifiers
        Bootstrap.sendWithCallback(new ReportConfig.ReportConfigBuilder().addIdentifiers2(512).build2());
        Bootstrap.sendRecord(new TraceEvent2("delayed_probe", 1, Collections.singletonMap("k", "v")));
        await("held back by the Wi-Fi-only setting", () -> hasResult("401 "));
        config.setNetType(0);
        Topics.unsubscribe("@none@");
        await("delayed upload", () -> uploaded("/reportTraceDelay", "delayed_probe"));
        // the delayed upload took the row: the next immediate upload doesn't carry it again
        Bootstrap.sendRecord(new TraceEvent2("after_delayed", 1, Collections.singletonMap("k", "v")));
        await("next upload", () -> uploaded("", "after_delayed"));
        assertFalse(server.getReceived().stream().anyMatch(r -> r[2].contains("after_delayed") && r[2].contains("delayed_probe")));
    }

    @Test
    public void job2cImmediateUploadIgnoresTheDelayedUploadsWifiOnlySetting() throws Exception {
        RemoteDataConfig config = dispatcher().configs.get("0");
        // Restored in finally because the configuration object is shared by every later test.
        config.setDelayNetType(1);
        try {
            // Robolectric's network is mobile data: only delayed uploads wait for Wi-Fi
            Bootstrap.sendRecord(new TraceEvent2("mobile_probe", 1, Collections.singletonMap("k", "v")));
            await("immediate upload", () -> uploaded("/configuredTraceImd", "mobile_probe"));
        } finally {
            config.setDelayNetType(0);
        }
    }

    @Test
    public void job3SettingsAreMergedIntoTheAppConfig() throws Exception {
        // The settings turn default identifiers off and the report config names identifier 512.
        // The probe upload is awaited so both sends have been applied before the config is read.
        Bootstrap.send(new ReportSettings.ReportSettingsBuilder().setDefaultIdentifiers2(false).build3());
        Bootstrap.sendWithCallback(new ReportConfig.ReportConfigBuilder().addIdentifiers2(512).build2());
        Bootstrap.sendRecord(new TraceEvent2("settings_probe", 1, Collections.singletonMap("k", "v")));
        await("upload", () -> uploaded("", "settings_probe"));
        RemoteDataConfig config = dispatcher().configs.get("0");
        // the app's identifiers decide the flags its rows are stored and uploaded with
        assertEquals(512, config.getBitFlags());
        assertEquals(512, config.getVersionStatus());
        assertFalse(config.remoteConfig.isDefaultIdentifiers());
    }

    @Test
    public void job4RemoteConfigIsFetchedAndApplied() throws Exception {
        Bootstrap.sendRecord(new TraceEvent2("config_probe", 1, Collections.singletonMap("k", "v")));
        await("upload to the configured URL", () -> uploaded("/configuredTraceImd", "config_probe"));
        // The upload reached the configured traceImd path and maxSize took the configured 1234, so
        // the fetched configuration was applied.
        assertEquals(1234, dispatcher().configs.get("0").getMaxSize());
    }

    @Test
    public void job5ResultsReachSubscribers() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Records "errno id" for each event it is given, e.g. "200 subscriber_probe".
        BatchCallback subscriber = (errno, message, data, topic) -> {
            if (data != null) {
                for (AnalyticsEvent e : data) {
                    got.add(errno + " " + e.getEventId());
                }
            }
        };
        Topics.subscribe("@none@", subscriber);
        Bootstrap.sendRecord(new TraceEvent2("subscriber_probe", 1, Collections.singletonMap("k", "v")));
        await("result for the event", () -> got.contains("200 subscriber_probe"));
        assertNotNull(Transmitter.getInstance().handler);

        // After unregistering, the next result reaches RECORDER, with its id last in the string,
        // but not this subscriber.
        MessageSender.getInstance().unregisterCallback("@none@", subscriber);
        Bootstrap.sendRecord(new TraceEvent2("after_unsubscribe", 1, Collections.singletonMap("k", "v")));
        await("result to the remaining subscriber", () -> RESULTS.stream()
                .anyMatch(r -> r.startsWith("200 ") && r.endsWith("#after_unsubscribe")));
        assertFalse(got.toString(), got.contains("200 after_unsubscribe"));
    }

    @Test
    public void job6WarnEventsAreUploadedUnderAppId65() throws Exception {
        EventDispatcher dispatcher = dispatcher();
        // tryUpload(true, null) is called directly instead of waiting for the warn worker's own
        // schedule.
        dispatcher.warnWorker.state.uploadTime = 1;
        dispatcher.warnWorker.tryUpload(true, null);
        // the init counts of appId "0" (warn type 00007) go up under the SDK's own appId
        await("warn upload", () -> server.getReceived().stream()
                .anyMatch(r -> r[1].contains("appId=65") && r[2].contains("init_success_count")));
    }

    @Test
    public void job6aWarnRowsReadForUploadAreNotReadAgain() throws Exception {
        EventCache cache = dispatcher().warnWorker.cacheManager;
        // One warn row for appId 0 with one parameter, committed to the warn cache.
        EventRecorder.Recorder recorder = EventRecorder.create(cache, "0", null, true).putParam(1, "k", "v");
        recorder.commitAll();
        // the row is written on the warn thread, which also reads the rows in the app
        CountDownLatch written = new CountDownLatch(1);
        // Messages posted to one handler run in order, so once this latch opens, the write queued
        // by commitAll has run.
        cache.handler.post(written::countDown);
        assertTrue(written.await(20, TimeUnit.SECONDS));
        // The first query returns the row and the second returns nothing, so a read for upload
        // takes the row out of later reads.
        assertFalse(recorder.query(true).isEmpty());
        assertTrue(recorder.query(true).isEmpty());
    }

    @Test
    public void job7IdentifiersGiveTheDeviceMaps() throws Exception {
        IdentifierSource ids = dispatcher().getCallbacks();
        Map<String, String> all = ids.getAll();
        // Robolectric reports its device model as robolectric.
        assertEquals("robolectric", all.get("model"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), all.get("app_package"));
        // no readable IMEI on this device: the placeholder stands in
        assertEquals("000000000000000", ids.getEntries(0, true, true).get("imei"));
    }

    @Test
    public void job8InitWithoutAppIdLeavesTheSdkRunning() throws Exception {
        // Init with a null appId must not stop the SDK: a record sent afterwards is still
        // uploaded.
        MessageSender.getInstance().sendInit(RuntimeEnvironment.getApplication(), null, "", false);
        Bootstrap.sendRecord(new TraceEvent2("after_null_init", 1, Collections.singletonMap("k", "v")));
        await("upload", () -> uploaded("", "after_null_init"));
    }
}
