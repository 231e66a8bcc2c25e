/*
 * Builds the about screen and checks that its version label reads v1.2.1 and that its toolbar
 * title shows the about string.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AboutActivityTest {
    @Test
    public void showsTheVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.2.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // The title is compared with the resource value rather than literal text, so the check
        // holds in any locale.
        assertEquals(activity.getString(R.string.about), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
