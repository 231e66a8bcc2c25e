/*
 * Stand-in for the VNC screen server service (screen capture and input injection, not in the tree). It keeps the
 * server's state, reports connection states through the app's broadcasts, and carries chat lines over the P2P socket or
 * the repeater it joins under the offered opcode (one UTF-8 line each, as VncCanvas's stand-in writes them). It serves
 * no frames.
 */
package com.vivo.remoteassistance;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.remoteassistance.activity.ChatActivity;
import com.vivo.remoteassistance.connectivity.ConnectionMode;
import com.vivo.remoteassistance.model.ChatMsg;

import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ServerManager extends Service {
    public static final String BROADCAST_CONNECT = "com.vivo.remoteassistance.CONNECT";
    public static final String BROADCAST_DISCONNECT = "com.vivo.remoteassistance.DISCONNECT";
    public static final String ACTIVITY_UPDATE = "com.vivo.RemoteAssistance.ACTIVITY_UPDATE";

    /** The opcode being offered. */
    public static volatile String stunServer;
    public static volatile ConnectionMode mode;
    public static volatile Socket socket;
    public static volatile String repeaterHost;
    public static volatile boolean connected;
    private static volatile boolean running;

    private final IBinder binder = new LocalBinder();
    private final List<ChatMsg> chatMessages = Collections.synchronizedList(new ArrayList<ChatMsg>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private Writer writer;
    private ServerState state = ServerState.STATE_STOPPED;

    public enum ServerState {
        STATE_STOPPED,
        STATE_RUNNING,
        STATE_RECONNECTING
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    public class LocalBinder extends Binder {
        public ServerManager getService() {
            return ServerManager.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void isServerRunning(ResultCallback callback) {
        callback.onResult(running);
    }

    public void startServer() {
        running = true;
        state = ServerState.STATE_RUNNING;
        if (mode != ConnectionMode.STUN) {
            socket = VncCanvas.joinRepeater(repeaterHost, stunServer);
        }
        final Socket peer = socket;
        if (peer == null) {
            running = false;
            sendBroadcast(new Intent("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED").setPackage(getPackageName()));
            return;
        }
        connected = true;
        sendBroadcast(new Intent(BROADCAST_CONNECT).setPackage(getPackageName()));
        writer = VncCanvas.carryChat(peer, new Consumer<String>() {
            @Override
            public void accept(String line) {
                chatMessages.add(new ChatMsg(ChatMsg.MSG_USER_RECV, System.currentTimeMillis(), line));
                sendBroadcast(new Intent(ACTIVITY_UPDATE).setPackage(getPackageName()));
                startActivity(new Intent(ServerManager.this, ChatActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (running && peer == socket) {
                    lost(0);
                }
            }
        });
    }

    private void lost(final int active) {
        running = false;
        connected = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(BROADCAST_DISCONNECT).putExtra("active", active).setPackage(getPackageName()));
            }
        });
    }

    public void stopServer() {
        running = false;
        connected = false;
        state = ServerState.STATE_STOPPED;
        writer = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignore) {
        }
    }

    public void notifyConnectionState(ServerState newState) {
        state = newState;
        sendBroadcast(new Intent(ACTIVITY_UPDATE).setPackage(getPackageName()));
    }

    public ServerState getState() {
        return state;
    }

    public void sendChatMessage(final String text) {
        chatMessages.add(new ChatMsg(ChatMsg.MSG_USER_SEND, System.currentTimeMillis(), text));
        VncCanvas.sendLine(writer, text);
    }

    public List<ChatMsg> getChatMessages() {
        return chatMessages;
    }
}
