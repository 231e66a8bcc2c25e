/*
 * Runs the help-seeker's side of a remote-assistance session. It gets a connection code through
 * the NAT client, shows the code for sharing, starts the ServerManager server once a connection
 * scheme arrives, and handles connect, disconnect and failure broadcasts with limited retries. The
 * screen is a state machine: currentState holds one ConnectionState. Each state's constructor sets
 * view visibility, and its begin, setOpcode and setConnected methods replace currentState with the
 * next state. NAT callbacks feed setOpcode and fill static ServerManager fields before
 * startServer; broadcasts registered in setupConnection feed setConnected and the retry path.
 * Views must be bound before any state is built, and the binding that InitState starts must
 * connect before startServer dereferences serverManager.
 */
package com.vivo.remoteassistance.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.base.event.PingNatServerFailedEvent;
import com.vivo.base.util.LogUtils;
import app.util2.ReflectionUtils;
import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.callback.NatStateDispatcher;
import com.vivo.nat.client.callback.NatStateListener;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.connectivity.ConnectionMode;
import com.vivo.remoteassistance.connectivity.RemoteConnectService;
import com.vivo.remoteassistance.utils.DialogFragmentUtil;
import com.vivo.remoteassistance.utils.NetState;
import com.vivo.remoteassistance.widget.VFloatTips;
import com.vivo.remoteassistance.util.ResourceUtils;
import com.vivo.remoteassistance.executor.VNCExecutor;
import com.vivo.remoteassistance.widget.VDialog;
import com.vivo.remoteassistance.widget.VNRDialog;
import com.vivo.remoteassistance.widget.VTipsDialog;
import com.vivo.remoteassistance.widget.VToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteHelpActivity extends FragmentActivity implements View.OnClickListener, NatStateListener {

    /**
     * The state constructors show or hide these containers as whole blocks, and each state sets
     * its own mix of VISIBLE and GONE.
     */
    View gettingOpcodeContainer;
    View showOpcodeContainer;
    View getOpcodeFailedContainer;
    View remoteHelpingContainer;
    View remoteHelpOverContainer;
    View connectOverContainer;
    View sendOpcodeBtnContainer;
    View disconnectBtnContainer;
    View wifiOffContainer;

    View backButton;
    View sendOpcodeSmsButton;
    /**
     * Shown only by ConnectedState, and only when ServerManager.mode is STUN.
     */
    View p2pIndicator;

    /**
     * Toggled by OpcodeValidState from the Wi-Fi check made when the code is shown.
     */
    View noWifiCallTips;

    TextView opcodeText;
    TextView step1Text;
    TextView step2Text;
    TextView helpText;
    TextView reconnectText;
    TextView exitText;
    TextView disconnectText;
    TextView opcodeConnectingText;

    /**
     * Static, so it is shared across instances. Each onResume acquires a new lock and each onPause
     * releases it and sets the field back to null.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Holds the prefixed code from buildOpcode, set in GettingOpcodeState.setOpcode.
     * OpcodeValidState and ConnectedState display it, and the share text includes it.
     */
    private String opcode;
    private ConnectionMode connectionScheme = null;
    /**
     * peerSocket, peerAddress and sentOpcode keep the last scheme's data so retryConnection can
     * copy it back into the static ServerManager fields before restarting.
     */
    private Socket peerSocket = null;
    private String peerAddress = null;
    private String sentOpcode = null;
    private ServerManager serverManager = null;
    /**
     * Set by bindServer's OR and by onServiceConnected, and never cleared here, so it stays true
     * once a bind succeeds. onDestroy unbinds only when it is true.
     */
    private boolean serverBound = false;
    /**
     * The one live state object. Every transition assigns a new instance, and the constructor of
     * that instance updates the views.
     */
    private ConnectionState currentState;
    /**
     * Timer thread that runs the code-expiry check. onDestroy cancels it, after which it cannot
     * schedule again.
     */
    Timer timer = new Timer();
    /**
     * Supplies serverManager once the bound ServerManager service connects. startServer relies on
     * that value being non-null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            serverManager = ((ServerManager.LocalBinder) ibinder).getService();
            serverBound = true;
            LogUtils.log("VNCRemoteHelpActivity", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentname) {
            // Only serverManager is cleared and serverBound stays as it was, so stopServer needs
            // to check both.
            serverManager = null;
        }
    };

    /**
     * Counts automatic reconnect attempts. It is reset to 0 on a CONNECT broadcast and on the
     * reconnect button. Retries are allowed while it is below maxRetries, so at most 7 run in a
     * row.
     */
    private int retryCount = 0;
    private final int maxRetries = 7;
    // Message 1000 fires when a reconnection attempt has not succeeded in time
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Acts only if the session is still in ConnectedState. retryConnection posts message
            // 1000 with a 30000 ms delay; a CONNECT or create-failed broadcast and stopServer
            // remove it.
            if (msg.what == 1000 && currentState instanceof ConnectedState) {
                VToast.makeText(getBaseContext(), ResourceUtils.getString (R.string.ra_connection_broken), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_disconnect)).show ();
                RemoteHelpActivity.this.finish();
            }
        }
    };

    /**
     * The pending expiry check. OpcodeValidState schedules it; setConnected, onDestroy and the
     * check itself cancel it and set it to null.
     */
    RemoteHelpActivity.ConnectionCheckTask opcodeExpiryTask = null;
    /**
     * Periodic check made while a code is shown: once the server stops running, the code is
     * treated as expired.
     */
    private class ConnectionCheckTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread only hands the work to VNCExecutor. The running query and the state
            // change happen in the ResultCallback, and nothing happens if serverManager is still
            // null.
            VNCExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(serverManager!=null) {
                        serverManager.isServerRunning(new ServerManager.ResultCallback() {
                            @Override
                            public void onResult(Boolean running) {
                                LogUtils.log("VNCRemoteHelpActivity", "CheckConnection:" + running);
                                // While the code is shown and the server still runs, the method
                                // returns and the task stays scheduled. If the server has stopped,
                                // the NAT client finishes, the failed state shows the expired-code
                                // message, and the task is cancelled below. In any other state the
                                // task is simply cancelled.
                                if ((currentState instanceof OpcodeValidState)) {
                                    if (running.booleanValue()){
                                        return;
                                    }
                                    NatClientBootstrap.finish();
                                    currentState = new OpcodeFailedState(ResourceUtils.getString(R.string.ra_opcode_invalidate_try_again));
                                    if (opcodeExpiryTask == null){
                                        return;
                                    }
                                }else {
                                    if (opcodeExpiryTask == null){
                                        return;
                                    }
                                }
                                opcodeExpiryTask.cancel();
                                opcodeExpiryTask = null;

                            }
                        });

                    }

                }
            });
        }

    }
    /**
     * Every state implements all three calls, and a call with no meaning for a state is an empty
     * method. begin returns "" when it starts something and null when it ignores the call, and no
     * caller here reads the value.
     */
    interface ConnectionState {
        String begin();
        void setOpcode(String opcode);
        void setConnected(boolean connected);
    }

    /**
     * Sends the text through the system chooser as plain text with an empty subject.
     * FLAG_ACTIVITY_NEW_TASK is set on the send intent.
     */
    private void shareOpcode(String opcode) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, opcode);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, ResourceUtils.getString (R.string.ra_send_opcode_title)));
    }

    // Prefixes the raw opcode with a two-digit value seeded by the opcode itself
    private String buildOpcode(String origin) {
        // Seeding Random with the parsed code makes the prefix the same for the same input.
        // nextInt(90)+10 always gives 10 to 99, so the result is the input with two digits in
        // front. An empty, non-numeric or out-of-range input makes Integer.parseInt throw.
        Random random = new Random(Integer.parseInt(origin));
        int nextInt = random.nextInt(90) + 10;
        return String.valueOf(nextInt)+origin;
    }

    /**
     * Debug path for onConSchemeRepeater. It makes a direct socket to another device on port 10014
     * and passes it to onConSchemeStun as if it were a STUN socket. It blocks the calling thread
     * while connecting or accepting.
     */
    private void connectMockP2p(String repeaterHost) throws IOException, InterruptedException{
        boolean isDebugServer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_p2p_debug_server", false);

        if(!isDebugServer) {
            String debugPeerHost = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_edit_p2p_server", "");
            Socket socket = null;
            // Client side. It tries up to 5 times against the host from the pref_edit_p2p_server
            // preference, sleeping 1000 ms after each failure, so it waits at most about 5
            // seconds. If every try fails, socket stays null and nothing is handed on.
            for(int i=0;i<5;i++){
                try{
                    LogUtils.log("VNCRemoteHelpActivity", "mockP2P client try connect to server."+i);
                    socket = new Socket(debugPeerHost, 10014);
                    break;
                } catch (Exception e){
                    Thread.sleep(1000);
                }
            }

            if(null!=socket) {
                onConSchemeStun(socket, repeaterHost);
            }
        } else {
            // Server side. It accepts exactly one incoming peer on port 10014, hands it on, then
            // closes the listening socket. accept blocks until a peer connects.
            ServerSocket server = new ServerSocket(10014);
            server.setReuseAddress(true);
            Socket client = server.accept();
            onConSchemeStun(client, repeaterHost);
            server.close();
        }
    }

    /**
     * Waiting for the NAT client to deliver a code. It shows the progress container and arms a
     * watchdog.
     */
    class GettingOpcodeState implements RemoteHelpActivity.ConnectionState {

        public GettingOpcodeState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateGettingOpcode");

            gettingOpcodeContainer.setVisibility(View.VISIBLE);
            showOpcodeContainer.setVisibility(View.GONE);
            getOpcodeFailedContainer.setVisibility(View.GONE);
            step1Text.setSelected(true);
            step2Text.setSelected(false);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.GONE);
            // Watchdog: after 180000 ms (three minutes) on the executor, it switches to
            // OpcodeFailedState on the UI thread. It does so only if the screen is still in a
            // GettingOpcodeState, whichever instance that is.
            VNCExecutor.getInstance().submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(180000);
                    }
                    catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentState instanceof GettingOpcodeState) {
                                LogUtils.log("VNC", "GetOpcode timeout.");
                                currentState = new OpcodeFailedState();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public String begin() {
            return null;
        }

        @Override
        public void setOpcode(String opcode) {
            RemoteHelpActivity.this.opcode = opcode;
            if (!TextUtils.isEmpty(RemoteHelpActivity.this.opcode)) {
                currentState = new OpcodeValidState();
            }
            else {
                currentState = new OpcodeFailedState();
            }
        }

        @Override
        public void setConnected(boolean connected) {
        }

    }

    /**
     * Shows the failure container, which is clickable to retry, and stops the server through
     * stopServer. The no-argument form uses the generic retry text; the other form shows the given
     * message unless it is empty.
     */
    class OpcodeFailedState implements RemoteHelpActivity.ConnectionState {
        public OpcodeFailedState() {
            this(ResourceUtils.getString(R.string.ra_get_opcode_failed_try_again));
        }

        public OpcodeFailedState(String message) {
            LogUtils.log("VNCRemoteHelpActivity", "StateGettingOpcodeFailed");

            gettingOpcodeContainer.setVisibility(View.GONE);
            showOpcodeContainer.setVisibility(View.GONE);
            getOpcodeFailedContainer.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(message)) {
                TextView vtv = (TextView) getOpcodeFailedContainer.findViewById(R.id.get_opcode_failed);
                vtv.setText(message);
            }
            step1Text.setSelected(true);
            step2Text.setSelected(false);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.GONE);
            stopServer();
        }

        @Override
        public String begin() {
            RemoteConnectService.start(RemoteHelpActivity.this);
            currentState = new GettingOpcodeState();
            return "";
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
        }
    }

    /**
     * Shows the code with the share button and schedules the expiry check.
     */
    class OpcodeValidState implements RemoteHelpActivity.ConnectionState {
        public OpcodeValidState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateOpcodeValid");

            gettingOpcodeContainer.setVisibility(View.GONE);
            showOpcodeContainer.setVisibility(View.VISIBLE);
            getOpcodeFailedContainer.setVisibility(View.GONE);
            opcodeText.setText(opcode);
            step1Text.setSelected(true);
            step2Text.setSelected(false);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.VISIBLE);
            if (NetState.getInstance(MainApplication.getInstance()).checkWiFiState()) {
                noWifiCallTips.setVisibility(View.GONE);
            }
            else {
                noWifiCallTips.setVisibility(View.VISIBLE);
            }
            // Any earlier task is cancelled first, so only one expiry check is ever scheduled on
            // the timer.
            if (opcodeExpiryTask != null) {
                opcodeExpiryTask.cancel();
                opcodeExpiryTask = null;
            }
            opcodeExpiryTask = new ConnectionCheckTask();
            // 10*60*1000 = 600000 ms. The first check runs ten minutes after the code is shown and
            // the next ones every ten minutes after that.
            timer.schedule(opcodeExpiryTask, 10*60*1000, 10*60*1000);
        }

        @Override
        public String begin() {
            return null;
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
            RemoteHelpActivity activity = RemoteHelpActivity.this;
            RemoteHelpActivity.ConnectionState state;
            if (connected) {
                state = new ConnectedState();
            }
            else {
                state = new DisconnectedState();
            }
            activity.currentState = state;

            if (opcodeExpiryTask != null) {
                opcodeExpiryTask.cancel();
                opcodeExpiryTask = null;
            }
        }
    }

    /**
     * Active session: step 2 is highlighted, the code shown and the disconnect button visible.
     * Every call on this state is empty, so leaving it depends on the receiver, onClick, onKeyUp
     * or the timeout handler.
     */
    class ConnectedState implements RemoteHelpActivity.ConnectionState {

        public ConnectedState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateConnected");

            step1Text.setSelected(false);
            step2Text.setSelected(true);
            gettingOpcodeContainer.setVisibility(View.GONE);
            showOpcodeContainer.setVisibility(View.GONE);
            getOpcodeFailedContainer.setVisibility(View.GONE);
            remoteHelpingContainer.setVisibility(View.VISIBLE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.VISIBLE);
            opcodeConnectingText.setText(opcode);
            if(ServerManager.mode == ConnectionMode.STUN) {
                p2pIndicator.setVisibility(View.VISIBLE);
            }else{
                p2pIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public String begin() {
            return null;
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
        }

    }

    /**
     * Session over: shows the end-of-help containers with reconnect and exit actions. It does not
     * stop the server itself; the disconnect click stops it before switching here.
     */
    class DisconnectedState implements RemoteHelpActivity.ConnectionState {

        public DisconnectedState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateDisconnected");

            step1Text.setSelected(true);
            step2Text.setSelected(false);
            gettingOpcodeContainer.setVisibility(View.GONE);
            showOpcodeContainer.setVisibility(View.GONE);
            getOpcodeFailedContainer.setVisibility(View.GONE);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.VISIBLE);
            connectOverContainer.setVisibility(View.VISIBLE);
            disconnectBtnContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
        }

        @Override
        public String begin() {
            return null;
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
        }

    }

    /**
     * No Wi-Fi and no cellular network. The wifi-off container is shown, and onClick moves on from
     * it only when Wi-Fi is enabled. begin does nothing.
     */
    class WifiOffState implements RemoteHelpActivity.ConnectionState {

        public WifiOffState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateWifiOff");

            step1Text.setSelected(true);
            step2Text.setSelected(false);
            showOpcodeContainer.setVisibility(View.GONE);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.GONE);
            wifiOffContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public String begin() {
            return "";
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
        }

    }

    /**
     * Starting state. Its constructor binds the ServerManager service, so every fresh start
     * (setup, reconnect, cellular confirmation, Wi-Fi returning) triggers a bind. Repeated binds
     * only OR into serverBound.
     */
    class InitState implements RemoteHelpActivity.ConnectionState {

        public InitState() {
            LogUtils.log("VNCRemoteHelpActivity", "StateInit");
            bindServer();
            step1Text.setSelected(true);
            step2Text.setSelected(false);
            remoteHelpingContainer.setVisibility(View.GONE);
            remoteHelpOverContainer.setVisibility(View.GONE);
            connectOverContainer.setVisibility(View.GONE);
            disconnectBtnContainer.setVisibility(View.GONE);
            sendOpcodeBtnContainer.setVisibility(View.GONE);
        }

        @Override
        public String begin() {
            currentState = new GettingOpcodeState();
            RemoteConnectService.start(RemoteHelpActivity.this);
            return "";
        }

        @Override
        public void setOpcode(String opcode) {
        }

        @Override
        public void setConnected(boolean connected) {
        }
    }

    /**
     * Maps connection broadcasts onto the state machine and the retry counter. Actions other than
     * the four registered ones return without effect.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.remoteassistance.DISCONNECT")) {
                LogUtils.log("VNC", "stateBroadcastReceiver onReceive BROADCAST_DISCONNECT, mCurrentState:"+currentState.getClass().getName());
                // A disconnect matters only during a live session; in any other state it is
                // ignored.
                if (!(currentState instanceof ConnectedState)) {
                    return;
                }
                // A passive disconnect is retried until the retry limit is reached
                if ((intent.getIntExtra("active", 0) != 1) && (retryCount < maxRetries)) {
                    VToast.makeText(getBaseContext (), ResourceUtils.getString (R.string.ra_reconnection), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_tips)).show();
                    retryConnection();
                    return;
                }
                LogUtils.log("VNC", "RemoteHelpActivity->Toast:连接已断开");
                VToast.makeText (getBaseContext (), ResourceUtils.getString (R.string.ra_connection_broken), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_disconnect)).show ();
                finish();
            }
            else {
                if (intent.getAction().equals("com.vivo.remoteassistance.CONNECT")) {
                    LogUtils.log("VNC", "stateBroadcastReceiver onReceive BROADCAST_CONNECT");
                    currentState.setConnected(true);
                    // retryCount above zero means this connect ends a retry, so the
                    // reconnect-success toast is shown instead of the first-connection tips. The
                    // counter and the pending timeout are then cleared.
                    if(retryCount<=0) {
                        VFloatTips.popTips(getBaseContext(), ResourceUtils.getString(R.string.ra_connected_waiting_control));
                        VToast.makeText(getBaseContext (), ResourceUtils.getString (R.string.ra_connected_waiting_control), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_ok)).show();
                    } else {
                        VToast.makeText(getBaseContext (), ResourceUtils.getString (R.string.ra_reconnection_success), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_ok)).show();
                    }
                    retryCount = 0;
                    timeoutHandler.removeMessages(1000);
                    return;
                } else {
                    // Brings this activity to the front, then shows the no-response dialog 500 ms
                    // later on the main looper. The first dialog action does nothing and the
                    // second finishes. Any exception from starting the activity is swallowed.
                    if (intent.getAction().equals("com.vivo.remoteassistance.CLIENT_NO_RESPONSE")) {
                        LogUtils.log("VNC", "stateBroadcastReceiver onReceive BROADCAST_CLIENT_NO_RESPONSE");
                        try {
                            startActivity(new Intent(getBaseContext (), RemoteHelpActivity.class));
                            timeoutHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VNRDialog.show(RemoteHelpActivity.this, new Runnable() {
                                        @Override
                                        public void run() {
                                        }

                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            RemoteHelpActivity.this.finish();
                                        }

                                    });
                                }
                            }, 500);

                        } catch (Exception e){
                        }
                        return;
                    } else {
                        if (intent.getAction().equals("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED")) {
                            LogUtils.log("VNC", "stateBroadcastReceiver onReceive BROADCAST_CREATE_CONNECTION_FAILED");
                            // The pending timeout is removed before deciding, so a retry re-arms a
                            // fresh 30 s window. At the limit a failure toast is shown, and
                            // control falls through to finish below.
                            timeoutHandler.removeMessages(1000);
                            if (retryCount < maxRetries){
                                retryConnection();
                                return;
                            } else {
                                VToast.makeText(getBaseContext (), ResourceUtils.getString (R.string.ra_connect_failed_try_again), Toast.LENGTH_LONG, ResourceUtils.getDrawable (R.drawable.check_correction)).show();
                            }
                        } else {
                            return;
                        }
                    }
                }
                // Reached only from the create-failed branch when retryCount has reached
                // maxRetries.
                finish();
            }
        }
    };

    /**
     * Chooses the first state from network availability, then registers the broadcast receiver and
     * the EventBus subscriber in every case. It runs once, after READ_PHONE_STATE is granted.
     */
    private void setupConnection() {
        currentState = new InitState();
        boolean isWifiConnected = NetState.getInstance(MainApplication.getInstance()).checkWiFiState();
        boolean isCellularConnected = NetState.getInstance(MainApplication.getInstance()).checkSimState();
        // Decision, by case. No Wi-Fi and no SIM network goes to WifiOffState. SIM only with
        // pref_cellular_tips true (the default) keeps InitState and asks first. SIM only with the
        // pref false starts a fresh InitState right away. Wi-Fi starts the current InitState.
        if (!isWifiConnected) {
            if (!isCellularConnected) {
                currentState = new WifiOffState();
            }
            else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_cellular_tips",true)) {
                showCellularTips();
            } else {
                currentState = new InitState();
                currentState.begin();
            }
        }
        else {
            currentState.begin();
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.vivo.remoteassistance.DISCONNECT");
        intentfilter.addAction("com.vivo.remoteassistance.CONNECT");
        intentfilter.addAction("com.vivo.remoteassistance.CLIENT_NO_RESPONSE");
        intentfilter.addAction("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED");
        // RECEIVER_NOT_EXPORTED restricts delivery of these actions to broadcasts from this app.
        registerReceiver(stateReceiver, intentfilter, RECEIVER_NOT_EXPORTED);
        EventBus.getDefault().register(this);
        LogUtils.log("VNC", "RequestRemoteHelpActivity->onCreate");
    }

    /**
     * Must run before any state is built, because every state constructor dereferences these
     * views.
     */
    private void bindViews() {
        gettingOpcodeContainer = findViewById(R.id.getting_opcode_view_container);
        showOpcodeContainer = findViewById(R.id.show_opcode_container);
        getOpcodeFailedContainer = findViewById(R.id.get_opcode_failed_container);
        remoteHelpingContainer = findViewById(R.id.remote_helping_container);
        remoteHelpOverContainer = findViewById(R.id.remote_help_over_container);
        connectOverContainer = findViewById(R.id.connect_over_btn_container);
        sendOpcodeBtnContainer = findViewById(R.id.send_opcode_btn_container);
        wifiOffContainer = findViewById(R.id.wifi_off_container);
        disconnectBtnContainer = findViewById(R.id.disconnect_btn_container);

        opcodeText = (TextView) findViewById(R.id.opcode);
        step1Text = (TextView) findViewById(R.id.step1);
        step2Text = (TextView) findViewById(R.id.step2);
        helpText = (TextView) findViewById(R.id.help);
        reconnectText = (TextView) findViewById(R.id.reconnect);
        exitText = (TextView) findViewById(R.id.exit);
        disconnectText = (TextView) findViewById(R.id.disconnect);
        opcodeConnectingText = (TextView) findViewById(R.id.opcode_connecting);
        backButton = findViewById(R.id.back);
        noWifiCallTips = findViewById(R.id.no_wifi_call_tips);
        sendOpcodeSmsButton = findViewById(R.id.send_opcode_sms);
        p2pIndicator = findViewById(R.id.p2p_indicator);

        // All listed clicks go to onClick, which switches on the view id.
        reconnectText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        disconnectText.setOnClickListener(this);
        getOpcodeFailedContainer.setOnClickListener(this);
        wifiOffContainer.setOnClickListener(this);
        helpText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendOpcodeSmsButton.setOnClickListener(this);
    }

    /**
     * Clears the static ServerManager.connected flag so a new screen does not inherit a previous
     * session's value.
     */
    private void resetServerFlag() {
        ServerManager.connected = false;
    }

    @Override
    public void onNATBlock() {
        LogUtils.log("VNCRemoteHelpActivity", "onNATBlock");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentState.setOpcode("");
            }
        });
    }

    @Override
    public void onGetConSchemeFailed(int value, String desc) {
        LogUtils.log("VNCRemoteHelpActivity", "onGetConSchemeFailed");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentState.setOpcode("");
            }
        });
    }

    @Override
    public void onGetOpcode(final String res) {
        LogUtils.log("VNCRemoteHelpActivity", "onGetOpcode:" + res);

        final String opcode =buildOpcode(res);
        ServerManager.stunServer = opcode;
        sentOpcode = opcode;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentState.setOpcode(opcode);
            }
        });
    }

    @Override
    public void onConSchemeStun(final Socket socket, final String remoteAddress) {
        LogUtils.log("VNCRemoteHelpActivity", "onConSchemeStun");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionScheme = ConnectionMode.STUN;
                peerSocket = socket;
                peerAddress = remoteAddress;
                ServerManager.mode = connectionScheme;
                ServerManager.socket = peerSocket;
                ServerManager.repeaterHost = remoteAddress;
                startServer();

            }
        });
    }

    @Override
    public void onGetOpcodeFailed(final String desc) {
        LogUtils.log("VNCRemoteHelpActivity", "onGetOpcodeFailed:" + desc);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentState.setOpcode("");
            }
        });
    }

    @Override
    public void onConSchemeRepeater(final String hostName) {
        boolean debugP2P = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_p2p_debug_enable", false);
        if(debugP2P){
            LogUtils.log("VNCRemoteHelpActivity", "onConSchemeRepeater mock p2p");
            try {
                connectMockP2p(hostName);
            } catch (Exception e) {
                LogUtils.log("VNCRemoteHelpActivity", "onConSchemeRepeater mock p2p exception:"+e.getMessage());
            }
            return;
        }else{
            LogUtils.log("VNCRemoteHelpActivity", "onConSchemeRepeater");
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionScheme = ConnectionMode.REPEATER;
                peerAddress = hostName;
                ServerManager.mode = connectionScheme;
                ServerManager.repeaterHost = peerAddress;
                startServer();
            }
        });
    }

    public void showCellularTips() {
        // Asks before using cellular data. Button id -1 starts a fresh InitState, and any other
        // button finishes the activity. The checkbox starts checked and follows the user's toggle;
        // no code here writes pref_cellular_tips.
        final DialogFragmentUtil dialog = DialogFragmentUtil.showCustomizeWarnDialog(this, R.string.cover_warn_text, R.string.cover_warn_hint_text, R.string.bt_sure, R.string.cancel);
        dialog.setChecked(true);
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
                dialog.setChecked(flag);
            }

        });
        dialog.setOnClickListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                switch (i) {
                    case -1:
                        currentState = new InitState();
                        currentState.begin();
                        dialog.dismiss();
                        return;
                    default:
                        dialog.dismiss();
                        dialog.getActivity().finish();
                        return;
                }
            }

        });
    }


    @Override
    public void finish() {
        stopServer();
        super.finish();
    }

    void bindServer() {
        // The OR keeps serverBound true after any successful bind, even if a later bind call
        // returns false.
        serverBound |= bindService(new Intent(this, ServerManager.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Reads the static ServerManager fields set just before by the scheme callbacks or by
     * retryConnection.
     */
    public void startServer() {
        LogUtils.log("VNCRemoteHelpActivity", "startServer");

        serverManager.startServer();
    }

    public void stopServer() {
        // Runs on VNCExecutor and does nothing until the service has bound and connected. It also
        // drops a pending reconnect timeout, and exceptions from stopServer are ignored.
        VNCExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (!serverBound || null == serverManager) {
                    return;
                }
                try {
                    timeoutHandler.removeMessages(1000);
                    serverManager.stopServer();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each call counts one attempt and forces repeater mode. After 2000 ms it restarts the server
     * with the saved peer data, and it arms a 30000 ms timeout that ends the session if no CONNECT
     * arrives. Example: the third passive disconnect in a row logs 3/7 and schedules the restart.
     */
    public void retryConnection() {
        retryCount++;
        connectionScheme = ConnectionMode.REPEATER;
        ServerManager.mode = connectionScheme;
        LogUtils.log("VNC", "RemoteHelpActivity->Toast:正在重新连接("+retryCount+"/"+maxRetries+")");
        // With no repeater host recorded, nothing is restarted. Only the timeout is armed, so the
        // session ends after 30 s unless a connect arrives.
        if(!TextUtils.isEmpty(ServerManager.repeaterHost)) {
            opcodeText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serverBound && null != serverManager) {
                        try {
                            serverManager.stopServer();
                            serverManager.notifyConnectionState(ServerManager.ServerState.STATE_RECONNECTING);
                            // Runs on the UI thread through opcodeText.postDelayed. A short pause
                            // separates stopping the server and announcing the reconnect from the
                            // restart.
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }
                    // The saved fields are written back because the server reads the static
                    // fields. Mode is REPEATER here even if the first session used STUN.
                    ServerManager.mode = connectionScheme;
                    ServerManager.repeaterHost = peerAddress;
                    ServerManager.socket = peerSocket;
                    ServerManager.stunServer = sentOpcode;
                    startServer();
                }
            }, 2000);
        }
        timeoutHandler.removeMessages(1000);
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1000), 30000);
    }

    @Override
    public void onClick(View view) {
        int i;
        ConnectionState connectionstate;

        i = view.getId();
        switch (i) {
            default:
                break;

            case R.id.reconnect:
                // Manual reconnect: the retry counter restarts at zero, and the flow runs again
                // from a fresh InitState as on first launch.
                retryCount = 0;
                connectionstate = new InitState();
                currentState = connectionstate;
                connectionstate.begin();
                break;

            case R.id.exit:
                finish();
                break;

            case R.id.disconnect:
                (getWindow().getDecorView()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopServer();
                        currentState = new DisconnectedState();
                    }
                }, 1000L);
                break;

            case R.id.get_opcode_failed_container:
                // The failure container retries through the current state's begin only if Wi-Fi or
                // a SIM network is available; otherwise a no-network toast is shown.
                if (NetState.getInstance(MainApplication.getInstance()).checkWiFiState()
                        || NetState.getInstance(MainApplication.getInstance()).checkSimState()) {
                    connectionstate = currentState;
                    connectionstate.begin();
                }
                else {
                    VToast.makeText(this, getResources().getString(R.string.no_lan), Toast.LENGTH_SHORT, ResourceUtils.getDrawable(R.drawable.check_network)).show();
                }
                break;

            case R.id.wifi_off_container:
                // Leaves the Wi-Fi-off screen only if that state is current and Wi-Fi is now
                // enabled. The container is hidden by hand because the later states do not hide
                // it.
                if ((currentState instanceof WifiOffState) && NetState.getInstance(MainApplication.getInstance()).isWifiEnabled()) {
                    wifiOffContainer.setVisibility(View.GONE);
                    connectionstate = new InitState();
                    currentState = connectionstate;
                    connectionstate.begin();
                }
                break;

            case R.id.help:
                VTipsDialog.show(this, ResourceUtils.getString(R.string.help_tips));
                break;

            case R.id.back:
                onBackPressed();
                break;

            case R.id.send_opcode_sms:
                // The device name is the model string, unless the system property read by
                // reflection is non-empty. The share text is built from string resources around
                // that name and the current code.
                String marketName = Build.MODEL;
                if (!TextUtils.isEmpty(ReflectionUtils.getSystemProperty("ro.vivo.market.name"))) {
                    marketName =  ReflectionUtils.getSystemProperty("ro.vivo.market.name");
                }
                shareOpcode((new StringBuilder()).append(ResourceUtils.getString(R.string.ra_ask_help)).append(" ").append(marketName).append(ResourceUtils.getString(R.string.ra_comma_opcode_colon)).append(opcode).append(ResourceUtils.getString(R.string.ra_sms_opcode_tips)).toString());
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration cf) {
        super.onConfigurationChanged(cf);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.request_help);
        NatStateDispatcher.getInstance().setNatStateListener(this);
        bindViews();
        // Clears the static connected flag before any server can start for this screen.
        resetServerFlag();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1000);
        }else{
            setupConnection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.log("VNC", "RemoteHelpActivity->onDestroy");
        NatStateDispatcher.getInstance().setNatStateListener(null);
        if (serverBound)
            unbindService(serviceConnection);
        // setupConnection is where the receiver is registered and currentState first assigned, so
        // a non-null state is used as the sign that registration took place.
        if (currentState != null)
            unregisterReceiver(stateReceiver);

        EventBus.getDefault().unregister(this);

        if (opcodeExpiryTask != null) {
            opcodeExpiryTask.cancel();
            opcodeExpiryTask = null;
        }
        timer.cancel();
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent) {
        boolean flag;
        flag = true;

        if (i == 4) {
            if (currentState instanceof ConnectedState) {
                final String tips = ResourceUtils.getString(R.string.ra_confirm_abort_connection);
                final Runnable leftRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopServer();
                        RemoteHelpActivity.this.finish();
                    }

                };
                VDialog.show(this, tips, leftRunnable);
            }
            else if (currentState instanceof OpcodeValidState) {
                String tips = ResourceUtils.getString(R.string.ra_exit_connection_tips);
                final Runnable leftRunnable = new Runnable() {
                    @Override
                    public void run() {
                        RemoteHelpActivity.this.finish();
                    }
                };
                VDialog.show(this, tips, leftRunnable);
            }
            else {
                onBackPressed();
            }
            return true;
        }
        else {
            flag = super.onKeyUp(i, keyevent);
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.log("VNC", "RequestRemoteHelpActivity->onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setupConnection();

                } else {
                    Log.d("VNCRemoteHelpActivity", " request permission refused!");
                    Toast.makeText(this, getString(R.string.toast_permission_denied),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        LogUtils.log("VNC", "RequestRemoteHelpActivity->onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService("power");
        wakeLock = pm.newWakeLock(0x20000006, "VNCRemoteHelpActivity");
        wakeLock.acquire();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtils.log("VNC", "RequestRemoteHelpActivity->onSaveInstanceState");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PingNatServerFailedEvent event) {
        if(currentState instanceof OpcodeValidState) {
            currentState = new OpcodeFailedState(ResourceUtils.getString(R.string.ra_opcode_invalidate_try_again));
        }
    }
}
