/*
 * Robolectric tests for the launcher screen. Each test builds MainActivity, clicks one of its
 * entries and checks what follows: the Intent the screen queued, the dialog it showed or the
 * fragment it added. start() grants READ_PHONE_STATE before the screen is set up. The last test
 * skips that grant and delivers a denial by hand. The network is set through
 * OldAppTestSupport.network before the screen is built, because the offer-help entry opens the
 * code dialog on Wi-Fi but a fragment with a notify checkbox on mobile data.
 */
package com.vivo.remoteassistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.vivo.remoteassistance.activity.DebugSettingActivity;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;
import com.vivo.remoteassistance.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainActivityTest {

    /**
     * The grant must come before setup() runs the lifecycle, so that the screen already holds the
     * permission when it checks for it.
     */
    private MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Wi-Fi is active, so the offer-help entry should go straight to the code-entry dialog.
        OldAppTestSupport.network(true);
        MainActivity activity = start();
        activity.findViewById(R.id.help1_picture).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each assertion
        // sees only the start caused by the click just before it.
        assertEquals(RemoteHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The debug switch is tapped seven times, and the screen is then expected to have queued
        // DebugSettingActivity.
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.debugSwitch).performClick();
        }
        assertEquals(DebugSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.offer_help1_pic).performClick();
        // The dialog's custom view is cast to EditText, so the dialog's whole view must be the
        // input field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so that the ControlActivity start is queued
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        // The typed code reaches ControlActivity unchanged as the "sessionId" extra.
        assertEquals("12345678", next.getStringExtra("sessionId"));
    }

    @Test
    public void mobileDataWarnsBeforeTheOpcode() {
        // Only mobile data is connected, so the same entry should show the data warning instead of
        // the code dialog.
        OldAppTestSupport.network(false);
        MainActivity activity = start();
        activity.findViewById(R.id.offer_help1_pic).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The warning is the first fragment in the support FragmentManager, and it is recognised
        // by its cb_notify view.
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.cb_notify));
    }

    @Test
    public void refusedPhonePermissionCloses() {
        // No permission is granted here; the denial arrives through onRequestPermissionsResult
        // with request code 1000, as if the user had refused.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
