/*
 * Animates by posting an invalidate about 16 ms after each draw, so each onDraw schedules the next
 * frame. Detaching the view removes the pending post. Subclasses paint each frame by overriding
 * drawFrame.
 */
package com.vivo.remoteassistance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** A view that redraws itself frame after frame while attached; subclasses paint each frame in drawFrame. */
public class BaseDrawView extends View {
    /**
     * 16 ms between frames is roughly 60 frames per second.
     */
    private static final long FRAME_MS = 16;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public BaseDrawView(Context context) {
        super(context);
    }

    public BaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
        // The loop lives only as long as onDraw keeps being called; if the view stops drawing, for
        // example while hidden, no further frame is posted until something else invalidates it.
        postDelayed(nextFrame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued frame so that no invalidate runs after the view has left the window.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    protected void drawFrame(Canvas canvas) {
    }
}
