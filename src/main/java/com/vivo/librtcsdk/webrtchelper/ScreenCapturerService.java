/*
 * Foreground service that holds a screen-capture grant and builds the WebRTC screen capturer from
 * it. onStartCommand stores the media-projection result intent, starts in the foreground with a
 * notification passed in the intent, and asks WebrtcClient to bind. A bound caller reaches the
 * service through LocalBinder and calls createCapturer(), which must come after onStartCommand
 * because it reads the stored grant. createCapturer also registers a display listener that keeps
 * the shared RtcSdk.virtualDisplays list in step with added and removed displays. onDestroy
 * unbinds from WebrtcClient and removes that listener.
 */
package com.vivo.librtcsdk.webrtchelper;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import rtc.core.RtcConfig;
import rtc.callback.RtcSdk;
import rtc.client.WebrtcClient;
import rtc.log.RtcLog;

import org.webrtc.Logging;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public class ScreenCapturerService extends Service {
    public static String tag = "ScreenCapturerService";

    /**
     * Intent action that makes onStartCommand tear the service down instead of starting capture.
     */
    public static String forceStopAction = "ACTION_FORCE_STOP";
    public DisplayManager.DisplayListener displayListener;
    public DisplayManager displayManager;

    public static String getTag() {
        return tag;
    }

    /**
     * Result intent of the screen-capture permission prompt, read from EXTRA_INTENT in
     * onStartCommand.
     */
    public Intent mediaProjectionPermissionData;

    /**
     * Set by createCapturer; null until then, which onConfigurationChanged checks.
     */
    public ScreenCapturerAndroid capturer;

    public class LocalBinder extends Binder {
        public ScreenCapturerService getService() {

            return ScreenCapturerService.this;
        }
    }

    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        RtcLog.debug(tag, "onBind");
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RtcLog.warn(tag,"onConfigurationChanged:"+newConfig);
        // Orientation changes are forwarded to the capturer and ignored before createCapturer has
        // run.
        if (capturer != null)
            capturer.onOrientationChanged(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        RtcLog.debug(tag, "onDestroy");
        WebrtcClient.getInstance().unbindScreenCapturerService();
        // The display listener exists only if createCapturer ran, so removal is skipped otherwise.
        if (displayManager != null)
            displayManager.unregisterDisplayListener(displayListener);
        super.onDestroy();
    }


    public VideoCapturer createCapturer() {

        capturer = new ScreenCapturerAndroid(mediaProjectionPermissionData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                RtcLog.debug(getTag(), "User revoked permission to capture the screen.");

                WebrtcClient.getInstance().onMediaProjectionStop();

            }
        });
        displayManager = (DisplayManager) RtcConfig.appContext.getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                VirtualDisplay virtualDisplay1 = findVirtualDisplayById(displayId);
                Logging.d(getTag(), "onDisplayAdded:" + displayId + ";virtualDisplay1:" + virtualDisplay1);
                // findVirtualDisplayById searches only the capturer's own list, so a display is
                // added to RtcSdk.virtualDisplays only if the capturer already holds it;
                // contains() keeps duplicates out.
                if (virtualDisplay1 != null && !RtcSdk.virtualDisplays.contains(virtualDisplay1))
                    RtcSdk.virtualDisplays.add(virtualDisplay1);
                // Reassigns the shared list to the capturer on every event, even when no display
                // matched.
                capturer.virtualDisplays = RtcSdk.virtualDisplays;
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                VirtualDisplay virtualDisplay1 = findVirtualDisplayById(displayId);
                Logging.d(getTag(), "onDisplayRemoved:" + displayId + ";virtualDisplay1:" + virtualDisplay1);

                if (virtualDisplay1 != null)
                    RtcSdk.virtualDisplays.remove(virtualDisplay1);
                capturer.virtualDisplays = RtcSdk.virtualDisplays;
            }

            @Override
            public void onDisplayChanged(int displayId) {

            }
        };
        // A null handler delivers callbacks on the looper of the thread calling createCapturer.
        displayManager.registerDisplayListener(displayListener, null);
        return capturer;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RtcLog.debug(tag, "onStartCommand");
        // stopForeground(true) also removes the notification, and START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        if (intent.getAction() != null && intent.getAction().equals(forceStopAction)) {
            RtcLog.debug(tag, "ACTION_FORCE_STOP START_NOT_STICKY");
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        mediaProjectionPermissionData = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A missing grant is logged but does not stop the service from going foreground.
        if (mediaProjectionPermissionData == null) {
            RtcLog.wtf(tag, "error get mediaProjectionPermissionResultData");
        }
        Notification notification = (Notification) intent.getExtras().get("notification");
        // The notification id comes from the notifyid extra, with 8888 used when that extra is
        // absent.
        startForeground(intent.getIntExtra("notifyid", 8888), notification);
        WebrtcClient.getInstance().bindScreenCapturerService();
        return Service.START_NOT_STICKY;
    }

    /**
     * 根据显示设备ID找到对应的VirtualDisplay
     */
    public final VirtualDisplay findVirtualDisplayById(int displayId) {
        // 获取Capturer中的All VirtualDisplays
        for (VirtualDisplay virtualDisplay : capturer.virtualDisplays) {
            // Skips entries that are null or have no display, and returns the first match by id or
            // null. Needs capturer to be non-null, so it is only safe after createCapturer.
            if (virtualDisplay == null || virtualDisplay.getDisplay() == null) {
                continue;
            }
            if (virtualDisplay.getDisplay().getDisplayId() == displayId) {
                return virtualDisplay;
            }
        }
        return null;
    }

}
