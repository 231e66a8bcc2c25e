/*
 * Runs the asking side of remote help against loopback NAT servers, on Wi-Fi with the phone-state
 * permission granted. opcodeShown() binds a real ServerManager, builds the screen and waits for an
 * opcode. Each test then plays the other side by hand: by dialling this side's listening port, by
 * joining the repeater under the opcode, or by registering a full NAT peer with
 * OldAppTestSupport.natPeer. Lines sent by that side are checked in the service's message list.
 * tearDown closes the sockets and servers, destroys the screen, stops the NAT client and resets
 * NatClientBootstrap.bTryP2P to true.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.vivo.base.event.PingNatServerFailedEvent;
import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.util.Constants;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.server.LoopbackNatServers;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.OldAppTestSupport;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.VncCanvas;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import com.vivo.remoteassistance.connectivity.ConnectionMode;

import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RemoteHelpActivityTest {
    private LoopbackNatServers servers;
    private ActivityController<RemoteHelpActivity> controller;
    private Socket helper;
    /**
     * Unconnected until natPeer connects it; tearDown closes it in every test, whether it was used
     * or not.
     */
    private final Socket main = new Socket();

    @Before
    public void setUp() throws Exception {
        servers = new LoopbackNatServers();
        OldAppTestSupport.network(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        if (helper != null) {
            helper.close();
        }
        // The controller is set in every test, and the screen is taken down in lifecycle order
        // before the NAT client is finished.
        controller.pause().stop().destroy();
        NatClientBootstrap.finish();
        // bTryP2P is static, so it is set back to true and the next test starts with that value
        // whatever this test did to it.
        NatClientBootstrap.bTryP2P = true;
        main.close();
        servers.close();
    }

    /**
     * Static holder for the service bound in opcodeShown(), which tests and their wait lambdas
     * read after it returns.
     */
    private static class ServerManagerHolder {
        static ServerManager server;
    }

    private RemoteHelpActivity opcodeShown() throws Exception {
        ServerManagerHolder.server = OldAppTestSupport.bindable(ServerManager.class);
        controller = Robolectric.buildActivity(RemoteHelpActivity.class).setup();
        final RemoteHelpActivity activity = controller.get();
        final TextView opcode = activity.findViewById(R.id.opcode);
        // waitFor idles the main looper, letting the dispatcher's reply reach the opcode view.
        OldAppTestSupport.waitFor(() -> opcode.length() > 0);
        return activity;
    }

    @Test
    public void opcodeFromTheDispatcherThenTheHelperConnects() throws Exception {
        RemoteHelpActivity activity = opcodeShown();
        String opcode = ((TextView) activity.findViewById(R.id.opcode)).getText().toString();
        // The opcode is a two-digit prefix followed by the session id. new
        // Random(session).nextInt(90) gives 0 to 89, and adding 10 makes it 10 to 99, so the
        // prefix always has two digits and substring(2) recovers the session.
        String session = opcode.substring(2);
        assertEquals(opcode, (new Random(Integer.parseInt(session)).nextInt(90) + 10) + session);
        // The dispatcher must already have registered that session with the NAT server.
        assertTrue(servers.client(session) != null);

        activity.findViewById(R.id.send_opcode_sms).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The SMS button starts a chooser whose wrapped Intent carries text containing the opcode.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(opcode));

        // the helper dials the port this side listens on after SUCCESS_WAIT
        int port = com.vivo.nat.client.tcp.TcpSocketFactory.getSubServer(
                Constants.REG_INFO.getNatServer()).getLocalPort();
        // Up to 101 attempts, 50 ms apart (about 5 s), while this side's listener comes up; the
        // 101st failure rethrows the ConnectException.
        for (int i = 0; helper == null; i++) {
            try {
                helper = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
        View helping = activity.findViewById(R.id.remote_helping_container);
        OldAppTestSupport.waitFor(() -> helping.getVisibility() == View.VISIBLE);
        // While connected, the screen shows the same opcode in the helping container.
        assertEquals(opcode, ((TextView) activity.findViewById(R.id.opcode_connecting)).getText().toString());

        OutputStreamWriter out = new OutputStreamWriter(helper.getOutputStream(), StandardCharsets.UTF_8);
        out.write("hello\n");
        out.flush();
        ServerManager server = ServerManagerHolder.server;
        // The local copy lets the wait lambda read the service.
        OldAppTestSupport.waitFor(() -> !server.getChatMessages().isEmpty());
        assertEquals("hello", server.getChatMessages().get(0).content);

        // the helper's side drops: a passive disconnect is retried through the repeater
        helper.close();
        OldAppTestSupport.waitFor(() -> activity.getString(R.string.ra_reconnection).equals(ShadowToast.getTextOfLatestToast()));
        // Advances the looper clock by 3 s so that the delayed reconnection work runs and the
        // success toast can follow.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        OldAppTestSupport.waitFor(() -> activity.getString(R.string.ra_reconnection_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the retry, the service is in REPEATER mode.
        assertEquals(ConnectionMode.REPEATER, ServerManager.mode);

        // the helper joins the served repeater under the opcode, and its line reaches this side through it
        helper = VncCanvas.joinRepeater(Constants.REG_INFO.getRepeater(), opcode);
        out = new OutputStreamWriter(helper.getOutputStream(), StandardCharsets.UTF_8);
        out.write("again\n");
        out.flush();
        // The second line arrives at index 1, after the first "hello".
        OldAppTestSupport.waitFor(() -> server.getChatMessages().size() == 2);
        assertEquals("again", server.getChatMessages().get(1).content);
    }

    @Test
    public void refusedPhoneStatePermissionClosesTheScreenWithoutACrash() {
        // The permission is denied, then the denial is delivered directly with request code 1000.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(RemoteHelpActivity.class).setup();
        controller.get().onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(controller.get().isFinishing());
        // tearDown destroys the screen, which never registered its state receiver
    }

    @Test
    public void failedPingInvalidatesTheOpcode() throws Exception {
        RemoteHelpActivity activity = opcodeShown();
        // Posts on the default EventBus; idling the looper runs the screen's main-thread
        // subscriber.
        EventBus.getDefault().post(new PingNatServerFailedEvent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.get_opcode_failed_container).getVisibility());
        assertEquals(activity.getString(R.string.ra_opcode_invalidate_try_again),
                ((TextView) activity.findViewById(R.id.get_opcode_failed)).getText().toString());
    }

    @Test
    public void withTheRepeaterSwitchOnTheAskerTriesNoP2P() throws Exception {
        // commit() writes synchronously, so the switch is on before the screen reads it at
        // startup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_repeater_enable", true).commit();
        RemoteHelpActivity activity = opcodeShown();
        String opcode = ((TextView) activity.findViewById(R.id.opcode)).getText().toString();

        // a helper with an open NAT names this side's session: P2P would be tried unless this side skipped it
        OldAppTestSupport.natPeer(NatType.FULLCONENAT, opcode.substring(2), main, new Socket());
        // ServerManager.connected is static and is polled until this side reports the connection.
        OldAppTestSupport.waitFor(() -> ServerManager.connected);
        assertEquals(ConnectionMode.REPEATER, ServerManager.mode);

        // Even with an open peer, the link goes through the repeater, and a line sent that way
        // must reach the service.
        helper = VncCanvas.joinRepeater(Constants.REG_INFO.getRepeater(), opcode);
        OutputStreamWriter out = new OutputStreamWriter(helper.getOutputStream(), StandardCharsets.UTF_8);
        out.write("hello\n");
        out.flush();
        OldAppTestSupport.waitFor(() -> !ServerManagerHolder.server.getChatMessages().isEmpty());
    }
}
