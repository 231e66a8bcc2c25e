/*
 * Stand-in for the vendor web SDK's looper factory (not on any registry): a looper that calls its
 * spring system once per display frame (Choreographer) between start() and stop().
 */
package com.vivo.ic.webview.rebound.springkit.rebound;

import android.os.SystemClock;
import android.view.Choreographer;

public final class AndroidSpringLooperFactory {
    private AndroidSpringLooperFactory() {
    }

    public static SpringLooper createSpringLooper() {
        return new ChoreographerLooper();
    }

    static final class ChoreographerLooper extends SpringLooper {
        private final Choreographer choreographer = Choreographer.getInstance();
        private boolean started;
        private long lastTime;
        private final Choreographer.FrameCallback frame = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (!started || mSpringSystem == null) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                mSpringSystem.loop(now - lastTime);
                lastTime = now;
                choreographer.postFrameCallback(this);
            }
        };

        @Override
        public void start() {
            if (started) {
                return;
            }
            started = true;
            lastTime = SystemClock.uptimeMillis();
            choreographer.removeFrameCallback(frame);
            choreographer.postFrameCallback(frame);
        }

        @Override
        public void stop() {
            started = false;
            choreographer.removeFrameCallback(frame);
        }
    }
}
