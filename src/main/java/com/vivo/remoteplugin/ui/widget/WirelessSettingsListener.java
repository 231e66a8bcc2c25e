/*
 * Click listener that opens the system wireless settings screen, using the context given at
 * construction.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class WirelessSettingsListener implements View.OnClickListener {
    public final Context context;

    @Override
    public final void onClick(View view) {
        // The action string is the value of Settings.ACTION_WIRELESS_SETTINGS.
        this.context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }

    public WirelessSettingsListener(Context context) {
        this.context = context;
    }
}
