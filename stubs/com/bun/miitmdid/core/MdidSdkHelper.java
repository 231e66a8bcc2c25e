/*
 * Stand-in for the OAID SDK's entry (com.bun.miitmdid). The SDK asks the phone maker's id service;
 * this build has none, so it answers as such a device does: the result comes later (1008614)
 * through the listener, on its own thread, as unsupported with empty ids.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public final class MdidSdkHelper {
    /** The SDK's "result delivered through the listener" code. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getUDID() {
                return "";
            }

            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        };
        Thread thread = new Thread(() -> listener.OnSupport(false, supplier), "miit-mdid");
        thread.setDaemon(true);
        thread.start();
        return INIT_INFO_RESULT_DELAY;
    }
}
