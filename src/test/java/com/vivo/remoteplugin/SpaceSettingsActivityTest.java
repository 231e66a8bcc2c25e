/*
 * Builds the settings screen through Robolectric, checks the version text it shows, and checks
 * that a click on the assistant row starts the user agreement screen, read back from the shadow's
 * record of started activities.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceSettingsActivityTest {
    @Test
    public void showsTheVersionAndOpensTheAgreement() {
        SpaceSettingsActivity screen = Robolectric.buildActivity(SpaceSettingsActivity.class).setup().get();

        // The version is compared as a fixed literal, so any change to the displayed version
        // string fails here.
        assertEquals("3.0.2.0", ((TextView) screen.findViewById(R.id.version_number)).getText().toString());
        screen.findViewById(R.id.assistant_layout).performClick();
        assertEquals(SpaceUserAgreementActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
