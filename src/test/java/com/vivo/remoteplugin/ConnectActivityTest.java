/*
 * A connect code is committed on the code screen, and the outcome depends on whether the user
 * grants screen capture. setUp starts a local SIP server, a desk server and a REST server, and
 * points the app at them through system properties. Each test commits code 123456, waits for the
 * capture request, and answers it with a grant or a cancel. It then checks which services start,
 * whether a session connects and how many ExitEvents were posted. tearDown finishes any leftover
 * session, stops the servers, clears the properties and the singleton's session, and unregisters
 * from EventBus.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.vivo.librtcsdk.webrtchelper.ScreenCapturerService;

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


import app.call.ConnectionState;
import app.call.Loopers;
import app.call.RemoteAssistantManager;
import app.call.SpaceInviteeSessionTest;
import app.call.api.ApiHolder;
import app.remote.network.SpaceApiClient;
import app.remote.plugin.module.connect.event.ExitEvent;
import deeplink.awake.MsgDeeplinkAwakeHandlerTest;
import rtc.core.RtcImpl;
import sipserver.LoopbackSipServer;
import standin.space.SpaceDeskServer;
import standin.space.SpaceRestServer;

/** The code screen's commit: the user grants the screen capture, then the code becomes a running session. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    SpaceRestServer rest;
    LoopbackSipServer sip;
    SpaceDeskServer desk;
    /**
     * Counts ExitEvents received while this object is registered on the default EventBus: a grant
     * expects 1, a refusal 0.
     */
    int exits;

    @Before
    public void setUp() throws Exception {
        // The SIP server is created first because its port is needed to build the address handed
        // to the REST server below.
        sip = new LoopbackSipServer("1001", "secret");
        desk = new SpaceDeskServer();
        desk.start();
        // The desk URL is set before the REST server starts and before any screen is built, so the
        // code that reads the property sees the local server.
        System.setProperty(SpaceApiClient.DESK_URL_SETTING, desk.url());
        // The REST server is given the loopback SIP address built from the server's port, so a
        // session resolved from the code dials this SIP server.
        rest = MsgDeeplinkAwakeHandlerTest.startRestServer(app, "127.0.0.1:" + sip.port);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a shared singleton, so a session left by a test is finished and awaited
        // here; otherwise the next test would start with it.
        if (RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() != null) {
            RemoteAssistantManager.INSTANCE.getSpaceInviteeSession().finishSession();
            Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession() == null);
        }
        rest.shutdown();
        sip.stop();
        desk.shutdown();
        // Both URL properties are cleared so no later test class picks up these local addresses.
        System.clearProperty(ApiHolder.API_URL_SETTING);
        System.clearProperty(SpaceApiClient.DESK_URL_SETTING);
        EventBus.getDefault().unregister(this);
        RemoteAssistantManager.INSTANCE.clearSession();
    }

    @Subscribe
    public void onExit(ExitEvent event) {
        exits++;
    }

    /** Commits code 123456 and waits for the screen-capture request it makes. */
    Intent commitCode(ConnectActivity[] screen) throws Exception {
        Intent intent = new Intent(app, ConnectActivity.class)
                .putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", "123456");
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        // The one-slot array acts as an out-parameter that hands the built activity back to the
        // caller along with the returned intent.
        screen[0] = activity;
        // The capture request is started asynchronously, so the loop runs until it is queued; peek
        // leaves it in the queue and the next line removes it.
        Loopers.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void grantedCaptureIsBoundBeforeTheHelpersCallAndSharesTheScreen() throws Exception {
        ConnectActivity[] screen = new ConnectActivity[1];
        Intent ask = commitCode(screen);
        Intent grant = new Intent();
        // The exact grant intent object is delivered as the result, so its identity can be
        // compared on the capturer later.
        shadowOf(screen[0]).receiveResult(ask, Activity.RESULT_OK, grant);
        // After a grant, the code screen finishes and exactly one ExitEvent has been posted.
        assertTrue(screen[0].isFinishing());
        assertEquals(1, exits);

        // The system runs the two started services: first the capturer, then the assistance.
        Intent capture = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so the test builds the capturer from the
        // intent the app started and creates it.
        ServiceController<ScreenCapturerService> capturer = Robolectric.buildService(ScreenCapturerService.class, capture).create();
        // Registers the capturer's binder for its component, so a later bindService to
        // ScreenCapturerService connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapturerService.class), capturer.get().onBind(capture));
        // Delivers a start command with flags 0 and start id 1; the service then runs in the
        // foreground with notification id 9988.
        capturer.startCommand(0, 1);
        assertEquals(9988, shadowOf(capturer.get()).getLastForegroundNotificationId());
        // The second started service must be the assistance service, so the order is capturer
        // first, then SpaceInviteeService.
        Intent assist = shadowOf(app).getNextStartedService();
        assertEquals(SpaceInviteeService.class.getName(), assist.getComponent().getClassName());
        SpaceInviteeService service = Robolectric.buildService(SpaceInviteeService.class, assist).create().get();
        // The SIP call is placed only after the desk server has seen a ping, so the offer reaches
        // a session that is already listening.
        Loopers.runUntil(() -> desk.pingCount() > 0);
        sip.call("2002", SpaceInviteeSessionTest.OFFER);
        // Waits until the peer 2002's call has taken the session to Connected.
        Loopers.runUntil(() -> RemoteAssistantManager.INSTANCE.getSpaceInviteeSession().getSessionState() == ConnectionState.Connected.INSTANCE);

        // The capturer holds the same grant intent instance delivered to the code screen, not a
        // copy of it.
        assertSame(grant, capturer.get().mediaProjectionPermissionData);
        // The RTC peer connection captures video through the capturer created by this service.
        assertSame(capturer.get().capturer, RtcImpl.INSTANCE.peerConnectionClient.videoCapturer);
        // The service is never destroyed here, so it is detached from the manager by hand before
        // tearDown finishes the session.
        RemoteAssistantManager.INSTANCE.unregister(service);
    }

    @Test
    public void refusedCaptureStartsNoSessionAndKeepsTheCodeScreens() throws Exception {
        ConnectActivity[] screen = new ConnectActivity[1];
        Intent ask = commitCode(screen);

        // A cancel arrives with null data, as the system delivers when the user refuses.
        shadowOf(screen[0]).receiveResult(ask, Activity.RESULT_CANCELED, null);

        // The screen still finishes, but no service is started, no session exists and no ExitEvent
        // is posted.
        assertTrue(screen[0].isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(RemoteAssistantManager.INSTANCE.getSpaceInviteeSession());
        assertEquals(0, exits);
    }
}
