package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the active connection, read through ConnectivityManager.
 */
public class NetWorkHelperUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkOK(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the connected network, -1 when none is connected.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    /**
     * Name of the connected network's type, such as "WIFI" or "MOBILE", "null" when none is.
     */
    public static String getConnectionTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected()) ? info.getTypeName() : "null";
    }

    public static void checkNetwork(Context context) throws NetworkConnectivityException {
        if (!isNetworkOK(context)) {
            throw new NetworkConnectivityException("network is not connected");
        }
    }
}
