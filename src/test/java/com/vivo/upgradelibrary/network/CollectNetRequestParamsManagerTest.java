/*
 * Calls collectParams from two threads at once to check that each returned map keeps the origin of
 * its own request. The helper thread asks 500 times for buried-data parameters with the
 * sure-update origin and expects 11. The test thread asks 500 times for download parameters and
 * expects 2. Any mismatch bumps a shared AtomicInteger, and join makes the count complete before
 * it is asserted to be zero.
 */
package com.vivo.upgradelibrary.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager.RequestType;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectNetRequestParamsManagerTest {
    @Test
    public void aDownloadStartedWithTheClickReportKeepsEachRequestsOrigin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preferences manager must be initialised before collectParams runs.
        ModifySharedPreferencesManager.getInstance().init(app); // as UpgrageModleHelper's init does
        AtomicInteger wrong = new AtomicInteger();
        // The "sure" report (11) goes out on the buried-point thread while the download (2) starts.
        Thread report = new Thread(() -> {
            for (int i = 0; i < 500; i++) {
                if (!"11".equals(CollectNetRequestParamsManager.collectParams(RequestType.BuriedData, app,
                        CollectNetRequestParamsManager.ORIGIN_CODE_SURE_UPDATE, 2, false, 1).get("origin"))) {
                    wrong.incrementAndGet();
                }
            }
        });
        report.start();
        for (int i = 0; i < 500; i++) {
            if (!"2".equals(CollectNetRequestParamsManager.collectParams(RequestType.DownloadApk, app).get("origin"))) {
                wrong.incrementAndGet();
            }
        }
        report.join();
        assertEquals(0, wrong.get());
    }
}
