/*
 * Opens the code-entry home screen under different intent extras and clipboard contents. It checks
 * which code the input widget holds and when commit becomes clickable. Commit starts the connect
 * screen with the code when online, and only shows a toast when offline. The settings button, and
 * a session-expired event and an exit event posted on the default EventBus, are checked on a live
 * screen.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.remoteplugin.ui.widget.VerificationCodeInputView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.remote.info.SessionExpiredEvent;
import app.remote.plugin.module.connect.event.ExitEvent;

/** The code screen: where its code comes from, commit, settings and the session events. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {
    /**
     * Fills the clipboard first when a value is given, so the screen can read it as it starts.
     * Then it builds the activity and runs the main looper for 250 ms of fake time. That lets work
     * the screen posts during start, with up to that delay, run before the caller asserts.
     */
    static UserHomeActivity open(String intentCode, String clipboard) {
        Context app = RuntimeEnvironment.getApplication();
        if (clipboard != null) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("code", clipboard));
        }
        Intent intent = new Intent(app, UserHomeActivity.class).putExtra(MainActivityTest.CODE, intentCode);
        UserHomeActivity screen = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return screen;
    }

    /**
     * Reads the code the input widget reports; an empty string means it holds no code.
     */
    static String code(UserHomeActivity screen) {
        return ((VerificationCodeInputView) screen.findViewById(R.id.vciv)).getCode();
    }

    @Test
    public void theClipboardServesOnlyWithoutAnIntentCodeAndOnlyAFullTypedOrPastedCodeEnablesCommit() {
        // When both are present, the intent code wins over the clipboard code.
        assertEquals("123456", code(open("123456", "654321")));
        UserHomeActivity fromClipboard = open(null, "654321");
        assertEquals("654321", code(fromClipboard));
        assertTrue(fromClipboard.findViewById(R.id.commit).isClickable());

        // A five-digit clipboard value is not taken at all, rather than partly filled in, and
        // commit stays disabled.
        UserHomeActivity shortCode = open(null, "12345");
        assertEquals("", code(shortCode));
        assertFalse(shortCode.findViewById(R.id.commit).isClickable());

        VerificationCodeInputView typing = shortCode.findViewById(R.id.vciv);
        // Each setText on the inner input adds its digits to those already held: 98765 and then 4
        // give 987654. Commit turns clickable only with the sixth digit.
        typing.input.setText("98765");
        assertFalse(shortCode.findViewById(R.id.commit).isClickable());
        typing.input.setText("4");
        assertTrue(shortCode.findViewById(R.id.commit).isClickable());
        shortCode.findViewById(R.id.commit).performClick();
        Intent connect = shadowOf(shortCode).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        // The connect screen receives the typed six digits under the same extra key.
        assertEquals("987654", connect.getStringExtra(MainActivityTest.CODE));
    }

    @Test
    public void offlineCommitOnlyShowsTheNoNetworkToast() {
        UserHomeActivity screen = open("123456", null);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the screen opens, so the intent code is already filled and
        // commit is enabled.
        shadowOf(cm).setActiveNetworkInfo(null);

        screen.findViewById(R.id.commit).performClick();

        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Offline, nothing is started; the toast is the only effect.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void moreOpensSettingsAnExpiredSessionClearsTheCodeAndExitCloses() {
        UserHomeActivity screen = open("123456", null);

        screen.findViewById(R.id.more).performClick();
        assertEquals(SpaceSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The subscriber runs before post returns here, so the assertions can follow at once.
        EventBus.getDefault().post(new SessionExpiredEvent());
        assertEquals("", code(screen));
        // Clearing the code also disables commit again.
        assertFalse(screen.findViewById(R.id.commit).isClickable());

        EventBus.getDefault().post(new ExitEvent());
        assertTrue(screen.isFinishing());
    }
}
