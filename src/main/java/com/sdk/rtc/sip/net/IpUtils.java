/*
 * Tells whether a string is a dotted IPv4 address, each octet 0 to 255 without leading zeros.
 */
package com.sdk.rtc.sip.net;

import java.util.regex.Pattern;

public class IpUtils {
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
