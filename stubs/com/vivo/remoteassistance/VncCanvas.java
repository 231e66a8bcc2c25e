/*
 * Stand-in for the VNC viewer canvas (a remote-screen renderer, not in the tree). It joins the peer's session through
 * the NAT client (no P2P attempt while engineer mode's repeater switch is on), or through the repeater it names, keeps
 * the scheme, input mode and the events it would send, and carries chat lines over the P2P or repeater socket (one
 * UTF-8 line each, as ServerManager's stand-in reads them). It draws no frames.
 */
package com.vivo.remoteassistance;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.callback.NatStateDispatcher;
import com.vivo.nat.client.callback.NatStateListener;
import com.vivo.remoteassistance.adapter.MessageAdapter;
import com.vivo.remoteassistance.executor.VNCExecutor;
import com.vivo.remoteassistance.fragment.ChatDialogFragment;
import com.vivo.remoteassistance.model.ChatMsg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

public class VncCanvas extends View {
    public Context context;
    public Scheme scheme = new Scheme();
    private short inputMode;
    private Socket socket;
    private Writer writer;
    private ChatDialogFragment chatFragment;
    private final MessageAdapter chatAdapter = new MessageAdapter();
    private final List<ChatMsg> messages = new ArrayList<>();
    /** Every pointer and key event handed to the remote screen, in order. */
    public final List<Object> sentEvents = new ArrayList<>();

    public VncCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        chatAdapter.setMessages(messages);
    }

    /** The connection's scheme: P2P (STUN) or the repeater. */
    public static class Scheme {
        private SchemeType type;

        public SchemeType getType() {
            return type;
        }
    }

    /** The opcode is two check digits and the peer's session id (RemoteHelpActivity.buildOpcode). */
    static String sessionOf(String opcode) {
        if (opcode == null || !opcode.matches("[0-9]{3,11}")) {
            return null;
        }
        String session = opcode.substring(2);
        int check = new Random(Integer.parseInt(session)).nextInt(90) + 10;
        return opcode.startsWith(String.valueOf(check)) ? session : null;
    }

    public void connect(ConnectionParams params, final Runnable onConnected, final Activity activity, String opcode) {
        final String session = sessionOf(opcode);
        final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        NatStateDispatcher.getInstance().setNatStateListener(new NatStateListener() {
            public void onNATBlock() {
                failed(activity);
            }

            public void onGetOpcode(String opcode) {
            }

            public void onGetOpcodeFailed(String opcode) {
                failed(activity);
            }

            public void onConSchemeStun(Socket peer, String repeater) {
                attach(peer);
                scheme.type = SchemeType.SCHEME_STUN;
                activity.runOnUiThread(onConnected);
            }

            public void onConSchemeRepeater(String repeater) {
                Socket peer = joinRepeater(repeater, opcode);
                if (peer == null) {
                    failed(activity);
                    return;
                }
                attach(peer);
                scheme.type = SchemeType.SCHEME_REPEATER;
                activity.runOnUiThread(onConnected);
            }

            public void onGetConSchemeFailed(int errorCode, String errorMessage) {
                failed(activity);
            }
        });
        if (session == null) {
            failed(activity);
            return;
        }
        VNCExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NatClientBootstrap.bTryP2P = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_repeater_enable", false);
                NatClientBootstrap.main(context, new String[]{String.valueOf(device), "viewer:" + device, session});
            }
        });
    }

    /** Joins the repeater at address (host:port) under the session id, as a VNC repeater is joined; null when it doesn't answer. */
    public static Socket joinRepeater(String address, String id) {
        try {
            URI at = URI.create("tcp://" + address);
            Socket socket = new Socket(at.getHost(), at.getPort());
            socket.getOutputStream().write(Arrays.copyOf(("ID:" + id).getBytes(StandardCharsets.US_ASCII), 250));
            return socket;
        } catch (Exception e) {
            return null;
        }
    }

    private void failed(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(activity, R.string.ra_connect_failed_try_again,
                        android.widget.Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }

    private void attach(final Socket peer) {
        socket = peer;
        writer = carryChat(peer, this::received, () -> { });
    }

    /**
     * Reads peer's chat lines (one UTF-8 line each) on the VNC executor, hands each to onLine and runs onEnd once the
     * peer is gone; returns the writer of this side's lines, or null (and reads nothing) when the socket can't write.
     */
    static Writer carryChat(final Socket peer, final Consumer<String> onLine, final Runnable onEnd) {
        final Writer out;
        try {
            out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        VNCExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(peer.getInputStream(),
                            StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        onLine.accept(line);
                    }
                } catch (Exception ignore) {
                }
                onEnd.run();
            }
        });
        return out;
    }

    /** Sends one chat line through out (null: nowhere) on the VNC executor. */
    static void sendLine(final Writer out, final String text) {
        if (out != null) {
            VNCExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.write(text.replace('\n', ' ') + "\n");
                        out.flush();
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    private void received(final String line) {
        post(new Runnable() {
            @Override
            public void run() {
                messages.add(new ChatMsg(ChatMsg.MSG_USER_RECV, System.currentTimeMillis(), line));
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    public void disconnect() {
        NatStateDispatcher.getInstance().setNatStateListener(null);
        NatClientBootstrap.finish();
        close();
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignore) {
        }
        socket = null;
        writer = null;
    }

    public void setInputMode(short mode) {
        inputMode = mode;
    }

    public short getInputMode() {
        return inputMode;
    }

    public float getLeftAbs() {
        int[] at = new int[2];
        getLocationOnScreen(at);
        return at[0];
    }

    public float getTopAbs() {
        int[] at = new int[2];
        getLocationOnScreen(at);
        return at[1];
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Canvas coordinates of a screen event. */
    public MotionEvent convertEvent(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(-getLeftAbs(), -getTopAbs());
        return copy;
    }

    public void sendPointerEvent(MotionEvent event, boolean down) {
        sentEvents.add(MotionEvent.obtain(event));
    }

    public void sendKeyEvent(KeyEvent event, boolean down) {
        sentEvents.add(event);
    }

    public void sendChatMsg(final String text) {
        messages.add(new ChatMsg(ChatMsg.MSG_USER_SEND, System.currentTimeMillis(), text));
        chatAdapter.notifyDataSetChanged();
        if (chatFragment != null && chatFragment.getView() != null) {
            chatFragment.scrollToBottom();
        }
        sendLine(writer, text);
    }

    public void setChatFragment(ChatDialogFragment fragment) {
        chatFragment = fragment;
        fragment.setChatListAdapter(chatAdapter);
    }
}
