/*
 * Opens the consent screen with a code extra and checks both of its choices. Agree records the
 * agreed version and the consent flag, starts the home screen carrying the same code, and
 * finishes. Disagree resets both values and finishes. The single clickable span in the statement
 * text must open the agreement screen. Each test first sets the consent flag to the opposite of
 * what it later expects, so the assertions show a real change.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;
import app.util.ConsentStatus;
import app.util.PrefsStore;

/** The consent screen: agree, disagree and its agreement link. */
@RunWith(RobolectricTestRunner.class)
public class StatementActivityTest {
    /**
     * Builds the activity from an explicit intent so that onCreate sees the code extra; the
     * extra's key is shared with MainActivityTest.
     */
    static StatementActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatementActivity.class)
                .putExtra(MainActivityTest.CODE, "123456");
        return Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
    }

    @Test
    public void agreeStoresConsentAndOpensHomeWithTheCode() {
        // Starts from no consent, so a granted flag afterwards can only come from the agree click.
        ConsentStatus.setConsent(false);
        StatementActivity screen = open();

        screen.findViewById(ViewIds.agree).performClick();

        // Agree must store this fixed version number; after disagree the same read gives 0.
        assertEquals(20230113, PrefsStore.INSTANCE.getAgreedVersion());
        assertTrue(ConsentStatus.isConsentGranted());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("123456", home.getStringExtra(MainActivityTest.CODE));
        // The consent screen closes itself once it has handed off to the home screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLinkOpensTheAgreementAndDisagreeClearsConsentAndCloses() {
        ConsentStatus.setConsent(true);
        StatementActivity screen = open();
        TextView statement = screen.findViewById(ViewIds.statement);
        Spanned text = (Spanned) statement.getText();
        // Exactly one clickable span is expected in the statement text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        // Calls the span's onClick directly instead of tapping the text, which reaches the link
        // without needing layout coordinates.
        links[0].onClick(statement);
        assertEquals(SpaceUserAgreementActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(ViewIds.disagree).performClick();
        assertEquals(0, PrefsStore.INSTANCE.getAgreedVersion());
        assertFalse(ConsentStatus.isConsentGranted());
        assertTrue(screen.isFinishing());
    }
}
