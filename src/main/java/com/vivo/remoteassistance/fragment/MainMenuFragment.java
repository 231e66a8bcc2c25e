/*
 * Builds the main menu from XML and shows it in a custom layout. Four entries share one click
 * listener, which opens an activity chosen by the clicked preference's key. The upgrade entry gets
 * its listener and is then removed, because the condition that removes it is always true.
 */
package com.vivo.remoteassistance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.activity.AboutActivity;
import com.vivo.remoteassistance.activity.HelpActivity;
import com.vivo.remoteassistance.activity.SettingActivity;
import com.vivo.remoteassistance.activity.UpdateActivity;

public class MainMenuFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main_menu);
        // The root screen is used only to remove an entry further down.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("main_menu");

        Preference preference = findPreference("pref_setting");
        preference.setOnPreferenceClickListener(onPreferenceClickListener);

        preference = findPreference("pref_help");
        preference.setOnPreferenceClickListener(onPreferenceClickListener);

        preference = findPreference("pref_upgrade");
        preference.setOnPreferenceClickListener(onPreferenceClickListener);

        preference = findPreference("pref_about");
        preference.setOnPreferenceClickListener(onPreferenceClickListener);

        // Boolean.valueOf("true") is always true, so the upgrade entry is never shown.
        if (Boolean.valueOf("true")) {
            preferenceScreen.removePreference(findPreference("pref_upgrade"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.preference_screen_layout_menu, container, false);
        return view;
    }

    /**
     * A field initializer runs when the fragment is constructed, before onCreate, so the listener
     * already exists when onCreate assigns it.
     */
    Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Each branch compares the key with one menu key. A key matching none of them opens
            // nothing, and the click still counts as handled.
            if (preference.getKey().equals("pref_setting")) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            } else if (preference.getKey().equals("pref_help")) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            } else if (preference.getKey().equals("pref_upgrade")) {
                startActivity(new Intent(getActivity(), UpdateActivity.class));
            } else if (preference.getKey().equals("pref_about")) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
            return true;
        }
    };

}
