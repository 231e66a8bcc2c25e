/*
 * Builds a vertical refresh and load-more layout from a 100 px header, a list and a 100 px footer.
 * It drags the content down past the header and then up past the footer through the nested-scroll
 * callbacks, checking the status string after each drag. A shared list records, in order, the
 * calls into the header, the footer and the two listeners, and the final assertion fixes that
 * order.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NestedScrollRefreshLoadMoreLayoutTest {

    /**
     * Drives one whole gesture: start, 15 unconsumed scrolls of step px each (900 px in all for a
     * step of ±60), stop, then up to 200 frames of computeScroll until the layout's scroller
     * finishes.
     */
    private static void drag(NestedScrollRefreshLoadMoreLayout layout, RecyclerView list, int step) {
        layout.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
        layout.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
        for (int i = 0; i < 15; i++) {
            layout.onNestedScroll(list, 0, 0, 0, step);
        }
        layout.onStopNestedScroll(list);
        for (int i = 0; i < 200 && !layout.getOverScroller().isFinished(); i++) {
            SystemClock.sleep(16);
            layout.computeScroll();
        }
    }

    @Test
    public void refreshesPastTheHeaderAndLoadsMorePastTheFooter() {
        List<String> told = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollRefreshLoadMoreLayout layout = new NestedScrollRefreshLoadMoreLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new RefreshHeaderLayoutAdapter(activity) {
            @Override
            public void onRefresh() {
                told.add("header refresh");
            }
        }, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(new LoadMoreFooterLayoutAdapter(activity) {
            @Override
            public void onStop() {
                told.add("footer stop");
            }
        }, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        // Called by hand because the layout is built in code and never inflated; the header, list
        // and footer are already added at this point.
        layout.onFinishInflate();
        // Refresh and load more are each enabled explicitly, after the children are in place.
        layout.setRefreshEnabled(true).setLoadMoreEnabled(true);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        // The listeners are set as plain fields after the layout is shown.
        layout.refreshListener = () -> told.add("refresh");
        layout.loadMoreListener = () -> told.add("load more");

        // A step of -60 drags down past the 100 px header, which must leave the layout refreshing.
        drag(layout, list, -60);
        assertEquals("status_refreshing", layout.getCurrentStatus());

        // the app puts the content back when its refresh is done; a touch at rest clears the status
        layout.resetContentPosition();
        long now = SystemClock.uptimeMillis();
        // Down and cancel at the same point make a touch with no movement.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 300, 0));
        // A step of 60 drags up past the 100 px footer, which must leave the layout loading more.
        drag(layout, list, 60);
        assertEquals("status_loading_more", layout.getCurrentStatus());
        // Runs any callback the layout posted to the main looper before the call order is checked.
        ShadowLooper.idleMainLooper();

        // The header's onRefresh must come before the refresh listener, and the footer's onStop
        // before the load-more listener.
        assertEquals(List.of("header refresh", "refresh", "footer stop", "load more"), told);
    }
}
