/*
 * SpaceInviteeService is tested against a local SIP server and desk server. startAssisting()
 * starts a session from a fixed Connection, creates the service, waits for the desk ping and has
 * peer 2002 call; it then expects command subtype 16 to reach the peer. Commands to the peer are
 * read by subtype from the frames the desk server receives, and peer messages are pushed through
 * desk.sendMessage. Overlays are found among the views held by the shadow window manager. tearDown
 * finishes any session, detaches the service's observers, re-enables the manager, and clears the
 * static TaggingView.shapes so the next test starts clean.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vivo.remoteplugin.ui.widget.popDrawView.TaggingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.VideoCapturer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.Connection;
import app.call.ConnectionState;
import app.call.Loopers;
import app.call.RemoteAssistantManager;
import app.call.SpaceInviteeSession;
import app.call.SpaceInviteeSessionTest;
import app.compat.legacy.LegacyDisplayImpl;
import app.display.metrics.DisplayUtils;
import app.monitor.MonitorManager;
import app.monitor.SystemEventMonitor;
import app.remote.info.SipInfo;
import app.remote.info.SipKey;
import app.remote.info.WsRtcStatus;
import app.remote.network.SpaceApiClient;
import app.resources.ViewIds;
import app.tagging.tool.RectTagTool;
import app.util2.VersionChecker;
import rtc.core.RtcImpl;
import sipserver.LoopbackSipServer;
import standin.space.SpaceDeskServer;

/** The assist service as a connect code starts it: a session, then the service, then the peer's call. */
@RunWith(RobolectricTestRunner.class)
public class SpaceInviteeServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the isPause flag of each WsRtcStatus in arrival order. It is written on whichever
     * thread posts the event and read on the test thread.
     */
    final List<Boolean> pauses = new CopyOnWriteArrayList<>();
    LoopbackSipServer sip;
    SpaceDeskServer desk;
    Connection connection;
    SpaceInviteeSession session;
    ServiceController<SpaceInviteeService> controller;
    SpaceInviteeService service;

    @Before
    public void setUp() throws Exception {
        sip = new LoopbackSipServer("1001", "secret");
        desk = new SpaceDeskServer();
        desk.start();
        System.setProperty(SpaceApiClient.DESK_URL_SETTING, desk.url());
        // The SIP address uses the loopback server's port, so the session registers with, and is
        // called from, this test's server.
        connection = Connection.INSTANCE.newBuilder()
                .setConnectionCode("123456").setDeviceNo("D1").setDeviceToken("token-1").setTargetNo("T1")
                .setSipInfo(new SipInfo("1001", "secret", "127.0.0.1", "127.0.0.1:" + sip.port, "127.0.0.1:3478", "udp"))
                .setSipKey(new SipKey("0123456789abcdef", "0123456789ab", "aad", "1"))
                .build();
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered before the session is finished, so statuses posted during teardown do not
        // land in pauses.
        EventBus.getDefault().unregister(this);
        if (RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() != null) {
            session.finishSession();
            Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        }
        if (service != null) {
            // What onDestroy does for the observers; the destroy itself would schedule the exit check.
            RemoteAssistantManager.INSTANCE.unregister(service);
            service.connectionManager.unregister(service);
        }
        // The drawing test leaves the manager disabled, so it is set back to enabled for the tests
        // that follow.
        RemoteAssistantManager.INSTANCE.setEnabled(true);
        // The shapes stack is static and outlives the service, so it must be emptied by hand.
        TaggingView.shapes.clear();
        sip.stop();
        desk.shutdown();
        System.clearProperty(SpaceApiClient.DESK_URL_SETTING);
    }

    @Subscribe
    public void onStatus(WsRtcStatus status) {
        pauses.add(status.isPause());
    }

    /** Starts the session and its service, then lets the peer call; the call begins (16). */
    void startAssisting() throws Exception {
        session = RemoteAssistantManager.INSTANCE.startSession(connection);
        controller = Robolectric.buildService(SpaceInviteeService.class).create();
        service = controller.get();
        // Waits until the session is Connecting and the desk server has been pinged, so the call
        // below reaches a session that is ready to answer.
        Loopers.runUntil(() -> session.getSessionState() == ConnectionState.Connecting.INSTANCE && desk.pingCount() > 0);
        sip.call("2002", SpaceInviteeSessionTest.OFFER);
        // A non-null network receiver shows the service has set up its call-time receivers.
        Loopers.runUntil(() -> service.networkReceiver != null);
        assertEquals(16, nextCmdToPeer());
    }

    int nextCmdToPeer() throws InterruptedException {
        // Waits up to 5000 ms; null means nothing arrived. For a frame {"data":{"subtype":16}} the
        // method returns 16.
        JsonObject frame = desk.takeReceived(5000);
        assertNotNull("no command reached the peer", frame);
        return frame.getAsJsonObject("data").get("subtype").getAsInt();
    }

    void peerSends(String json) {
        desk.sendMessage(json);
    }

    List<View> windows() {
        // The shadow window manager lists every view added through WindowManager, which is how
        // overlays are found.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    View floatingBar() throws Exception {
        // The floating bar is recognised by containing the voice toggle; it is added
        // asynchronously, hence the wait.
        Loopers.runUntil(() -> windows().stream().anyMatch(v -> v.findViewById(ViewIds.toggleVoice) != null));
        return windows().stream().filter(v -> v.findViewById(ViewIds.toggleVoice) != null).findFirst().get();
    }

    @Test
    public void serviceRunsInTheForegroundWhileASessionExistsAndAsksTheAppToExitWhenDone() throws Exception {
        // Created with no session, the service stops itself at once.
        SpaceInviteeService alone = Robolectric.buildService(SpaceInviteeService.class).create().get();
        assertTrue(shadowOf(alone).isStoppedBySelf());

        startAssisting();
        // With a session, it stays in the foreground with notification id 9988.
        assertEquals(9988, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        // Destroying the service schedules the exit check; idling 3 s lets it run, and its log
        // line shows that it did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("exitProcess isAssistGoingOn()")));
    }

    @Test
    public void helperCommandsDriveTheDrawingBoardAndDrawMessagesDrawMarks() throws Exception {
        startAssisting();
        // Registered only now, so pauses records just the statuses caused by the messages below.
        EventBus.getDefault().register(this);

        peerSends("{\"type\":5,\"subtype\":16,\"params\":{}}");
        peerSends("{\"type\":5,\"subtype\":10,\"params\":{}}");
        // Type 4 messages carry drawing points: subtype 1 at (10,20), subtype 2 at (60,70) with
        // the numbers sent as strings, and subtype 3 at (100,200).
        peerSends("{\"type\":4,\"subtype\":1,\"params\":{\"x\":10,\"y\":20}}");
        peerSends("{\"type\":4,\"subtype\":2,\"params\":{\"x\":\"60\",\"y\":\"70\"}}");
        peerSends("{\"type\":4,\"subtype\":3,\"params\":{\"x\":100,\"y\":200}}");
        Loopers.runUntil(() -> !TaggingView.shapes.isEmpty() && TaggingView.shapes.peek() instanceof RectTagTool.RectShape
                && ((RectTagTool.RectShape) TaggingView.shapes.peek()).getRect().bottom == 200);
        // The rectangle spans from the subtype 1 point (10,20) to the subtype 3 point (100,200);
        // the subtype 2 point does not set a corner.
        assertEquals(new RectF(10, 20, 100, 200), ((RectTagTool.RectShape) TaggingView.shapes.peek()).getRect());
        assertTrue(windows().stream().anyMatch(v -> v instanceof TaggingView));

        peerSends("{\"type\":5,\"subtype\":11,\"params\":{}}");
        peerSends("{\"type\":4,\"subtype\":1,\"params\":{\"x\":5,\"y\":5}}");
        peerSends("{\"type\":5,\"subtype\":21,\"params\":{}}");
        Loopers.runUntil(() -> pauses.size() == 1);
        // After subtype 11, a lone subtype 1 and subtype 21, one status has been posted, no shape
        // was added, and the manager is disabled.
        assertEquals(1, TaggingView.shapes.size());
        assertFalse(RemoteAssistantManager.INSTANCE.getEnabled());

        peerSends("{\"type\":5,\"subtype\":20,\"params\":{}}");
        peerSends("{\"type\":5,\"subtype\":19,\"params\":{}}");
        // Subtypes 20 and 19 post a second status and empty the shapes.
        Loopers.runUntil(() -> pauses.size() == 2 && TaggingView.shapes.isEmpty());
        // Statuses arrive in order: paused, then resumed.
        assertEquals(List.of(true, false), pauses);
        assertTrue(RemoteAssistantManager.INSTANCE.getEnabled());
        // The manager is enabled again and the drawing overlay is removed.
        assertFalse(windows().stream().anyMatch(v -> v instanceof TaggingView));
    }

    @Test
    public void floatingBarPausesAndResumesSharingAndClosingEndsTheAssistanceAfterConfirming() throws Exception {
        startAssisting();
        View bar = floatingBar();
        TextView shareText = bar.findViewById(ViewIds.floatingBarShareText);
        assertEquals(app.getString(R.string.window_share_start), shareText.getText().toString());
        long now = SystemClock.uptimeMillis();
        bar.findViewById(ViewIds.toggleVoice).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 400 ms of main-looper time lets the press animation reach its end scale of 0.95.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0.95f, bar.findViewById(ViewIds.toggleVoice).getScaleX(), 0.001f);
        // The cancel releases the press, so the clicks below start from an unpressed button.
        bar.findViewById(ViewIds.toggleVoice).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));

        bar.findViewById(ViewIds.toggleVoice).performClick();
        // A click sends subtype 18 and shows the pause text; a second click sends 17 and shows the
        // start text. Across this class, 18 goes with pausing and 17 with resuming.
        assertEquals(18, nextCmdToPeer());
        assertEquals(app.getString(R.string.window_share_pause), shareText.getText().toString());
        bar.findViewById(ViewIds.toggleVoice).performClick();
        assertEquals(17, nextCmdToPeer());
        assertEquals(app.getString(R.string.window_share_start), shareText.getText().toString());

        bar.findViewById(ViewIds.closeAssistant).performClick();
        // The close button only opens a confirmation dialog; the session survives until its sure
        // button is clicked.
        assertNotNull(RemoteAssistantManager.INSTANCE.getSpaceInviteeSession());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.assistant_finsh), ShadowToast.getTextOfLatestToast());
        // Once the session ends, the service stops itself, shows a toast and removes every overlay
        // window.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenOffAndPrivatePagesPauseAndAWideScreenFlipResizesTheCapture() throws Exception {
        startAssisting();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast to the service's receiver, which sends 18 to the peer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, nextCmdToPeer());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, nextCmdToPeer());

        // The monitor is looked up by name in the MonitorManager's map; its secure-window stub is
        // used to send events directly.
        SystemEventMonitor<?> monitor = (SystemEventMonitor<?>) MonitorManager.getInstance().monitors.get("SystemEventMonitor");
        monitor.secureWindowStub.notifySecureWindow(true);
        assertEquals(18, nextCmdToPeer());
        monitor.secureWindowStub.notifySecureWindow(false);
        assertEquals(17, nextCmdToPeer());

        List<String> formats = new CopyOnWriteArrayList<>();
        // Replaces the video capturer with one whose changeCaptureFormat records each call as
        // "WxH@fps" and whose other methods do nothing.
        RtcImpl.INSTANCE.peerConnectionClient.videoCapturer = new VideoCapturer() {
            public void initialize(Context context) {
            }

            public void startCapture(int width, int height, int framerate) {
            }

            public void stopCapture() {
            }

            public void changeCaptureFormat(int width, int height, int framerate) {
                formats.add(width + "x" + height + "@" + framerate);
            }

            public void dispose() {
            }
        };
        // A foldable that started unfolded (wide) and is now folded.
        service.privacyMode = true;
        service.onConfigurationChanged(app.getResources().getConfiguration());
        Size size = DisplayUtils.getRealSize2(service);
        // Exactly one format change was made, at the display's real size and 30 fps.
        assertEquals(List.of(size.getWidth() + "x" + size.getHeight() + "@30"), formats);
    }

    @Test
    public void overlappingPrivateSourcesPauseOnceAndResumeWhenTheLastGoes() throws Exception {
        startAssisting();
        SystemEventMonitor<?> monitor = (SystemEventMonitor<?>) MonitorManager.getInstance().monitors.get("SystemEventMonitor");

        // Password mode on, secure window on, then password mode off: a pause source is still
        // active throughout, so only one 18 is sent.
        monitor.secureWindowStub.notifyPwdMode(true);
        monitor.secureWindowStub.notifySecureWindow(true);
        monitor.secureWindowStub.notifyPwdMode(false);
        assertEquals(18, nextCmdToPeer());
        // No further frame arrives within 300 ms, so turning off one of two sources sent no
        // resume.
        assertNull(desk.takeReceived(300));
        monitor.secureWindowStub.notifySecureWindow(false);
        // The resume (17) is sent only when the last pause source goes off.
        assertEquals(17, nextCmdToPeer());
    }

    @Test
    public void screenRecordingEndsTheAssistanceWithTheDisconnectNotification() throws Exception {
        startAssisting();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification assisting = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is ongoing, opens AssistantConfirmActivity when tapped, and
        // posts on channel "1001".
        assertTrue((assisting.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AssistantConfirmActivity.class.getName(),
                shadowOf(assisting.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1001", assisting.getChannelId());

        Settings.System.putInt(app.getContentResolver(), "vivo_screen_record_switch_setting", 1);
        // Writing the setting does not notify observers by itself, so notifyChange is called to
        // fire the service's content observer, which ends the session.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("vivo_screen_record_switch_setting"), null);
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);

        // The end is reported with notification id 2005 on channel "1002", whose text is the
        // recording-busy string.
        Notification disconnect = shadowOf(notifications).getNotification(2005);
        assertEquals(app.getString(R.string.recording_is_busy),
                disconnect.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1002", disconnect.getChannelId());
    }

    @Test
    public void displayFiltersAndSystemEventsGoThroughTheCastPiecesTheRomSupports() throws Exception {
        startAssisting();
        floatingBar();

        // Off the ROM the cast service reports API 0: the legacy display and the old event path.
        assertTrue(service.dialogHelper.displayImpl instanceof LegacyDisplayImpl);
        // The version cache holds 1 for key "1and-1" and 0 for key "-1and29", as the version
        // checks left them.
        assertEquals(Integer.valueOf(1), VersionChecker.versionCache.get("1and-1"));
        assertEquals(Integer.valueOf(0), VersionChecker.versionCache.get("-1and29"));
        SystemEventMonitor<?> monitor = (SystemEventMonitor<?>) MonitorManager.getInstance().monitors.get("SystemEventMonitor");
        // The always-on observer is set up while the assistance runs.
        assertNotNull(monitor.alwaysOnObserver);

        session.finishAssistance(false);
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        // Finishing the assistance removes the SystemEventMonitor from the manager's map.
        assertNull(MonitorManager.getInstance().monitors.get("SystemEventMonitor"));
    }
}
