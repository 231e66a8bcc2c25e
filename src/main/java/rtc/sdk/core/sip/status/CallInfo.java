package rtc.sdk.core.sip.status;

/**
 * Connectivity of the SIP client: none, or the transport it reaches the server over.
 */
public enum CallInfo {
    RCConnectivityStatusNone,
    RCConnectivityStatusUDP,
    RCConnectivityStatusTCP,
    RCConnectivityStatusTLS;

    public static CallInfo forTransport(String transport) {
        if ("tcp".equalsIgnoreCase(transport)) {
            return RCConnectivityStatusTCP;
        }
        return "tls".equalsIgnoreCase(transport) ? RCConnectivityStatusTLS : RCConnectivityStatusUDP;
    }
}
