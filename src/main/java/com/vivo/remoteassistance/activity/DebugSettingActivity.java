/*
 * Opens a screen whose whole content area is EngineerModeSettingsFragment; start launches it from
 * any Context.
 */
package com.vivo.remoteassistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.fragment.EngineerModeSettingsFragment;

/** Engineer settings: hosts EngineerModeSettingsFragment. */
public class DebugSettingActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DebugSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework FragmentManager. Calling replace on android.R.id.content keeps a
        // single fragment there even when the activity is recreated and onCreate runs again.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new EngineerModeSettingsFragment())
                .commit();
    }
}
