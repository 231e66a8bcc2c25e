package com.vivo.remoteassistance.activity;

import android.os.Bundle;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.VersionUpgradeManager;

/** Update: runs the user's update check and closes once its progress dialog is gone. */
public class UpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionUpgradeManager.versionUpgradeCheck(this, 2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The progress dialog holds the focus until the check has answered or the user cancelled it.
        if (hasFocus) {
            finish();
        }
    }
}
