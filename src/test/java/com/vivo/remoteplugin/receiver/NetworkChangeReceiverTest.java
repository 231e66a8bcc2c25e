/*
 * Puts a connected mobile network into the shadow connectivity manager, then counts the toasts the
 * receiver shows. One traffic toast appears when the receiver is constructed, and one usage toast
 * when Wi-Fi starts disabling. A second disabling broadcast adds no toast.
 */
package com.vivo.remoteplugin.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.vivo.remoteplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** On mobile data: the traffic toast at registration, the usage toast once per Wi-Fi drop burst. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    @Test
    public void onMobileDataItWarnsOfTrafficAndOnceOfAWifiDrop() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network must be in place before the receiver exists, because its constructor
        // already shows the traffic toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        // The constructor alone shows the traffic toast, before any broadcast arrives.
        assertEquals(app.getString(R.string.using_traffic), ShadowToast.getTextOfLatestToast());

        Intent disabling = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
        // The broadcast is delivered by calling onReceive directly, with no registration needed.
        receiver.onReceive(app, disabling);
        assertEquals(app.getString(R.string.usage_flow), ShadowToast.getTextOfLatestToast());
        // Two toasts so far: the traffic one from construction and the usage one from this
        // broadcast.
        assertEquals(2, ShadowToast.shownToastCount());

        receiver.onReceive(app, disabling);
        // Repeating the same disabling broadcast leaves the count at 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
