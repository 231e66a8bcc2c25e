/*
 * Controls the remote-assistance server from a start/stop screen. The server state comes from the
 * static ServerManager.isServerRunning callback, queried at startup, on mobile or Wi-Fi
 * connectivity broadcasts and on the ACTIVITY_UPDATE broadcast, and each answer goes to
 * updateServerState. Stopping goes through the bound ServerManager instance on a background
 * executor and re-checks the state after a delay. The start button opens RemoteHelpActivity, and
 * the help button shows the device's IPv4 address plus ServerManager.stunServer when it is set.
 */
package com.vivo.remoteassistance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.base.util.LogUtils;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.executor.VNCExecutor;
import com.vivo.remoteassistance.util.ResourceUtils;
import com.vivo.remoteassistance.widget.VToast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MainActivity extends Activity implements View.OnClickListener {
    private View startButton = null;
    private View stopButton = null;
    private View updateStateView = null;
    /**
     * Written by the connection callbacks on the main thread and read by the stop task on the
     * executor thread; volatile makes the latest value visible there.
     */
    private volatile ServerManager serverManager = null;
    private View helpButton;

    public void initViews() {
        startButton = findViewById(R.id.start);
        stopButton = findViewById(R.id.stop);
        updateStateView = findViewById(R.id.update_state);
        helpButton = findViewById(R.id.main_help);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VToast.makeText(MainActivity.this, message, 1).show();
            }
        });
    }

    /**
     * When running, it shows start_container and the stop button; when stopped, stop_container and
     * the start button. Either way the update_state view that stopServer shows is hidden, ending
     * the in-progress display.
     */
    public void updateServerState(boolean running) {
        if (running) {
            findViewById(R.id.start_container).setVisibility(View.VISIBLE);
            findViewById(R.id.stop_container).setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.start_container).setVisibility(View.GONE);
            findViewById(R.id.stop_container).setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        updateStateView.setVisibility(View.GONE);
    }

    /**
     * Re-queries the server state on every ACTIVITY_UPDATE broadcast; the content of the intent is
     * not read.
     */
    public class ServerStateReceiver extends BroadcastReceiver {

        public ServerStateReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent){
            ServerManager.isServerRunning(new ServerManager.ResultCallback() {
                @Override
                public void onResult(final Boolean isRunning) {
                    updateServerState(isRunning);
                }
            });
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService().
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // 当绑定本地服务成功的时候被调用 IBinder 参数是 Service 的专有 Binder 用它来交互数据
            // 把专有 Binder 强制类型转换为它所对应的具体实现类，然后调用方法
            serverManager = ((ServerManager.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serverManager = null;
        }
    };

    /**
     * Binds to the ServerManager service.
     */
    void bindServerService() {
        Intent intent = new Intent(this, ServerManager.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback IPv4 address as dotted text. IPv6 addresses are skipped, and the result is an
     * empty string when none is found or the interface list cannot be read.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.log("VNC", e.toString());
        }
        return "";
    }

    /**
     * Hides both buttons and shows the update_state view at once. On the executor it then waits
     * 1500 ms, stops the server through the bound service if one is connected, and 3000 ms later
     * asks again whether the server runs. A server that still runs gives a toast and a log line;
     * either way updateServerState restores the buttons, about 4.5 s after the tap.
     */
    public void stopServer() {
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        updateStateView.setVisibility(View.VISIBLE);
        //延迟1.5s再去停止服务，给ui一定的时间进行更新
        VNCExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt cuts the wait short; the stack trace is printed and the stop
                    // goes ahead.
                    e.printStackTrace();
                }
                // Read into a local once, so the null check and the stop call use the same
                // reference even if a disconnect clears the field in between.
                ServerManager manager = serverManager;
                if (manager != null) {
                    manager.stopServer();
                }
                // View.postDelayed runs the re-check on the UI thread, though this code runs on
                // the executor.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //再次确认是否服务停掉了
                        ServerManager.isServerRunning(new ServerManager.ResultCallback() {
                            @Override
                            public void onResult(final Boolean isRunning) {
                                if (isRunning) {
                                    showToast("Could not stop server :(");
                                    LogUtils.log("VNC", "Could not stop server :(");
                                }
                                updateServerState(isRunning);
                            }
                        });
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start: {
                int viewWidth = findViewById(R.id.main).getWidth();
                int viewHeight = findViewById(R.id.main).getHeight();
                int viewX = findViewById(R.id.main).getLeft();
                int viewY = findViewById(R.id.main).getTop();

                int result = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);
                }
                startActivity(new Intent(getBaseContext(), RemoteHelpActivity.class));
            }
            break;
            case R.id.stop: {
                stopServer();
            }
            break;
            case R.id.main_help: {
                // The message starts with the IP label and address, which may be empty, and
                // appends the opcode label and ServerManager.stunServer only when that field is
                // non-null.
                String displayInfo = ResourceUtils.getString(R.string.ra_ip_address) + getLocalIpAddress();
                if (ServerManager.stunServer != null) {
                    displayInfo += ResourceUtils.getString(R.string.ra_next_opcode) + ServerManager.stunServer;
                }
                new AlertDialog.Builder(this).setTitle(ResourceUtils.getString(R.string.help)).setMessage(displayInfo)
                        .setPositiveButton(ResourceUtils.getString(R.string.ra_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).show();
            }
            break;
        }
    }

    private ServerStateReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_new);
        initViews();
        bindServerService();

        // Sets the initial buttons from the server's current state.
        ServerManager.isServerRunning(new ServerManager.ResultCallback() {
            @Override
            public void onResult(final Boolean isRunning) {
                updateServerState(isRunning);
            }
        });

        // Connectivity changes trigger a fresh state query through networkReceiver, which is
        // unregistered in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter updateIntentFilter = new IntentFilter(
                "com.vivo.RemoteAssistance.ACTIVITY_UPDATE");

        updateReceiver = new ServerStateReceiver();
        getBaseContext().registerReceiver(updateReceiver, updateIntentFilter, RECEIVER_NOT_EXPORTED);
        LogUtils.log("VNC", "MainActivity->onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.log("VNC", "MainActivity->onDestroy");
        unregisterReceiver(networkReceiver);
        unbindService(serviceConnection);
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs each touch position and returns true, consuming every touch that reaches the
        // activity itself.
        LogUtils.log("VNC", "touch x:" + event.getX());
        LogUtils.log("VNC", "touch y:" + event.getY());
        return true;
    }

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reads the networkInfo extra of the connectivity broadcast; only mobile and Wi-Fi
            // types lead to a state query, and other network types are ignored.
            NetworkInfo networkInfo = intent
                    .getParcelableExtra("networkInfo");
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ServerManager.isServerRunning(new ServerManager.ResultCallback() {
                    @Override
                    public void onResult(final Boolean isRunning) {
                        updateServerState(isRunning);
                    }
                });
            }
        }
    };
}
