/*
 * Warns the user with a toast when mobile data carries traffic. It warns once when the receiver is
 * created, and again whenever a Wi-Fi state broadcast reports that Wi-Fi is being disabled while
 * mobile data is active.
 */
package com.vivo.remoteplugin.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.display.metrics.ToastUtils;
import app.util.Logger;
import app.util.NetworkUtils;

import com.vivo.remoteplugin.MainApplication;
import com.vivo.remoteplugin.R;

/**
 * 网络状态监听
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Set to the application context in the constructor, and used by the later check in onReceive
     * instead of the context passed there.
     */
    public Context mContext = null;

    public NetworkChangeReceiver() {
        mContext = MainApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (NetworkUtils.isMobileDataActive(mContext)) {
            ToastUtils.showToast(mContext.getString(R.string.using_traffic));
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logError("NetWorkChangReceiver", "onReceive action :" + action);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Any Wi-Fi state other than WIFI_STATE_DISABLING returns early; a missing extra reads
            // as 0, which equals WIFI_STATE_DISABLING, so it also passes.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState != WifiManager.WIFI_STATE_DISABLING) {
                return;
            }
            if (NetworkUtils.isMobileDataActive(mContext)) {
                Logger.logError("NetWorkChangReceiver", "show toast no wifi!");
                // Goes through the throttled toast keyed net_change_data, unlike the plain toast
                // shown in the constructor.
                ToastUtils.showThrottledToast(MainApplication.getAppContext().getString(R.string.usage_flow), "net_change_data", 5);
            }
        }


    }
}
