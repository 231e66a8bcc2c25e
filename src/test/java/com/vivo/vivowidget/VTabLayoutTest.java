/*
 * Checks that VTabLayout's setScroll switch gates horizontal dragging: the same leftward swipe
 * leaves scrollX at 0 while it is off and moves the strip once it is on.
 */
package com.vivo.vivowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.vivo.remoteplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VTabLayoutTest {

    /**
     * Sends one drag of 160 px to the left: DOWN at x=180, eight MOVEs from 160 down to 20, each
     * 10 ms after the last, then CANCEL at 20, all on y=10.
     */
    private static void swipe(VTabLayout tabs) {
        long now = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 180, 10, 0));
        for (int x = 160; x >= 20; x -= 20) {
            tabs.dispatchTouchEvent(MotionEvent.obtain(now, now += 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 20, 10, 0));
    }

    @Test
    public void scrollsOnlyWhileScrollingIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_MaterialComponents_Light);
        VTabLayout tabs = new VTabLayout(activity);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Twelve tabs in scrollable mode inside a 200 px wide view leave room to scroll.
        for (int i = 0; i < 12; i++) {
            tabs.addTab(tabs.newTab().setText("tab " + i));
        }
        activity.setContentView(tabs, new ViewGroup.LayoutParams(200, 60));
        // Runs pending layout so the tab strip has its measured width before any swipe.
        ShadowLooper.idleMainLooper();

        tabs.setScroll(false);
        swipe(tabs);
        assertEquals(0, tabs.getScrollX());

        tabs.setScroll(true);
        swipe(tabs);
        assertTrue("scrolled to " + tabs.getScrollX(), tabs.getScrollX() > 0);
    }
}
