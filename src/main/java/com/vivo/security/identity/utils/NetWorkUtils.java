/*
 * Describes the device's connection: the type name of the active network while it is connected,
 * and the first IPv4 address, other than loopback, found across the network interfaces.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {

    /** The active network's type name (WIFI, MOBILE...), or "NONE". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A null info and a known but disconnected network both map to "NONE", so a type name
        // appears only while connected.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /** The first IPv4 address that is not loopback, or "". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first match wins.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // IPv6 addresses are skipped even when an interface has no other address.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        // Reached when no interface has a non-loopback IPv4 address, or when listing the
        // interfaces fails.
        return "";
    }
}
