/*
 * Checks that the spring pager bounces back when pulled beyond its first page. A two-page adapter
 * is installed and laid out, and a synthetic drag to the right is fed through dispatchTouchEvent.
 * When the finger lifts, the test expects the pager back at its layout position at once, with the
 * drag distance moved into translationX. That offset must then decay to zero as the main looper
 * advances, and the current item must stay on the first page.
 */
package com.vivo.springkit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VivoViewPagerTest {

    /**
     * Builds a one-off event with its down and event times both set to now, at a fixed y of 100
     * and no meta state, and recycles it after dispatch so the pooled event is returned.
     */
    private static void touch(VivoViewPager pager, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        pager.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bouncesBackWhenDraggedPastItsFirstPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VivoViewPager pager = new VivoViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a bare View added to the container and returned as its own key, so
                // isViewFromObject can match them by identity.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        activity.setContentView(pager);
        // Runs the pending layout so that getLeft holds the resting position before any touch
        // arrives.
        ShadowLooper.idleMainLooper();
        int restLeft = pager.getLeft();

        touch(pager, MotionEvent.ACTION_DOWN, 100);
        // Moves to 140, 180, and so on up to 380, seven steps of 40 px; the next value, 420,
        // exceeds 400, so the lift at 400 is a final 20 px step.
        for (int x = 140; x <= 400; x += 40) {
            touch(pager, MotionEvent.ACTION_MOVE, x);
        }
        assertTrue("dragged to " + pager.getLeft(), pager.getLeft() > restLeft);

        int dragged = pager.getLeft() - restLeft;
        touch(pager, MotionEvent.ACTION_UP, 400);
        // the page is put back in place and the spring carries its offset home
        assertEquals(restLeft, pager.getLeft());
        assertEquals(dragged, pager.getTranslationX(), 0f);
        // Two seconds of looper time let the spring settle to exactly zero; the page index stays 0
        // because the drag ran past the first page.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, pager.getTranslationX(), 0f);
        assertEquals(0, pager.getCurrentItem());
    }
}
