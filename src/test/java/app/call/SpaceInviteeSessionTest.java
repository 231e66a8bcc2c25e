/*
 * Drives a remote-assist session through the manager singleton against a loopback SIP server and a
 * local desk server. It checks registration, the desk socket, the call, Cmd messages in both
 * directions and each way a session ends. setUp points the desk URL property at the desk server,
 * builds a connection, registers an Observer that records the events it gets, and starts the
 * session. Each test then calls onInvited, either directly or through connect(). tearDown finishes
 * any session still held and waits until the manager drops it.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.vivo.remoteplugin.AssistantConfirmActivity;
import com.vivo.remoteplugin.R;
import com.vivo.remoteplugin.core.message.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.remote.info.SipInfo;
import app.remote.info.SipKey;
import app.remote.network.SpaceApiClient;
import app.util.DeviceInfoManager;
import okhttp3.HttpUrl;
import org.webrtc.VideoCapturer;
import rtc.core.RtcImpl;
import sipserver.LoopbackSipServer;
import standin.space.SpaceDeskServer;

/** The assist session against the SIP peer and desk server stand-ins, as the manager runs it. */
@RunWith(RobolectricTestRunner.class)
public class SpaceInviteeSessionTest {
    /**
     * A minimal SDP offer with one receive-only video section and a single loopback candidate; the
     * SIP server sends it with each INVITE.
     */
    public static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n"
            + "a=candidate:2 1 udp 1686052607 127.0.0.1 40002 typ srflx raddr 0.0.0.0 rport 0 generation 0\r\n"
            + "a=ice-ufrag:peer\r\na=ice-pwd:peerpasswordpeerpasswor\r\na=fingerprint:sha-256 00:11\r\n"
            + "a=setup:actpass\r\na=mid:video\r\na=recvonly\r\na=rtpmap:96 H265/90000\r\n";

    /** An observer as the assist service is one: annotated handlers, one event class each. */
    public static class Observer {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @RuntimeMethodMarker
        void onConnecting(ConnectionState.Connecting state) {
            events.add("Connecting");
        }

        @RuntimeMethodMarker
        void onConnected(ConnectionState.Connected state) {
            events.add("Connected");
        }

        @RuntimeMethodMarker
        void onError(ConnectionState.Error state) {
            events.add("Error " + state.getErrorType());
        }

        @RuntimeMethodMarker
        void onFinish(ConnectionState.Finish state) {
            events.add("Finish");
        }

        @RuntimeMethodMarker
        void onCmd(Message.Cmd cmd) {
            events.add("Cmd " + cmd.getSubtype());
        }
    }

    final Observer observer = new Observer();
    LoopbackSipServer sip;
    SpaceDeskServer desk;
    Connection connection;
    SpaceInviteeSession session;

    @Before
    public void setUp() throws Exception {
        // The SIP server accepts the same account and password that the connection's SipInfo
        // registers with.
        sip = new LoopbackSipServer("1001", "secret");
        desk = new SpaceDeskServer();
        desk.start();
        // Set before the session opens its desk socket; tearDown clears it again.
        System.setProperty(SpaceApiClient.DESK_URL_SETTING, desk.url());
        // The connection code, device number, token and target come back in the first test as the
        // desk socket's query, path and header.
        connection = Connection.INSTANCE.newBuilder()
                .setConnectionCode("123456").setDeviceNo("D1").setDeviceToken("token-1").setTargetNo("T1")
                .setSipInfo(new SipInfo("1001", "secret", "127.0.0.1", "127.0.0.1:" + sip.port, "127.0.0.1:3478", "udp"))
                .setSipKey(new SipKey("0123456789abcdef", "0123456789ab", "aad", "1"))
                .build();
        RemoteAssistantManager.INSTANCE.register(observer);
        session = RemoteAssistantManager.INSTANCE.startSession(connection);
    }

