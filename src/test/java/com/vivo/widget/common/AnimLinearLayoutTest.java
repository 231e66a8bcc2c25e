/*
 * Checks AnimLinearLayout's press feedback when enableAnim is on with animType 5: a press held for
 * 400 ms leaves it at scale 0.95 and alpha 0.2, a release brings both back to 1 within 400 ms, and
 * the click listener still fires.
 */
package com.vivo.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.vivo.remoteplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimLinearLayoutTest {

    /**
     * Dispatches a single event at (50, 50), the middle of the 100 by 100 layout, and recycles it
     * once dispatch returns.
     */
    private static void touch(AnimLinearLayout layout, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, 50, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void shrinksAndFadesOnPressRestoresOnReleaseAndDeliversTheClick() {
        Application app = RuntimeEnvironment.getApplication();
        // scale (1) and alpha (4), as a layout with enableAnim asks for them
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAnim, "true")
                .addAttribute(R.attr.animType, "5")
                .build();
        // With animType 5 = 1 + 4 both effects run; the view is created on the application context
        // and only then set as an activity's content.
        AnimLinearLayout layout = new AnimLinearLayout(app, attrs);
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(layout, new ViewGroup.LayoutParams(100, 100));
        ShadowLooper.idleMainLooper();
        // A one-element array lets the lambda record the click.
        boolean[] clicked = {false};
        layout.setOnClickListener(v -> clicked[0] = true);

        touch(layout, MotionEvent.ACTION_DOWN);
        // Advances the main looper 400 ms so the press animation has run to its end values.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0.95f, layout.getScaleX(), 0.001f);
        assertEquals(0.2f, layout.getAlpha(), 0.001f);

        touch(layout, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1f, layout.getScaleX(), 0.001f);
        assertEquals(1f, layout.getAlpha(), 0.001f);
        assertTrue(clicked[0]);
    }
}
