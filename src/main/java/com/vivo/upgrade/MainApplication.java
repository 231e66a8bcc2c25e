/*
 * Initializes a security component when the application process starts; any Throwable it raises is
 * printed, so startup continues.
 */
package com.vivo.upgrade;

import android.app.Application;

import com.vivo.security.SecurityInit;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            SecurityInit.initialize(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
