package com.vivo.librtcsdk.webrtchelper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.vivo.vcode.TrackerTestSupport;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;

import rtc.callback.CallRoute;
import rtc.callback.MediaOptions;
import rtc.callback.RtcSdk;
import rtc.client.WebrtcClient;
import rtc.core.RtcImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenCapturerServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    TrackerServer tracker;

    @Before
    public void setUp() throws Exception {
        TrackerTestSupport.reset();
        tracker = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        RtcSdk.deInit();
        tracker.stop();
        TrackerTestSupport.awaitTrackerThread();
        ConfigSpManager.spCache.clear();
    }

    @Test
    public void grantedServiceGoesForegroundFeedsTheCapturerAndForceStops() {
        RtcSdk.init(app);
        Notification notification = new Notification.Builder(app, "rtc").setSmallIcon(android.R.drawable.ic_media_play).build();
        Intent start = new Intent(app, ScreenCapturerService.class)
                .putExtra(Intent.EXTRA_INTENT, new Intent()).putExtra("notification", notification);
        ServiceController<ScreenCapturerService> controller = Robolectric.buildService(ScreenCapturerService.class, start).create();
        ScreenCapturerService service = controller.get();
        // the host binds to the already running service, as the system would
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapturerService.class), service.onBind(start));

        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertSame(service.capturer, WebrtcClient.getInstance().videoCapturer);

        MediaOptions options = new MediaOptions(new MediaOptions.VideoParams(), new MediaOptions.AudioParams());
        options.videoParams.source = MediaOptions.VideoSource.VIDEO_SOURCE_SCREEN;
        RtcSdk.setWebrtc(options, null, null, new CallRoute(2, "2002", "1001"));
        assertSame(service.capturer, RtcImpl.INSTANCE.peerConnectionClient.videoCapturer);

        controller.withIntent(new Intent(app, ScreenCapturerService.class).setAction(ScreenCapturerService.forceStopAction)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        RtcSdk.releaseWebrtc();
    }
}
