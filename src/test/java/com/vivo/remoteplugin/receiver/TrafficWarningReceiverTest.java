/*
 * Sends the data-usage broadcast straight to the receiver's onReceive, first with usage just under
 * the threshold and then with usage equal to it, and checks that only the second one shows a
 * toast.
 */
package com.vivo.remoteplugin.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.vivo.remoteplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ROM's data-usage broadcast: a toast once usage reaches the threshold. */
@RunWith(RobolectricTestRunner.class)
public class TrafficWarningReceiverTest {
    /**
     * Builds the broadcast intent the receiver handles, with type 0 and with both amounts as long
     * extras.
     */
    static Intent usage(long cur, long threshold) {
        return new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS").putExtra("type", 0)
                .putExtra("cur_usage", cur).putExtra("threshold", threshold);
    }

    @Test
    public void showsTheThresholdToastOnlyOnceUsageReachesIt() {
        Context app = RuntimeEnvironment.getApplication();
        TrafficWarningReceiver receiver = new TrafficWarningReceiver();

        receiver.onReceive(app, usage(99L, 100L));
        // 99 against a threshold of 100 is below it, so no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());

        receiver.onReceive(app, usage(100L, 100L));
        // Usage equal to the threshold counts as reached.
        assertEquals(app.getString(R.string.flow_threshold), ShadowToast.getTextOfLatestToast());
    }
}
