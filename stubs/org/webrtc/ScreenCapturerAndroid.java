/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 * It holds the MediaProjection grant; initialize turns it into a MediaProjection, startCapture
 * makes a virtual display of the asked size (listed in virtualDisplays), whose frames go nowhere.
 */
package org.webrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenCapturerAndroid implements VideoCapturer {
    public List<VirtualDisplay> virtualDisplays = new ArrayList<>();
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private MediaProjection mediaProjection;
    private int orientation;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public void initialize(Context context) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, mediaProjectionPermissionResultData);
        if (mediaProjection != null) {
            mediaProjection.registerCallback(mediaProjectionCallback, null);
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (mediaProjection != null) {
            virtualDisplays.add(mediaProjection.createVirtualDisplay("WebRTC_ScreenCapture", width, height, 400,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null, null));
        }
    }

    @Override
    public void stopCapture() {
        for (VirtualDisplay display : virtualDisplays) {
            if (display != null) {
                display.release();
            }
        }
        virtualDisplays.clear();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        stopCapture();
        startCapture(width, height, framerate);
    }

    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void dispose() {
        stopCapture();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
