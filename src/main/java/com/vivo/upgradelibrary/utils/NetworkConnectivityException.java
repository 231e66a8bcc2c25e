package com.vivo.upgradelibrary.utils;

/**
 * Thrown by NetWorkHelperUtils.checkNetwork when no network is connected.
 */
public class NetworkConnectivityException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkConnectivityException(String message) {
        super(message);
    }
}
