/*
 * Keeps a static reference to the running Application for code that has no Context of its own; it
 * is set in onCreate before initEnv runs, so getInstance returns null until then. initEnv reads
 * two stored flags. pref_test_env passes mode 1, or 0 when unset, to NatClientBootstrap.
 * pref_upgrade_debug_server, when true, points the upgrade library at its debug server and shows a
 * long toast.
 */
package com.vivo.remoteassistance;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.util.ResourceUtils;

public class MainApplication extends Application {

    private static Application instance = null;

    public static Application getInstance() {
        return instance;
    }

    private void initEnv() {
        logMessage("initEnv");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean testEnv = sharedPref.getBoolean("pref_test_env",false);
        NatClientBootstrap.setNatDispatcherUrlMode(testEnv? 1 : 0);

        boolean testUpgrade = sharedPref.getBoolean("pref_upgrade_debug_server",false);
        if(testUpgrade) {
            com.vivo.upgradelibrary.UpgrageModleHelper.setUpgradeUseDebugServer();
            Toast.makeText(this, ResourceUtils.getString(R.string.ra_test_update_server), Toast.LENGTH_LONG).show();
        }
    }

    public void logMessage(String msg) {
        Log.v("VncServer",msg);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initEnv();
    }
}
