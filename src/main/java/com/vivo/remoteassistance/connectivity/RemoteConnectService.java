/*
 * Queues one background task that picks a device id, reads the repeater preference and hands both
 * to NatClientBootstrap.main.
 */
package com.vivo.remoteassistance.connectivity;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.executor.VNCExecutor;

/** Registers this device with the NAT dispatcher off the UI thread; the answer comes through NatStateDispatcher. */
public class RemoteConnectService {
    public static void start(final Context context) {
        // The task holds only the application context, so the caller's activity is not kept alive
        // while the task waits.
        final Context app = context.getApplicationContext();
        VNCExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = id == null ? android.os.Build.SERIAL : id;
                // P2P is tried unless pref_repeater_enable is set. The flag is static and must be
                // written before main runs.
                NatClientBootstrap.bTryP2P = !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_repeater_enable", false);
                // Passes two arguments: the device id, and the package name joined to it by a
                // colon, so package pkg and id 42 give pkg:42.
                NatClientBootstrap.main(app, new String[]{deviceId, app.getPackageName() + ":" + deviceId});
            }
        });
    }
}
