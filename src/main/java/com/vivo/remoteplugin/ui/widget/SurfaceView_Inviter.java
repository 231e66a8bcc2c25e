/*
 * Extends RtcSurfaceView and forwards its surface-created event, its first rendered frame and its
 * touch input to a single TouchEventListener. Each touch is clamped to the view bounds, multiplied
 * by scale, and rotated into a landscape frame when width exceeds height, then passed on.
 * Consecutive ACTION_UP events are collapsed into one. surfaceCreated calls the listener without a
 * null check, so the listener has to be set before the surface is created. The other callbacks do
 * nothing while it is unset.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.vivo.librtcsdk.api.RtcSurfaceView;

public class SurfaceView_Inviter extends RtcSurfaceView {
    public TouchEventListener touchListener = null;
    /**
     * Multiplier applied to the clamped view coordinates before they are forwarded.
     */
    public float scale = 1.0f;
    /**
     * width and height are set by callers. When width exceeds height, the touch point is rotated,
     * and height is used to flip the axis.
     */
    public int width = 0;
    public int height = 0;
    /**
     * Starts as ACTION_DOWN so that the first ACTION_UP of the view's life is forwarded.
     */
    public int lastAction = MotionEvent.ACTION_DOWN;


    public SurfaceView_Inviter(Context context) {
        super(context);
    }

    public SurfaceView_Inviter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);
        touchListener.onSurfaceCreated();
    }

    @Override
    public void onFirstFrameRendered() {
        if (touchListener!=null) {
            touchListener.onFirstFrameRendered();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (touchListener != null) {
            float mx = event.getX();
            float my = event.getY();
            // A point outside the view is clamped and ends the gesture
            if (mx < 0) {
                event.setAction(MotionEvent.ACTION_UP);
                mx = (float) 0.01;
            }
            if (mx > getWidth()) {
                mx = getWidth();
                event.setAction(MotionEvent.ACTION_UP);
            }

            if (my < 0) {
                event.setAction(MotionEvent.ACTION_UP);
                my = (float) 0.01;
            }
            if (my > getHeight()) {
                my = getHeight();
                event.setAction(MotionEvent.ACTION_UP);
            }

            // The event is changed in place, so the listener receives the adjusted coordinates in
            // the same MotionEvent object.
            event.setLocation(mx * scale, my * scale);

            // Rotate the point when the remote screen is wider than tall
            if (width > height){
                // Example with scale 1 and height 1080: a touch at (100, 200) becomes (200, 980).
                event.setLocation(my * scale, height - (mx * scale));
            }

            // Drop a repeated ACTION_UP
            if(lastAction == MotionEvent.ACTION_UP && event.getAction() == MotionEvent.ACTION_UP){
                return false;
            }
            // Only actions that pass the filter are recorded, so a dropped duplicate ACTION_UP
            // does not change the state.
            lastAction = event.getAction();
            touchListener.onTouch(event);
            // Returning true consumes the gesture, so the view keeps receiving the MOVE and UP
            // events that follow a DOWN.
            return true;
        }
        return false;
    }

    public interface TouchEventListener {
        void onTouch(MotionEvent e);
        void onSurfaceCreated();
        void onFirstFrameRendered();
    }

    public void setTouchEventListener(TouchEventListener l) {
        touchListener = l;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        super.surfaceChanged(surfaceHolder, i, i1, i2);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.surfaceDestroyed(surfaceHolder);
    }
}
