/*
 * Finds this device's first non-loopback IPv4 address by walking the network interfaces in
 * enumeration order.
 */
package com.vivo.nat.client.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** This device's address as the STUN request reports it. */
public class IPUtils {
    /**
     * This is computed once at class load, so a later network change is not picked up.
     */
    public static final String INTERNET_IP = localAddress();

    private static String localAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // This is used when no such address exists or the lookup throws.
        return "127.0.0.1";
    }
}
