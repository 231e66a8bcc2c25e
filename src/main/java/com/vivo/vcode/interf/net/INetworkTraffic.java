package com.vivo.vcode.interf.net;

/**
 * Counts network bytes the SDK used.
 */
public interface INetworkTraffic {
    void onTrafficUsed(long usedBytes, int type, boolean isWifi);
}
