/*
 * Service with no behavior of its own: onCreate only calls the base class, and onBind returns
 * null, so binding clients get no interface.
 */
package com.vivo.sdk.vivocastsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class AdbInterruptedService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
