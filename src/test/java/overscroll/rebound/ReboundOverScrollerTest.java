/*
 * Runs ReboundOverScroller through a fling, a cubic spring-back, a bounce and a range-clamped
 * fling on a simulated 16 ms frame clock, comparing where each ends with the estimates the
 * scroller exposes in scrollerY before it runs.
 */
package overscroll.rebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReboundOverScrollerTest {

    /**
     * Steps the scroller once per 16 ms of clock until computeScrollOffset reports done, capped at
     * 2000 frames, and returns the frame count so frames * 16 approximates the elapsed ms.
     */
    private static int run(ReboundOverScroller scroller) {
        int frames = 0;
        while (scroller.computeScrollOffset() && frames < 2000) {
            SystemClock.sleep(16);
            frames++;
        }
        return frames;
    }

    @Test
    public void flingSpringBackAndBounceReachTheirFinalPositions() {
        ReboundOverScroller scroller = new ReboundOverScroller(RuntimeEnvironment.getApplication());

        scroller.fling(0, 0, 0, 6000, 0, 0, 0, 100000);
        // The estimated end and duration are read right after fling starts, before any frame
        // changes scrollerY.
        int estimate = scroller.scrollerY.finalPosition;
        int estimatedMs = scroller.scrollerY.duration;
        int frames = run(scroller);
        assertTrue(scroller.isFinished());
        // FlingEstimator's distance and duration are what the spring fling does, give or take
        assertEquals(estimate, scroller.getCurrY(), estimate * 0.15);
        assertEquals(estimatedMs, frames * 16, estimatedMs * 0.5);

        // Starting at -300, the spring-back must land exactly on 0 in about its own planned
        // duration.
        scroller.startCubicY(-300, 0, 0);
        int cubicMs = scroller.scrollerY.duration;
        frames = run(scroller);
        assertEquals(0, scroller.getCurrY());
        assertEquals(cubicMs, frames * 16, cubicMs * 0.5);

        // a bounce carries the content out with the edge velocity and springs it back
        scroller.startBounceY(0, 0, 3000);
        int farthest = 0;
        for (int i = 0; i < 2000 && scroller.computeScrollOffset(); i++) {
            farthest = Math.max(farthest, scroller.getCurrY());
            SystemClock.sleep(16);
        }
        assertTrue(farthest > 20);
        assertEquals(0, scroller.getCurrY());

        // a fling past its range ends on the range's edge
        scroller.fling(0, 0, 0, 20000, 0, 0, 0, 200);
        run(scroller);
        assertEquals(200, scroller.getCurrY());
    }

    @Test
    public void debugSpringSettingsAreReadUnderThePersistPrefix() {
        ShadowSystemProperties.override("persist.debug.test_cubicconfig_tension", "200");
        // The key is looked up as persist.debug. plus the name, so the override of 200 wins over
        // the default 176.
        assertEquals(200f, ReboundOverScroller.getFloatProperty("test_cubicconfig_tension", 176), 0f);
    }
}
