/*
 * MainApplication.exitIfIdle must end the process, after a delay, only when no assistance session
 * exists and no activity is started. A SecurityManager replaces System.exit: it counts each exit
 * attempt and throws, so the JVM keeps running and the code's catch handles the exception. The
 * test advances the main looper clock in steps to check both the conditions and the delay.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;

import app.call.RemoteAssistantManager;

/** exitIfIdle, with System.exit turned into an exception the code's catch logs. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Both checkPermission overrides allow everything, so installing this manager blocks nothing
     * but exit.
     */
    static class CountingExits extends SecurityManager {
        int exits;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            // Throwing from checkExit stops System.exit before the JVM halts.
            throw new SecurityException("exit " + status);
        }
    }

    @After
    public void tearDown() {
        RemoteAssistantManager.INSTANCE.clearSession();
    }

    /**
     * SecurityManager APIs are marked for removal, hence the suppression.
     */
    @SuppressWarnings("removal")
    @Test
    public void exitIfIdleEndsTheProcessOnlyWhenNoAssistanceRunsAndNoScreenIsStarted() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CountingExits guard = new CountingExits();
        System.setSecurityManager(guard);
        try {
            // A started settings screen counts as a visible screen, so no exit follows even after
            // 3 s.
            ActivityController<SpaceSettingsActivity> settings = Robolectric.buildActivity(SpaceSettingsActivity.class).setup();
            app.exitIfIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(0, guard.exits);

            // Once stopped, the settings screen no longer blocks the exit, but the running session
            // now does.
            settings.pause().stop();
            MainActivityTest.startAssisting();
            app.exitIfIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(0, guard.exits);

            RemoteAssistantManager.INSTANCE.clearSession();
            app.exitIfIdle();
            // With neither condition left, nothing happens by 2900 ms; the extra 100 ms makes 3000
            // ms, when exactly one exit is attempted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(0, guard.exits);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, guard.exits);
        } finally {
            // Reset in finally so a failed assertion does not leave the manager installed for
            // other tests.
            System.setSecurityManager(null);
        }
    }
}
