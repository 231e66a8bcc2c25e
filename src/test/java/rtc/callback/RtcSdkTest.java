package rtc.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.librtcsdk.api.SipAccountConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;

import device.callback.NoOpCallback;
import rtc.client.WebrtcClient;
import rtc.core.CallErrorCode;
import rtc.core.RtcConfig;
import rtc.core.RtcImpl;
import rtc.sdk.core.sip.status.CallInfo;
import sipserver.LoopbackSipServer;

/** The SDK's jobs as the app calls them, against a SIP server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcSdkTest {
    /**
     * A caller offer with one sendonly opus audio section and one sendonly H265 video section,
     * each with a loopback candidate and setup:actpass; the answer test expects the mirrored
     * recvonly and setup:active.
     */
    static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n"
            + "a=candidate:1 1 udp 1686052607 127.0.0.1 40000 typ srflx raddr 0.0.0.0 rport 0 generation 0\r\n"
            + "a=ice-ufrag:peer\r\na=ice-pwd:peerpasswordpeerpasswor\r\na=fingerprint:sha-256 00:11\r\n"
            + "a=setup:actpass\r\na=mid:audio\r\na=sendonly\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n"
            + "a=candidate:2 1 udp 1686052607 127.0.0.1 40002 typ srflx raddr 0.0.0.0 rport 0 generation 0\r\n"
            + "a=ice-ufrag:peer\r\na=ice-pwd:peerpasswordpeerpasswor\r\na=fingerprint:sha-256 00:11\r\n"
            + "a=setup:actpass\r\na=mid:video\r\na=sendonly\r\na=rtpmap:96 H265/90000\r\n";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from SDK callback threads by Recorder and drained by next(), so a blocking queue
     * keeps the hand-off between threads ordered.
     */
    final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    LoopbackSipServer server;
    TrackerServer tracker;

    /** The app's SIP callback, writing what it hears as text. */
    class Recorder extends NoOpCallback {
        @Override
        public void onOpenReply(CallInfo callInfo, CallErrorCode.CallErrorType type, String text) {
            callbacks.add("open " + type);
        }

        @Override
        public void onCloseReply(CallErrorCode.CallErrorType type, String text) {
            callbacks.add("close " + type);
        }

        @Override
        public void onCallArrived(String peer, String sdp, HashMap<String, String> headers) {
            callbacks.add("arrived " + peer);
        }

        @Override
        public void onCallIncomingConnected() {
            callbacks.add("connected");
        }

        @Override
        public void onCallIncomingCanceled(int code, String reason) {
            callbacks.add("canceled " + code);
        }

        @Override
        public void onCallPeerDisconnect(int code, String reason) {
            callbacks.add("peer disconnect " + code);
        }

        @Override
        public void onCallLocalDisconnected() {
            callbacks.add("local disconnect");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackSipServer("1001", "secret");
        TrackerTestSupport.reset();
        tracker = TrackerTestSupport.startServer();
        // Gives module S811 a config listing the five event ids that the S811 test later expects
        // in the reported events.
        tracker.putConfig("S811", TrackerTestSupport.config("S811", "10001", "0", "10012", "0", "10016", "0", "10006", "0", "10027", "0"));
        RtcSdk.init(app);
        // The callback is set after init, and every test's callbacks go through this one Recorder.
        RtcSdk.setSipCallback(new Recorder());
    }

    @After
    public void tearDown() throws Exception {
        RtcSdk.deInit();
        server.stop();
        tracker.stop();
        // the tracker keeps module configs in statics across tests: leave none of S811's behind
        TrackerTestSupport.awaitTrackerThread();
        ConfigSpManager.spCache.clear();
    }

    SipAccountConfig account(String password) {
        // Only the password varies between tests; the proxy points at the loopback server's port.
        return new SipAccountConfig("udp", "1001", password, "127.0.0.1", "127.0.0.1:" + server.port, "127.0.0.1:3478");
    }

    String next() throws InterruptedException {
        // Waits up to 10 s and returns null on timeout, so a missing callback fails the following
        // assertEquals instead of blocking the test.
        return callbacks.poll(10, TimeUnit.SECONDS);
    }

    void answerCall() throws Exception {
        server.call("2002", OFFER);
        assertEquals("arrived sip:2002@127.0.0.1", next());
        // The video source is set to VIDEO_SOURCE_NULL before setWebrtc, then sipAccept answers
        // with the media built from these options.
        MediaOptions options = new MediaOptions(new MediaOptions.VideoParams(), new MediaOptions.AudioParams());
        options.videoParams.source = MediaOptions.VideoSource.VIDEO_SOURCE_NULL;
        RtcSdk.setWebrtc(options, null, null, new CallRoute(2, "2002", "1001"));
        RtcSdk.sipAccept();
        assertEquals("connected", next());
    }

    @Test
    public void initSetsUpReportingWebrtcAndThreads() {
        assertSame(app, RtcConfig.appContext);
        assertSame(RtcImpl.INSTANCE, WebrtcClient.getInstance().listener);
        assertTrue(RtcImpl.INSTANCE.iceHandlerThread.isAlive());
        assertEquals(app.getPackageName(), rtc.report.ReportManager.getInstance().appId);
        assertTrue(RtcSdk.initialized);
    }

    @Test
    public void registersWithDigestAuthAndUnregisters() throws Exception {
        RtcSdk.sipRegister(account("secret"));
        assertEquals("open SUCCESS", next());
        // The server challenges the first REGISTER with 407 and accepts the retry that carries
        // digest credentials.
        assertEquals("REGISTER 407", server.nextEvent(1000));
        assertEquals("REGISTER 200", server.nextEvent(1000));

        RtcSdk.sipUnregister();
        assertEquals("close SUCCESS", next());
        // Unregistering goes through the same challenge before the server logs it as UNREGISTER
        // 200.
        assertEquals("REGISTER 407", server.nextEvent(1000));
        assertEquals("UNREGISTER 200", server.nextEvent(1000));
    }

    @Test
    public void serversRefusalReachesTheCallback() throws Exception {
        RtcSdk.sipRegister(account("wrong"));
        // A wrong password makes the digest response fail, reported as an authentication error
        // rather than SUCCESS.
        assertEquals("open ERROR_REGISTER_AUTHENTICATION_FAILED", next());
    }

    @Test
    public void incomingCallIsAnsweredWithTheWebrtcSdpAndEnded() throws Exception {
        RtcSdk.sipRegister(account("secret"));
        assertEquals("open SUCCESS", next());
        answerCall();
        assertTrue(server.answer, server.answer.contains("m=audio") && server.answer.contains("a=candidate:"));
        // The offer's actpass and sendonly audio are answered as active and recvonly, in that line
        // order.
        assertTrue(server.answer.contains("a=setup:active\r\na=mid:audio\r\na=recvonly"));

        // Ending the call locally with 603 is reported as a local disconnect and carried to the
        // server in the BYE as cause=603.
        RtcSdk.sipCancelCall(603);
        assertEquals("local disconnect", next());
        String bye = server.nextEvent(1000);
        // Skips any other server events logged before the BYE, one second at a time.
        while (bye != null && !bye.startsWith("BYE")) {
            bye = server.nextEvent(1000);
        }
        assertTrue(bye, bye.contains("cause=603"));

        // A second call on the same registration shows the SDK can answer again after hanging up,
        // this time ended by the server's BYE.
        answerCall();
        server.bye(null);
        assertEquals("peer disconnect 200", next());
    }

    @Test
    public void callerCancelBeforeTheAnswerReachesTheCallback() throws Exception {
        RtcSdk.sipRegister(account("secret"));
        assertEquals("open SUCCESS", next());
        server.call("2002", OFFER);
        assertEquals("arrived sip:2002@127.0.0.1", next());

        server.cancel();
        // A CANCEL before sipAccept surfaces as onCallIncomingCanceled with 487.
        assertEquals("canceled 487", next());
    }

    @Test
    public void s811EventsOfRegisterCallAcceptErrorAndEndReachTheTracker() throws Exception {
        RtcSdk.sipRegister(account("secret"));
        assertEquals("open SUCCESS", next());
        answerCall();
        // candidate gathering ends 500 ms after the first candidate (the host's clock moves only here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        server.bye(null);
        assertEquals("peer disconnect 200", next());
        // an offer the media engine refuses is reported as its error
        server.call("2002", "not an sdp\r\n");
        assertEquals("arrived sip:2002@127.0.0.1", next());
        // Accepting the malformed offer produces the media engine error report.
        RtcSdk.sipAccept();

        Set<String> reported = new HashSet<>();
        // Reads tracker requests until none arrives within the wait or all five ids are seen; only
        // bodies posted to the report path carry events, others count as empty.
        for (TrackerServer.Request r = tracker.takeRequest(10); r != null && reported.size() < 5; r = tracker.takeRequest(10)) {
            JSONArray events = r.path.equals("/api/v1/data/reportor") ? r.body.getJSONArray("events") : new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                // Each eid is the module and event id joined, such as S811|10001.
                reported.add(events.getJSONObject(i).getString("eid"));
            }
        }
        assertEquals(Set.of("S811|10001", "S811|10012", "S811|10016", "S811|10006", "S811|10027"), reported);
    }
}
