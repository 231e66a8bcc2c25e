/*
 * Tests the chat screen against a real ServerManager whose binder is handed to bindService through
 * OldAppTestSupport.bindable. The first test sends a typed line, finds it in the service's message
 * list and the screen's list, then closes the screen with the DISCONNECT broadcast. The second
 * test feeds a line through a loopback socket pair set as ServerManager's static socket in STUN
 * mode, and expects the service to open ChatActivity. The static mode and socket are cleared in
 * finally so that later tests start without them.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.OldAppTestSupport;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.connectivity.ConnectionMode;
import com.vivo.remoteassistance.model.ChatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatActivityTest {
    @Test
    public void sendsListsAndClosesOnDisconnect() {
        // The binder is registered before the activity is built, so any bind made during setup
        // receives this same instance, whose messages the test then reads.
        ServerManager server = OldAppTestSupport.bindable(ServerManager.class);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editMsg)).setText("where is the setting?");
        activity.findViewById(R.id.sendMsg).performClick();
        // The send click records the message in the service, typed as a user-sent message, and the
        // screen's adapter shows that same single entry.
        ChatMsg sent = server.getChatMessages().get(0);
        assertEquals(ChatMsg.MSG_USER_SEND, sent.type);
        assertEquals("where is the setting?", sent.content);
        assertEquals(1, ((ListView) activity.findViewById(R.id.chatList)).getAdapter().getCount());

        // setPackage limits the broadcast to this app; idling the looper delivers it to the
        // screen's receiver.
        activity.sendBroadcast(new Intent("com.vivo.remoteassistance.DISCONNECT").setPackage(activity.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void receivedLineOpensTheChat() throws Exception {
        // Port 0 picks a free loopback port, with a backlog of 1. The helper connects at once, and
        // accept() below returns this side's end of that connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket helper = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
            ServerManager.mode = ConnectionMode.STUN;
            ServerManager.socket = listener.accept();
            ServerManager server = OldAppTestSupport.bindable(ServerManager.class);
            server.startServer();
            // The trailing newline ends the line, so the service can read it as one message.
            helper.getOutputStream().write("hello\n".getBytes(StandardCharsets.UTF_8));
            Intent[] opened = new Intent[1];
            OldAppTestSupport.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(ChatActivity.class.getName(), opened[0].getComponent().getClassName());
            // The start must carry FLAG_ACTIVITY_NEW_TASK, because the service starts an activity
            // from outside any activity.
            assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The screen is built from the received Intent, so its list must show the one received
            // line.
            ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, opened[0]).setup().get();
            assertEquals(1, ((ListView) activity.findViewById(R.id.chatList)).getAdapter().getCount());
            server.stopServer();
        } finally {
            ServerManager.mode = null;
            ServerManager.socket = null;
        }
    }
}
