/*
 * Checks that BbkMoveBoolButton toggles on a tap and on a drag, and that its listener is told once
 * per change. The switch is placed in a parent layout, and raw MotionEvents are fed to
 * onTouchEvent. The main looper is idled after each gesture so the posted work finishes before the
 * state is read.
 */
package com.vivo.vivowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BbkMoveBoolButtonTest {

    /**
     * Each call builds one MotionEvent at y = 10 with equal down and event times, and recycles it
     * after dispatch.
     */
    private static void touch(BbkMoveBoolButton button, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        button.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void togglesOnTapAndDragAndTellsItsListener() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        BbkMoveBoolButton button = new BbkMoveBoolButton(app);
        parent.addView(button);
        List<Boolean> told = new ArrayList<>();
        // The listener records every checked value it is told, in order.
        button.setOnBBKCheckedChangeListener((b, checked) -> told.add(checked));

        assertTrue(button.isChecked()); // a new switch starts on
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        // The main looper is idled for 1 s to run work the gesture posted, so the state below is
        // final.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(button.isChecked());

        // a drag to the right past the slop and along the track turns it on
        float start = 100;
        // Two pixels past the touch slop, the first move counts as a drag and not a tap.
        float slop = button.touchSlop + 2;
        touch(button, MotionEvent.ACTION_DOWN, start);
        touch(button, MotionEvent.ACTION_MOVE, start + slop);
        // A second move by the track's end position carries the thumb along the whole track.
        touch(button, MotionEvent.ACTION_MOVE, start + slop + button.trackEndX);
        touch(button, MotionEvent.ACTION_UP, start + slop + button.trackEndX);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.isChecked());

        // Each gesture told the listener exactly once, first false and then true.
        assertEquals(List.of(false, true), told);
    }
}
