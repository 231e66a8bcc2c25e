/*
 * Stand-in for the OAID SDK's entry (com.bun.miitmdid). The SDK asks the phone maker's id service;
 * this one hands on to the device-identifier stand-in (com.vivo.identifier.IdentifierManager): the
 * result comes later (1008614) through the listener, on its own thread, supported when that
 * service is, with its ids.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.identifier.IdentifierManager;

public final class MdidSdkHelper {
    /** The SDK's "result delivered through the listener" code. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    private MdidSdkHelper() {
    }

    public static int InitSdk(final Context context, boolean logEnabled, IIdentifierListener listener) {
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return IdentifierManager.isSupported(context);
            }

            @Override
            public String getUDID() {
                return IdentifierManager.getUDID(context);
            }

            @Override
            public String getOAID() {
                return IdentifierManager.getOAID(context);
            }

            @Override
            public String getVAID() {
                return IdentifierManager.getVAID(context);
            }

            @Override
            public String getAAID() {
                return IdentifierManager.getAAID(context);
            }
        };
        Thread thread = new Thread(() -> listener.OnSupport(supplier.isSupported(), supplier), "miit-mdid");
        thread.setDaemon(true);
        thread.start();
        return INIT_INFO_RESULT_DELAY;
    }
}
