/*
 * Extends the WebRTC SurfaceViewRenderer only to trace layout: each onLayout call logs the change
 * flag and the four edges at debug level under TAG, then passes the same values to the parent
 * unchanged.
 */
package com.vivo.librtcsdk.api;

import android.content.Context;
import android.util.AttributeSet;

import rtc.log.RtcLog;

import org.webrtc.SurfaceViewRenderer;

public class RtcSurfaceView extends SurfaceViewRenderer {
    public static String TAG = "RtcSurfaceView";
    public RtcSurfaceView(Context context) {
        super(context);
    }

    public RtcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        RtcLog.debug(TAG, "onLayout change:" + change + ":" + left + "," + top + "," + right + "," + bottom);
        super.onLayout(change, left, top, right, bottom);
    }
}
