/*
 * Checks that a stored event leaves the device through the scheduled report job. The test stores
 * an event, finds the report and quality jobs among the platform JobScheduler's pending jobs and
 * runs the report job's parameters through VCodeJobService. It then expects the stored event at
 * /reportod. The network is faked as connected Wi-Fi, and the app module's sampling is set to 100
 * for both screen-on and charging reports.
 */
package com.vivo.vcodeimpl.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.db.single.SingleDbProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VCodeJobServiceTest {
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        TrackerTestSupport.reset();
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scheduledReportJobRunsThroughTheServiceAndUploadsStoredEvents() throws Exception {
        // Robolectric reports no active network by default, so a connected Wi-Fi network is set
        // before anything starts.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // postType "1" stores this event instead of sending it at once.
        server.putConfig("S841", TrackerTestSupport.config("S841", "1", "1"));
        // The report job samples by the app's own module's config (the manifest's A676): always report.
        JSONObject self = TrackerTestSupport.config("A676");
        self.put("module", new JSONObject().put("mScreenOnSampleReport", 100).put("mChargingSampleReport", 100));
        server.putConfig("A676", self);
        // This is set before start, which reads it. reset put it back to 0.
        TrackerConfig.setPowerModule(2);
        TrackerTestSupport.start("S841");
        TrackerTestSupport.next(server, "/api/v1/rule/get.do");
        Tracker.onSingleEvent(new SingleEvent("S841", "S841|1", System.currentTimeMillis(), 0, null));
        // Storing happens off the test thread, so this polls for up to 5 s.
        for (int i = 0; i < 100 && SingleDbProvider.getInstance().getCount("S841") == 0; i++) {
            Thread.sleep(50);
        }

        JobInfo reportJob = null;
        JobInfo qualityJob = null;
        // The pending jobs of the platform scheduler are scanned, and each is identified by its
        // "smc_job_name" extra.
        for (JobInfo info : ((android.app.job.JobScheduler) JobScheduler.getInstance().getContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if ("ReprotJob".equals(info.getExtras().getString("smc_job_name"))) {
                reportJob = info;
            } else if ("QualityReportJob".equals(info.getExtras().getString("smc_job_name"))) {
                qualityJob = info;
            }
        }
        assertNotNull(reportJob);
        assertNotNull(qualityJob);
        // The report job must be bound to VCodeJobService, or the platform would never start this
        // service for it.
        assertEquals(VCodeJobService.class.getName(), reportJob.getService().getClassName());

        VCodeJobService service = Robolectric.setupService(VCodeJobService.class);
        // The parameters reuse the pending job's id and extras so the service picks the report
        // job. True means the job's work goes on after onStartJob returns.
        assertTrue(service.onStartJob(new JobParameters(null, null, reportJob.getId(), reportJob.getExtras(),
                null, null, 0, false, false, false, null, null, null)));

        TrackerServer.Request report = TrackerTestSupport.next(server, "/api/v1/data/reportod");
        assertEquals("S841|1", report.body.getJSONArray("events").getJSONObject(0).getString("eid"));
    }
}
