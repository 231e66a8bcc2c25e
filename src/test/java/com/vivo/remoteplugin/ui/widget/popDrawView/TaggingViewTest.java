/*
 * Feeds down, move and up events to a drawing view to make strokes, and checks the static shape
 * stack they fill. Before any mode is set, a stroke adds nothing. In modes 8 and 14 each stroke
 * adds one shape. Undo removes the top shape in mode 14 but not in mode 12. The stack is static,
 * so it is cleared after each test.
 */
package com.vivo.remoteplugin.ui.widget.popDrawView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tagging.tool.OvalTool;

/** The drawing board's marks: one shape per stroke in the current mode, undo takes the newest back. */
@RunWith(RobolectricTestRunner.class)
public class TaggingViewTest {
    @After
    public void tearDown() {
        // The shape stack is static, so without this it would keep shapes from one test into the
        // next.
        TaggingView.shapes.clear();
    }

    /**
     * Makes a stroke of one move from the start point to the end point; all three events share one
     * timestamp and the up event ends where the move ended.
     */
    static void stroke(TaggingView view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.handleEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.handleEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.handleEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void undoTakesTheNewestMarkBackOnlyInADrawingMode() {
        TaggingView view = new TaggingView(RuntimeEnvironment.getApplication());
        stroke(view, 1, 1, 9, 9);
        // No mode has been set yet, so this stroke leaves no shape.
        assertTrue(TaggingView.shapes.isEmpty());

        view.setDrawMode(8);
        stroke(view, 10, 20, 30, 40);
        view.setDrawMode(14);
        stroke(view, 0, 0, 50, 50);
        assertEquals(2, TaggingView.shapes.size());

        view.setDrawMode(12);
        view.undo();
        // Undo in mode 12 removes nothing.
        assertEquals(2, TaggingView.shapes.size());
        view.setDrawMode(14);
        view.undo();
        assertEquals(1, TaggingView.shapes.size());
        // Undo in mode 14 removed the newest shape. The one left is the mode-8 stroke's shape, an
        // oval: its rect bottom of 40 is that stroke's end y.
        assertTrue(TaggingView.shapes.peek() instanceof OvalTool.OvalShape);
        assertEquals(40f, ((OvalTool.OvalShape) TaggingView.shapes.peek()).getRect().bottom, 0f);
    }
}
