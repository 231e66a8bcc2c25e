/*
 * Sets up a 400 px tall list of 200 rows, each 100 px high. It wires a FlingSnapHelper in as the
 * fling listener, with a fling estimator and a snap callback that scrolls by the distance it is
 * given, then flings at 6000 px/s. The helper's predicted target must lie beyond the second row,
 * and the callback must receive the full fling velocity. After five seconds of looper time, the
 * target row must be the first fully visible row with its top at 0.
 */
package com.vivo.springkit.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.spring.FlingEstimator;
import lib.motion.spring.animation.SnapCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlingSnapHelperTest {

    @Test
    public void flingSettlesOnAnItemFoundFromTheFlingDistance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is a fixed 100 px tall, so row positions follow from the scroll offset
                // alone.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 200 rows of 100 px give 20000 px of content in a 400 px window.
                return 200;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        ShadowLooper.idleMainLooper();

        // the caller hands the helper its list, estimator and the last stretch of the snap
        FlingSnapHelper helper = new FlingSnapHelper();
        helper.recyclerView = list;
        helper.flingEstimator = new FlingEstimator();
        int[] handedOver = new int[2];
        helper.snapCallback = new SnapCallback() {
            @Override
            public void start(int distance, int velocity) {
                handedOver[0] = distance;
                handedOver[1] = velocity;
                list.smoothScrollBy(0, distance);
            }

            @Override
            public void startWithSpring(int distance, int velocity, double tension, double friction) {
                start(distance, velocity);
            }
        };
        list.setOnFlingListener(helper);

        // Asks for the target with the same velocity the fling will use, so the landing row can be
        // compared with it afterwards.
        int target = helper.findTargetSnapPosition(layoutManager, 0, 6000);
        assertTrue(target > 1);
        // RecyclerView.fling reports whether the fling was taken, here by the helper set as fling
        // listener.
        assertTrue(list.fling(0, 6000));
        // Five seconds of looper time is enough for the smooth scroll to finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // The helper passes the fling velocity through to the callback unchanged.
        assertEquals(6000, handedOver[1]);
        assertEquals(target, layoutManager.findFirstCompletelyVisibleItemPosition());
        // A top of 0 means the target row sits exactly at the list's top edge, not just somewhere
        // on screen.
        assertEquals(0, layoutManager.findViewByPosition(target).getTop());
    }
}
