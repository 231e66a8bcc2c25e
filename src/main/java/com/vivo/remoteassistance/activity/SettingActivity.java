package com.vivo.remoteassistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.fragment.MainMenuFragment;

/**
 * Settings: from the main screen, hosts the main menu (setting, help, about); from the menu's setting entry, the
 * user's settings.
 */
public class SettingActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class).putExtra("menu", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                getIntent().getBooleanExtra("menu", false) ? new MainMenuFragment() : new SettingsFragment()).commit();
    }

    /** The user's settings: pref_settings (the warning before mobile data is used). */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings);
        }
    }
}
