package com.vivo.remoteassistance.activity;

import android.os.Bundle;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.VersionUpgradeManager;

/** Update: runs the user's update check and closes. */
public class UpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionUpgradeManager.versionUpgradeCheck(this, 2);
        finish();
    }
}
