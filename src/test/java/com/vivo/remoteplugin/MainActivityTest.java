/*
 * MainActivity must finish at once and start exactly one next screen, chosen by the consent flag
 * and by whether an assistance session is running. route() launches it the way a launcher would,
 * with connect code 123456, and returns the intent it started. startAssisting() puts a session in
 * the manager and forces it to Connecting. tearDown clears the singleton's session so the tests do
 * not affect each other.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.ic.crashcollector.CrashCollector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.Connection;
import app.call.ConnectionState;
import app.call.RemoteAssistantManager;
import app.call.SpaceInviteeSession;
import app.remote.info.SipInfo;
import app.remote.info.SipKey;
import app.util.ConsentStatus;
import app.util2.ContextHolder;
import kotlinx.coroutines.flow.MutableStateFlow;

/** The launcher's start: the Application's parts, then the one screen MainActivity routes to. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Extra key for the connect code, used both on the launch intent and on the intent
     * MainActivity forwards.
     */
    static final String CODE = "com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE";

    /** Puts a session in the manager that counts as a running assistance. */
    @SuppressWarnings("unchecked")
    static void startAssisting() {
        // Fills every builder field with fixed values so startSession can build a session without
        // any network lookup.
        Connection connection = Connection.INSTANCE.newBuilder()
                .setConnectionCode("123456").setDeviceNo("D1").setDeviceToken("token-1").setTargetNo("T1")
                .setSipInfo(new SipInfo("1001", "secret", "127.0.0.1", "127.0.0.1:5060", "127.0.0.1:3478", "udp"))
                .setSipKey(new SipKey("0123456789abcdef", "0123456789ab", "aad", "1"))
                .build();
        // The state source is exposed as a read-only flow; it is cast to MutableStateFlow and set
        // to Connecting, which the unchecked cast needs the suppression for.
        SpaceInviteeSession session = RemoteAssistantManager.INSTANCE.startSession(connection);
        ((MutableStateFlow<ConnectionState>) session.getStateSource()).setValue(ConnectionState.Connecting.INSTANCE);
    }

    /**
     * ACTION_MAIN with an explicit class name matches a launcher start, plus the code extra.
     */
    static Intent launch(String code) {
        return new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .putExtra(CODE, code);
    }

    /**
     * Every route must finish MainActivity; the intent returned is the one screen it started.
     */
    static Intent route() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch("123456")).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        RemoteAssistantManager.INSTANCE.clearSession();
    }

    @Test
    public void launchStartsTheAppAndAsksForConsentWithTheCode() {
        Application app = RuntimeEnvironment.getApplication();
        // After startup, the Application instance is MainApplication, and ContextHolder and
        // CrashCollector hold that same instance.
        assertTrue(app instanceof MainApplication);
        assertSame(app, ContextHolder.getApplication());
        assertSame(app, CrashCollector.getInstance().getContext());
        // Without consent, MainActivity routes to StatementActivity and forwards the code
        // unchanged.
        ConsentStatus.setConsent(false);

        Intent next = route();

        assertEquals(StatementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra(CODE));
    }

    @Test
    public void withConsentHomeGetsTheCodeAndARunningAssistanceItsScreenWithout() {
        // With consent and no session, MainActivity routes to UserHomeActivity with the code.
        ConsentStatus.setConsent(true);
        Intent home = route();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("123456", home.getStringExtra(CODE));

        startAssisting();
        Intent assisting = route();
        assertEquals(AssistantConfirmActivity.class.getName(), assisting.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so reading 1 shows the mode was set explicitly; the code
        // is not forwarded to this screen.
        assertEquals(1, assisting.getIntExtra("WHICH_MODE", 0));
        assertNull(assisting.getStringExtra(CODE));
    }
}
