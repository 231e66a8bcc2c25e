/*
 * Runs the log screen against loopback NAT servers. The test enters two values, taps start, then
 * waits until the log list shows an entry containing initEnv and the NAT server knows a client
 * under the registered session id. NatClientBootstrap.finish() runs in finally, so the client
 * stops even when a wait times out.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.server.LoopbackNatServers;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.OldAppTestSupport;
import com.vivo.remoteassistance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LogShowActivityTest {
    @Test
    public void startsTheNatClientAndListsItsLog() throws Exception {
        try (LoopbackNatServers servers = new LoopbackNatServers()) {
            LogShowActivity activity = Robolectric.buildActivity(LogShowActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.param1)).setText("imei-1");
            ((EditText) activity.findViewById(R.id.param2)).setText("unique-1");
            activity.findViewById(R.id.start).performClick();
            ListView log = activity.findViewById(R.id.logList);
            // waitFor idles the main looper between polls, so log lines posted from the client's
            // thread can reach the adapter.
            OldAppTestSupport.waitFor(() -> log.getAdapter().getCount() > 0);
            assertTrue(log.getAdapter().getItem(0).toString().contains("initEnv"));
            // REG_INFO stays null until registration completes; the guard keeps the poll from
            // throwing before then.
            OldAppTestSupport.waitFor(() -> servers.client(com.vivo.nat.client.util.Constants.REG_INFO == null ? ""
                    : com.vivo.nat.client.util.Constants.REG_INFO.getSessionId()) != null);
        } finally {
            NatClientBootstrap.finish();
        }
    }
}
