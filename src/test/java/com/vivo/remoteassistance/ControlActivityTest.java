package com.vivo.remoteassistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.util.Constants;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.RegistResponse;
import com.vivo.nat.server.LoopbackNatServers;
import com.vivo.remoteassistance.fragment.ChatDialogFragment;
import com.vivo.remoteassistance.service.ControlKeepAliveService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ControlActivityTest {
    private LoopbackNatServers servers;
    private ServerSocket helpee;
    private final Socket main = new Socket();

    @After
    public void tearDown() throws Exception {
        NatClientBootstrap.finish();
        NatClientBootstrap.bTryP2P = true;
        main.close();
        if (helpee != null) {
            helpee.close();
        }
        servers.close();
    }

    /** The side asking for help, registered and waiting as the app's own NAT client would; returns its opcode. */
    private String waitingPeer(NatType natType, CompletableFuture<Socket> accepted) throws Exception {
        Socket sub = new Socket();
        sub.setReuseAddress(true);
        RegistResponse reg = OldAppTestSupport.natPeer(natType, null, main, sub);
        int port = sub.getLocalPort();
        sub.close();
        helpee = new ServerSocket();
        helpee.setReuseAddress(true);
        helpee.bind(new InetSocketAddress(port));
        new Thread(() -> {
            try {
                accepted.complete(helpee.accept());
            } catch (Exception e) {
                accepted.completeExceptionally(e);
            }
        }).start();
        String session = reg.getSessionId();
        return (new Random(Integer.parseInt(session)).nextInt(90) + 10) + session;
    }

    @Test
    public void connectsToThePeerAndControlsIt() throws Exception {
        servers = new LoopbackNatServers();
        CompletableFuture<Socket> accepted = new CompletableFuture<>();
        String opcode = waitingPeer(NatType.FULLCONENAT, accepted);
        ControlKeepAliveService keepAlive = OldAppTestSupport.bindable(ControlKeepAliveService.class);
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class,
                new Intent().putExtra("sessionId", opcode)).setup();
        ControlActivity activity = controller.get();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());

        View p2p = activity.findViewById(R.id.p2p_indicator);
        OldAppTestSupport.waitFor(() -> p2p.getVisibility() == View.VISIBLE);
        Socket peer = accepted.get(10, TimeUnit.SECONDS);

        activity.findViewById(R.id.pen).performClick();
        assertEquals(2, activity.vncCanvas.getInputMode());
        activity.findViewById(R.id.homeKey).performClick();
        assertEquals(KeyEvent.KEYCODE_HOME, ((KeyEvent) activity.vncCanvas.sentEvents.get(0)).getKeyCode());

        activity.findViewById(R.id.chat).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatDialogFragment chat = activity.chatFragment;
        ((EditText) chat.getView().findViewById(R.id.editMsg)).setText("hi");
        chat.getView().findViewById(R.id.sendMsg).performClick();
        BufferedReader reader = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("hi", reader.readLine());

        activity.findViewById(R.id.quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        peer.close();
    }

    @Test
    public void behindASymmetricNatTheSidesMeetAtTheRepeater() throws Exception {
        meetsAtTheRepeater(NatType.SYMMETRICNAT);
    }

    @Test
    public void withTheRepeaterSwitchOnTheHelperTriesNoP2P() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_repeater_enable", true).commit();
        meetsAtTheRepeater(NatType.FULLCONENAT);
    }

    /** The helper joins a peer waiting behind natType and the two meet at the repeater; a chat line crosses it. */
    private void meetsAtTheRepeater(NatType natType) throws Exception {
        servers = new LoopbackNatServers();
        String opcode = waitingPeer(natType, new CompletableFuture<>());
        OldAppTestSupport.bindable(ControlKeepAliveService.class);
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class,
                new Intent().putExtra("sessionId", opcode)).setup().get();
        OldAppTestSupport.waitFor(() -> activity.vncCanvas.scheme.getType() == SchemeType.SCHEME_REPEATER);

        Socket peer = VncCanvas.joinRepeater(Constants.REG_INFO.getRepeater(), opcode);
        peer.setSoTimeout(10000);
        activity.vncCanvas.sendChatMsg("hi");
        assertEquals("hi", new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8)).readLine());
        peer.close();
    }
}
