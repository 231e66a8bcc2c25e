package com.vivo.seckeysdk.utils;

/**
 * Process-wide settings of the key SDK.
 */
public class SDKCipherConfig {

    /** Whether key server replies are cached (prefs seckey_cache). */
    public static boolean cacheUpdateKeyResponse = true;

    /** Minutes a cached key server reply is used. */
    public static int cacheResponseMaxTime = 1;
}
