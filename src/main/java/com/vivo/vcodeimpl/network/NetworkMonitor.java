/*
 * Keeps a static set of ConnectivityListeners and at most one default-network callback registered
 * with the system. The first addListener registers the callback, and the removeListener that
 * empties the set unregisters it; both are synchronized on the class so these two steps do not
 * interleave. Each capability change of the default network is passed to every listener as a
 * Bundle with the transport reduced to Wi-Fi or mobile.
 */
package com.vivo.vcodeimpl.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network while anyone listens and tells the listeners its type when one
 * becomes available.
 */
public final class NetworkMonitor {
    /**
     * Copy-on-write, so the system callback can iterate while listeners are added or removed on
     * other threads.
     */
    private static final CopyOnWriteArrayList<ConnectivityListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while a callback is registered; changed only inside the synchronized
     * methods.
     */
    private static ConnectivityManager.NetworkCallback sCallback;

    private NetworkMonitor() {
    }

    /**
     * A listener added twice is kept once. If no ConnectivityManager is found, the listener stays
     * in the set without a callback, and a later addListener tries to register again.
     */
    public static synchronized void addListener(ConnectivityListener listener) {
        LISTENERS.addIfAbsent(listener);
        if (sCallback == null) {
            ConnectivityManager cm = manager();
            if (cm == null) {
                return;
            }
            sCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                    Bundle extras = new Bundle();
                    // Any default network without Wi-Fi transport, such as ethernet, is reported
                    // as TYPE_MOBILE.
                    extras.putInt("network_type", caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
                    for (ConnectivityListener l : LISTENERS) {
                        // The same Bundle object goes to every listener, so a listener that
                        // changes it changes what the listeners after it see.
                        l.onNetworkChanged(extras);
                    }
                }
            };
            cm.registerDefaultNetworkCallback(sCallback);
        }
    }

    public static synchronized void removeListener(ConnectivityListener listener) {
        LISTENERS.remove(listener);
        if (LISTENERS.isEmpty() && sCallback != null) {
            ConnectivityManager cm = manager();
            if (cm != null) {
                cm.unregisterNetworkCallback(sCallback);
            }
            sCallback = null;
        }
    }

    private static ConnectivityManager manager() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
