/*
 * Checks the spring layout's over-scroll in three cases. A nested pull past the top must translate
 * the child down and then spring back. A fling in view-pager mode must bounce by more than 20 px
 * and settle at 0. A horizontal fling toward a left edge whose bounce is off must start nothing.
 * The spring is driven by calling computeScroll by hand, with a 16 ms sleep before each frame.
 */
package com.vivo.springkit.nestedScroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NestedScrollLayoutTest {

    @Test
    public void pullPastTheTopEdgeSpringsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollLayout layout = new NestedScrollLayout(activity, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView child = new RecyclerView(activity);
        child.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(child);
        // Called by hand because the layout is built in code and never inflated.
        layout.onFinishInflate();
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        // the list is at its top, so the pull it leaves unconsumed drags the content down
        assertTrue(layout.onStartNestedScroll(child, child, ViewCompat.SCROLL_AXIS_VERTICAL));
        layout.onNestedScrollAccepted(child, child, ViewCompat.SCROLL_AXIS_VERTICAL);
        for (int i = 0; i < 5; i++) {
            // Five unconsumed scrolls of dy -40 each; at the list's top this is a pull downward.
            layout.onNestedScroll(child, 0, 0, 0, -40);
        }
        float pulled = child.getTranslationY();
        // The direction is checked as well: the pull must move the child down.
        assertTrue("pulled " + pulled, pulled > 0);

        layout.onStopNestedScroll(child);
        for (int i = 0; i < 200 && child.getTranslationY() != 0; i++) {
            SystemClock.sleep(16);
            layout.computeScroll();
        }
        assertEquals(0f, child.getTranslationY(), 0f);
    }

    @Test
    public void verticalPagerBouncesOnTheVerticalAxis() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollLayout layout = new NestedScrollLayout(activity, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView child = new RecyclerView(activity);
        child.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(child);
        layout.onFinishInflate();
        // Pager mode is switched on after onFinishInflate and before the screen is shown.
        layout.setIsViewPager(true);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        // a page fling reaches the top edge with this velocity
        layout.mOverScroller.fling(0, 0, 0, -6000, 0, 0, -100000, 0);
        SystemClock.sleep(16);
        // One 16 ms step so that the scroller has a current position and velocity before
        // overScroll is called.
        layout.mOverScroller.computeScrollOffset();
        // Reports an over-scroll of -10 on y; the layout must turn it into a bounce that runs
        // until the scroller finishes.
        layout.overScroll(0, -10);

        // Tracks the largest absolute translation seen, since the bounce must reach beyond 20 px
        // before it returns to 0.
        float farthest = 0;
        for (int i = 0; i < 200 && !layout.mOverScroller.isFinished(); i++) {
            SystemClock.sleep(16);
            layout.computeScroll();
            farthest = Math.max(farthest, Math.abs(child.getTranslationY()));
        }
        assertTrue("bounced " + farthest, farthest > 20);
        assertEquals(0f, child.getTranslationY(), 0f);
    }

    @Test
    public void horizontalFlingTowardADisabledLeftEdgeStartsNoBounce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same checks run on NestedScrollLayout and NestedScrollLayout3; the class name
        // identifies which one failed.
        for (NestedScrollLayout layout : new NestedScrollLayout[] {
                new NestedScrollLayout(activity, null), new NestedScrollLayout3(activity, null)}) {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            RecyclerView child = new RecyclerView(activity);
            child.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            layout.addView(child);
            layout.onFinishInflate();
            // Only the left edge's bounce is off, while the right edge's stays on, so the result
            // depends on which way the fling goes.
            layout.setLeftOverScrollEnable(false);
            layout.setRightOverScrollEnable(true);

            // a negative velocityX flings toward the left edge, whose bounce is off
            assertFalse(layout.onNestedPreFling(child, -3000, 0));
            // The fling is not consumed and the scroller stays idle, so no bounce was started.
            assertTrue(layout.getClass().getSimpleName(), layout.mOverScroller.isFinished());
        }
    }
}
