/*
 * Stand-in for the OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central). Its native
 * library needs no loading here. Called members only.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
