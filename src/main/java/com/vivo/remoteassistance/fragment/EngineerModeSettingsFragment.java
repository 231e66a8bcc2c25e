/*
 * Builds a debug settings screen from XML and keeps its text fields in step with their checkboxes.
 * The repeater port field is in the category only while the repeater checkbox is checked. The P2P
 * server field follows the reverse rule and is shown only while its checkbox is unchecked. Each
 * field's summary shows its stored value, or a "not set" string when that value is empty. Turning
 * the test-environment checkbox on or off switches the NAT dispatcher URL mode and posts an event.
 * Every listener returns true, so each change is stored.
 */
package com.vivo.remoteassistance.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.base.event.PrefTestEnvStateChangedEvent;
import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.util.ResourceUtils;

import org.greenrobot.eventbus.EventBus;

public class EngineerModeSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Summaries are read from the default shared preferences, the same store the screen writes
        // its values to.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        addPreferencesFromResource(R.xml.pref_debug_settings);
        final PreferenceCategory category = (PreferenceCategory) findPreference("pref_cat_test");
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("pref_repeater_enable");
        // repeater
        final EditTextPreference editTextPreference= (EditTextPreference) findPreference("pref_edit_repeater");
        // Read once for the initial state. The listener reads the value again because the field
        // may be edited later.
        final String repeaterPort = sp.getString("pref_edit_repeater", "");
        if (checkBoxPreference.isChecked()) {
            if (TextUtils.isEmpty(repeaterPort)) {
                editTextPreference.setSummary(ResourceUtils.getString(R.string.ra_engineer_not_set));
            } else {
                editTextPreference.setSummary(repeaterPort);
            }
        } else {
            // The removed preference is still held in a final local variable, so the listener can
            // add it back.
            category.removePreference(editTextPreference);
        }
        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the state the checkbox is about to take. Returning true below lets
                // it be saved.
                final boolean checked = (Boolean)newValue;
                if (checked) {
                    category.addPreference(editTextPreference);
                    // Read again here because the port may have changed since onCreate.
                    String repeaterPort = sp.getString("pref_edit_repeater", "");
                    if (TextUtils.isEmpty(repeaterPort)) {
                        editTextPreference.setSummary(ResourceUtils.getString(R.string.ra_engineer_not_set));
                    } else {
                        editTextPreference.setSummary(repeaterPort);
                    }
                } else {
                    category.removePreference(editTextPreference);
                }
                return true;
            }
        });

        // P2P
        checkBoxPreference = (CheckBoxPreference) findPreference("pref_p2p_debug_enable");
        checkBoxPreference = (CheckBoxPreference) findPreference("pref_p2p_debug_server");
        final EditTextPreference editP2PServer = (EditTextPreference) findPreference("pref_edit_p2p_server");
        // The rule is reversed: the server field is shown while this checkbox is unchecked.
        if (!checkBoxPreference.isChecked()) {
            String repeaterIp = sp.getString("pref_edit_p2p_server", "");
            if (TextUtils.isEmpty(repeaterIp)) {
                editP2PServer.setSummary(ResourceUtils.getString(R.string.ra_engineer_not_set));
            } else {
                editP2PServer.setSummary(repeaterIp);
            }
        } else {
            category.removePreference(editP2PServer);
        }
        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = (Boolean)newValue;
                // A new value of false shows the field again and refreshes its summary; a value of
                // true hides it.
                if (!checked) {
                    category.addPreference(editP2PServer);
                    String repeaterIp = sp.getString("pref_edit_p2p_server", "");
                    if (TextUtils.isEmpty(repeaterIp)) {
                        editP2PServer.setSummary(ResourceUtils.getString(R.string.ra_engineer_not_set));
                    } else {
                        editP2PServer.setSummary(repeaterIp);
                    }
                } else {
                    category.removePreference(editP2PServer);
                }
                return true;
            }
        });
        // This replaces the summary set above, from the key the server field stores its value under.
        final String enterRepeaterIp = sp.getString("pref_edit_p2p_server", "");
        if (TextUtils.isEmpty(enterRepeaterIp)) {
            editP2PServer.setSummary(ResourceUtils.getString(R.string.ra_engineer_not_set));
        } else {
            editP2PServer.setSummary(enterRepeaterIp);
        }

        // test env
        checkBoxPreference = (CheckBoxPreference) findPreference("pref_test_env");
        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Checked maps to mode 1 and unchecked to mode 0; for example, true gives 1. The
                // event then carries the same new state to subscribers.
                NatClientBootstrap.setNatDispatcherUrlMode((Boolean)newValue ? 1 : 0);
                EventBus.getDefault().post(new PrefTestEnvStateChangedEvent((Boolean)newValue));
                return true;   //true：记住用户的选择。false：不记住用户的选择
            }
        });

        // The summary uses newValue because this listener runs before the new text is stored, so
        // the shared preferences still hold the old port.
        editTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String port = (String)newValue;
                preference.setSummary(port);
                return true;   //true：记住用户的选择。false：不记住用户的选择
            }
        });
        // As with the port field, the summary is set from the incoming value because the stored
        // one is not yet updated.
        editP2PServer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String ip = (String)newValue;
                preference.setSummary(ip);
                return true;   //true：记住用户的选择。false：不记住用户的选择
            }
        });
    }
}
