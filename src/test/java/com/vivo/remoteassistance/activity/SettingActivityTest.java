/*
 * Walks from the launcher's settings entry into the settings menu and on to the preference screen,
 * then toggles the cellular-tips checkbox. Each step builds the next SettingActivity from the
 * Intent the previous screen queued. The main looper is idled after each step so that the list or
 * fragment added there exists before the click. The preference starts checked, and one click on
 * its row stores false.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.vivo.remoteassistance.MainActivity;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingActivityTest {
    @Test
    public void menuSettingsEntryOpensTheCellularTipsSetting() {
        // Granted before MainActivity is set up, so the launcher shows its entries instead of
        // stopping at the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        Activity menu = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the menu's first entry (the upgrade entry is removed): Settings
        ((ListView) menu.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // PreferenceFragment belongs to the framework FragmentManager, not the support one, and
        // sits in the android.R.id.content container.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) fragment.findPreference("pref_cellular_tips")).isChecked());
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // getBoolean is given true as its default, so reading false proves the click wrote the
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_cellular_tips", true));
    }
}
