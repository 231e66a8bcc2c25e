/*
 * Flipping the test-environment preference on the debug settings screen must change a private
 * static dispatcher mode and show or hide an indicator on a main screen that is already running.
 * The test drives the preference's change listener directly, with true and then false. After each
 * change it drains the main looper and reads the mode by reflection.
 */
package com.vivo.remoteassistance.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.MainActivity;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.activity.DebugSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class EngineerModeSettingsFragmentTest {
    @Test
    public void testEnvironmentSwitchesTheDispatcherAndTheMainScreen() throws Exception {
        // The permission is granted before any activity is built, so both setups run with it
        // already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The main screen is built before the settings screen, so the later visibility checks are
        // made on a screen created before the change happened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference testEnv = fragment.findPreference("pref_test_env");
        // The change listener is called with the new value instead of simulating a click, and its
        // boolean return is ignored; only the side effects are checked.
        testEnv.getOnPreferenceChangeListener().onPreferenceChange(testEnv, true);
        // Work posted to the main thread by the listener runs here, before the assertions read its
        // results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver: true gives 1, false gives 0.
        Field mode = NatClientBootstrap.class.getDeclaredField("dispatcherMode");
        mode.setAccessible(true);
        assertEquals(1, mode.getInt(null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.testEnv).getVisibility());
        testEnv.getOnPreferenceChangeListener().onPreferenceChange(testEnv, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, mode.getInt(null));
        assertEquals(View.GONE, main.findViewById(R.id.testEnv).getVisibility());
    }
}
