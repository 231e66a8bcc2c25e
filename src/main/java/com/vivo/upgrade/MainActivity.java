/*
 * Runs an upgrade check when the screen opens and again on each tap of the text view.
 */
package com.vivo.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vivo.upgrade.utils.VersionUpgradeManager;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class MainActivity extends Activity {
    /**
     * Handed to every check from this screen, so an exit request from the helper finishes this
     * activity instead of calling System.exit as the manager's two-argument overload would.
     */
    private UpgrageModleHelper.OnExitApplicationCallback mOnExitApplicationCallback = new UpgrageModleHelper.OnExitApplicationCallback() {

        @Override
        public void OnExitApplication() {
            MainActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.vivo.remoteassistance.R.layout.activity_main);
        // Called before the launch check, so whatever it sets is already in place when that check
        // runs.
        UpgrageModleHelper.setUpgradeUseDebugServer();
        VersionUpgradeManager.versionUpgradeCheck(this, VersionUpgradeManager.CHECK_UPDATE_LAUNCH,
                mOnExitApplicationCallback);
        findViewById(com.vivo.remoteassistance.R.id.text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VersionUpgradeManager.versionUpgradeCheck(MainActivity.this, VersionUpgradeManager.CHECK_UPDATE_USER,
                        mOnExitApplicationCallback);
            }
        });
    }


}
