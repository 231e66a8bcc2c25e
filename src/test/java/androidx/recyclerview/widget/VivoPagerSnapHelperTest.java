/*
 * Under Robolectric, checks that the pager snap helper ends a fling with a page exactly in place,
 * and that attaching it to a second list releases the first. pages() builds a 400-pixel horizontal
 * list of five pages, each filling the list.
 */
package androidx.recyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VivoPagerSnapHelperTest {

    /** A horizontal list of five pages, each as wide as the list. */
    static RecyclerView pages(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        // Horizontal and not reversed, so positions run left to right and a positive x scroll
        // moves toward page 1.
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // MATCH_PARENT in both directions makes every page 400 by 400, one page per
                // screen.
                page.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void settlesOnTheNextPageAfterAFling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = pages(activity);
        VivoPagerSnapHelper helper = new VivoPagerSnapHelper();
        helper.attachToRecyclerView(list);

        // Starting 60 px into page 0 puts the fling off a page boundary, so the helper must pick a
        // target page.
        list.scrollBy(60, 0);
        assertTrue(list.fling(9000, 0));
        // Three seconds of main-looper clock let the fling and the snap after it finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(1, layoutManager.findFirstCompletelyVisibleItemPosition());
        // A left edge of 0 shows that page 1 sits flush, not merely that it is fully visible.
        assertEquals(0, layoutManager.findViewByPosition(1).getLeft());
    }

    @Test
    public void attachingToAnotherListLeavesTheFirstOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView first = pages(activity);
        RecyclerView second = new RecyclerView(activity);
        VivoPagerSnapHelper helper = new VivoPagerSnapHelper();
        helper.attachToRecyclerView(first);
        // The second list has no adapter or layout; only the hand-over of the fling listener is
        // checked.
        helper.attachToRecyclerView(second);

        assertNull(first.getOnFlingListener());
        assertSame(helper, second.getOnFlingListener());
    }
}