    @After
    public void tearDown() throws Exception {
        RemoteAssistantManager.INSTANCE.unregister(observer);
        // A test that already ended the session has nothing to finish here. Otherwise the session
        // is finished and awaited, so the manager holds none when the next test starts one.
        if (RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() != null) {
            session.finishSession();
            Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        }
        sip.stop();
        desk.shutdown();
        System.clearProperty(SpaceApiClient.DESK_URL_SETTING);
    }

    /** What the assist service does with a new session, then the peer's call. */
    void connect() throws Exception {
        session.onInvited();
        // Waiting for a desk ping as well as for Connecting makes sure the desk socket is up
        // before the peer calls.
        Loopers.runUntil(() -> observer.events.contains("Connecting") && desk.pingCount() > 0);
        sip.call("2002", OFFER);
        Loopers.runUntil(() -> observer.events.contains("Connected"));
    }

    /** The Cmd subtype of the next message the device sent the peer. */
    int nextCmdToPeer() throws InterruptedException {
        // Waits up to 5000 ms for the next frame the desk server got. A Cmd to the peer is a "msg"
        // action of data type 5, the same type the incoming Cmd frame uses.
        JsonObject frame = desk.takeReceived(5000);
        assertEquals("msg", frame.get("action").getAsString());
        assertEquals(5, frame.getAsJsonObject("data").get("type").getAsInt());
        return frame.getAsJsonObject("data").get("subtype").getAsInt();
    }

    @Test
    public void sessionRegistersOpensTheDeskSocketForwardsMessagesAndAcceptsTheCall() throws Exception {
        connect();

        // The first REGISTER is challenged with 407, and the retry, which carries credentials,
        // gets 200, as SIP digest authentication goes.
        assertEquals("REGISTER 407", sip.nextEvent(1000));
        assertEquals("REGISTER 200", sip.nextEvent(1000));
        HttpUrl socket = desk.connections().get(0).getRequestUrl();
        assertEquals("/ws/v1/servicename/custom-desk/id/D1", socket.encodedPath());
        assertEquals("123456", socket.queryParameter("connectionCode"));
        assertEquals("T1", socket.queryParameter("controlDeviceNo"));
        assertEquals("token-1", desk.connections().get(0).getHeader("deviceToken"));
        assertTrue(sip.answer.contains("m=video"));
        // Once connected, the device's first message to the peer is Cmd subtype 16.
        assertEquals(16, nextCmdToPeer());

        desk.sendMessage("{\"type\":5,\"subtype\":17,\"params\":{}}");
        Loopers.runUntil(() -> observer.events.contains("Cmd 17"));
        // The exact list shows that no error or finish event came in between.
        assertEquals(List.of("Connecting", "Connected", "Cmd 17"), observer.events);
    }

    @Test
    public void controlsReachThePeerAndFinishingCancelsTheCall() throws Exception {
        connect();
        assertEquals(16, nextCmdToPeer());

        // Each control sends its own Cmd, in the order called: pause sends 18, resume sends 17 and
        // finishing the call sends 19.
        session.pauseCall();
        assertEquals(18, nextCmdToPeer());
        session.resumeCall();
        assertEquals(17, nextCmdToPeer());
        session.finishCall();
        assertEquals(19, nextCmdToPeer());

        // Ending the assistance removes the session from the manager, notifies Finish and leaves
        // the media manager uninitialised.
        session.finishAssistance(true);
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        assertTrue(observer.events.contains("Finish"));
        assertFalse(MultiMediaManager.INSTANCE.isInitialized());
    }

    @Test
    public void helperClosingTheDeskTearsTheSessionDownAndUnregisters() throws Exception {
        connect();

        // The desk closing its socket ends the session from the helper's side: the session is
        // dropped, the SIP account unregisters and media is released.
        desk.sendClose();

        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        Loopers.runUntil(() -> sip.events.contains("UNREGISTER 200"));
        assertTrue(observer.events.contains("Finish"));
        assertFalse(MultiMediaManager.INSTANCE.isInitialized());
    }

    @Test
    public void secondCallerWhileConnectedIsToldTheLineIsBusy() throws Exception {
        connect();

        // A second INVITE while a call runs gets 486 Busy Here, and the session stays Connected.
        sip.call("2003", OFFER);

        Loopers.runUntil(() -> sip.events.contains("INVITE 486"));
        assertEquals(ConnectionState.Connected.INSTANCE, session.getSessionState());
    }

