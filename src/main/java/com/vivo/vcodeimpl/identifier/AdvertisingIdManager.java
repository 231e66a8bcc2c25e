package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * The device's advertising id (GAID). It comes from Google Play services, which are neither served
 * to this build nor on this device: there is none to give.
 */
public final class AdvertisingIdManager {
    private AdvertisingIdManager() {
    }

    public static AdInfo getAdvertisingIdInfo(Context context) {
        return null;
    }
}
