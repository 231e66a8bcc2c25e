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
import com.vivo.remoteassistance.model.ChatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatActivityTest {
    @Test
    public void sendsListsAndClosesOnDisconnect() {
        ServerManager server = OldAppTestSupport.bindable(ServerManager.class);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editMsg)).setText("where is the setting?");
        activity.findViewById(R.id.sendMsg).performClick();
        ChatMsg sent = server.getChatMessages().get(0);
        assertEquals(ChatMsg.MSG_USER_SEND, sent.type);
        assertEquals("where is the setting?", sent.content);
        assertEquals(1, ((ListView) activity.findViewById(R.id.chatList)).getAdapter().getCount());

        activity.sendBroadcast(new Intent("com.vivo.remoteassistance.DISCONNECT").setPackage(activity.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