    @Test
    public void foldClosingEndsTheSession() throws Exception {
        session.onInvited();
        Loopers.runUntil(() -> observer.events.contains("Connecting"));
        // The fold listener is read by reflection from AssistSession's field and fed state changes
        // directly.
        Field field = AssistSession.class.getDeclaredField("flipListener");
        field.setAccessible(true);
        DeviceInfoManager.FoldStateListener listener = (DeviceInfoManager.FoldStateListener) field.get(session);

        // A change from 0 to 1 and back to 0 is enough to end the session.
        listener.onFoldStateChanged(0, 1);
        listener.onFoldStateChanged(1, 0);

        Loopers.runUntil(() -> observer.events.contains("Finish"));
        assertNull(RemoteAssistantManager.INSTANCE.getSpaceInviteeSession());
    }

    /**
     * At mdpi one dp is one pixel, so the screen is 1080 by 2400 px.
     */
    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void networkQualitySetsTheCaptureSizeAndWeakNetworkSaysWhy() throws Exception {
        connect();
        List<String> formats = new CopyOnWriteArrayList<>();
        // The capturer is replaced after connect, so only the format changes made by the calls
        // below are recorded.
        RtcImpl.INSTANCE.peerConnectionClient.videoCapturer = new VideoCapturer() {
            public void initialize(Context context) {
            }

            public void startCapture(int width, int height, int framerate) {
            }

            public void stopCapture() {
            }

            public void changeCaptureFormat(int width, int height, int framerate) {
                formats.add(width + "x" + height);
            }

            public void dispose() {
            }
        };

        // RemoteWeakNet drops capture to 720x1600, two thirds of 1080x2400 on each side; GoodNet
        // restores the full screen size.
        session.getWebrtcCallback().onWebrtcError("RemoteWeakNet");
        session.getWebrtcCallback().onWebrtcError("GoodNet");

        assertEquals(List.of("720x1600", "1080x2400"), formats);
        // The latest toast is still the low-resolution notice, so no toast with other text follows
        // GoodNet.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.opposite_open_low_resolution),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deskSocketReconnectsSixTimesThenEndsTheSession() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Each connection to this loopback socket is accepted and closed at once, so every desk
        // connection attempt fails and is counted.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                        attempts.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            server.start();
            // Set after startSession but before onInvited, so the test relies on the URL being
            // read when the socket opens.
            System.setProperty(SpaceApiClient.DESK_URL_SETTING, "http://127.0.0.1:" + dropping.getLocalPort());
            session.onInvited();

            Loopers.runUntil(() -> observer.events.contains("Finish"));
        }
        // Seven connections: the first attempt plus six reconnects, after which the session
        // reports error 8000 and finishes.
        assertEquals(7, attempts.get());
        assertEquals(List.of("Connecting", "Error 8000", "Finish"), observer.events);
    }

    @Test
    public void endingOnTheAssistScreenFinishesTheSession() throws Exception {
        session.onInvited();
        Loopers.runUntil(() -> observer.events.contains("Connecting"));
        AssistantConfirmActivity screen = Robolectric.buildActivity(AssistantConfirmActivity.class).setup().get();

        screen.findViewById(R.id.endAssistance).performClick();

        assertTrue(screen.isFinishing());
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        assertTrue(observer.events.contains("Finish"));
    }

    @Test
    public void secondSessionIsRefusedWhileOneRuns() throws Exception {
        // isAssisting is false after startSession and true once onInvited has run; startSession
        // then refuses with null.
        assertFalse(RemoteAssistantManager.INSTANCE.isAssisting());
        session.onInvited();
        Loopers.runUntil(() -> observer.events.contains("Connecting"));

        assertTrue(RemoteAssistantManager.INSTANCE.isAssisting());
        assertNull(RemoteAssistantManager.INSTANCE.startSession(connection));
    }
}
