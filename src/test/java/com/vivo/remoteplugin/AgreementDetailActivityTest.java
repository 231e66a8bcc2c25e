/*
 * The agreement detail screen must show a title and body chosen by its int "type" extra. Each case
 * opens a fresh activity with one type and reads its two TextViews by id.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

/** The "type" extra picks the privacy text (0) or the user agreement, each from the locale's asset. */
@RunWith(RobolectricTestRunner.class)
public class AgreementDetailActivityTest {
    /**
     * Builds an explicit intent with the type extra and drives the activity through create, start
     * and resume with setup.
     */
    static AgreementDetailActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementDetailActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(AgreementDetailActivity.class, intent).setup().get();
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view fails with
     * ClassCastException.
     */
    static String text(AgreementDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePrivacyTextOrTheUserAgreementByType() {
        AgreementDetailActivity privacy = open(0);
        assertEquals(privacy.getString(R.string.privacy_assistance_title), text(privacy, ViewIds.tvTitle));
        // Only the opening words of the body are compared, so the rest of the asset text can
        // change without breaking this check.
        assertTrue(text(privacy, ViewIds.tvContent).startsWith("Remote Assistance privacy"));

        AgreementDetailActivity agreement = open(1);
        assertEquals(agreement.getString(R.string.remote_user_agreement), text(agreement, ViewIds.tvTitle));
        assertTrue(text(agreement, ViewIds.tvContent).startsWith("Remote Assistance user agreement"));
    }
}
