/*
 * Draws a fading finger trail: touch handlers add points to a list capped at 80, and each frame
 * drops the oldest point once fadeDelay milliseconds have passed, clears the canvas and redraws
 * the trail from what is left. The list is the state shared by touch handling and drawing, so
 * every access to it is synchronized on the list itself. onTouchDown starts a fresh trail at the
 * normal 100 ms pace, and setFastMode shortens the pace to 30 ms so the trail empties faster.
 */
package com.vivo.remoteassistance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vivo.ic.webview.rebound.springkit.nestedScroll.ScrollUtils;

import java.util.ArrayList;

public class GestureBladeView extends BaseDrawView {
    private static String TAG = "GestureBladeView";
    private Context context;
    private Paint paint;
    private ArrayList<PointF> points;
    public Canvas canvas;
    private float lastX;
    private float lastY;
    private int color = 0xFF00FF00;

    //上次移除点的时间
    long lastTime = 0;
    //移除一个点的间隔(ms)
    int fadeDelay = 100;

    public GestureBladeView(Context context) {
        super(context);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        points = new ArrayList<>();
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas == null)
            return;
        // CLEAR mode wipes every pixel to transparent whatever colour is given, so nothing of the
        // previous frame's trail remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//想要用什么颜色清屏 这么写即可
    }

    private void drawTrail(Canvas canvas) {
        if (canvas == null)
            return;
        synchronized (points) {
            Path path = new Path();

            int width = ScrollUtils.dpToPx(context, 18);
            paint.setStyle(Paint.Style.STROKE);
            if (points.size() > 1) {
                float lastX = points.get(0).x;
                float lastY = points.get(0).y;

                // Each segment is a quadratic curve from the previous midpoint to the midpoint of
                // points i and i+1, with point i as control point, which smooths the corners
                // between samples.
                for (int i = 0; i < points.size() - 1; i++) {
                    float x = points.get(i).x;
                    float y = points.get(i).y;
                    float moveX = (x + points.get(i + 1).x) / 2;
                    float moveY = (y + points.get(i + 1).y) / 2;

                    path.moveTo(lastX, lastY);
                    path.quadTo(x, y, moveX, moveY);

                    paint.setColor(color);

                    // Only the newest segment gets a round cap, so the head of the trail is
                    // rounded while the joins between the other segments stay square.
                    if (i == points.size() - 2) {
                        paint.setStrokeCap(Paint.Cap.ROUND);
                    } else {
                        paint.setStrokeCap(Paint.Cap.BUTT);
                    }

                    paint.setStrokeWidth(width);
                    // Opacity grows toward the newest point; with 10 points, 255 / 10 is 25 in
                    // integer maths, so alpha runs 25, 50 and on up to 225 for the last curve.
                    paint.setAlpha(255 / points.size() * (i + 1));


                    canvas.drawPath(path, paint);
                    path.reset();

                    lastX = moveX;
                    lastY = moveY;
                }
                // The last curve ends at a midpoint, so a straight line in a second colour closes
                // the gap to the newest point.
                float lastX2 = points.get(points.size() - 1).x;
                float lastY2 = points.get(points.size() - 1).y;
                path.moveTo(lastX, lastY);
                path.lineTo(lastX2, lastY2);
                paint.setStrokeWidth(width);
                int color1 = 0x14FF0000;
                paint.setColor(color1);
                canvas.drawPath(path, paint);
                // At 80 points the oldest is dropped during drawing as well, so the trail never
                // grows past the cap.
                if (points.size() >= 80) {
                    this.lastX = points.get(points.size() - 1).x;
                    this.lastY = points.get(points.size() - 1).y;
                    points.remove(0);
                }
            } else {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                if (lastX != 0) {
                }
            }
        }
    }

    /**
     * 每30ms移除一个点
     */
    public void setFastMode() {
        synchronized (points) {
        }
        fadeDelay = 30;

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        this.canvas = canvas;
        long now = System.currentTimeMillis();
        // The first frame only starts the clock, so no point is removed before a full delay has
        // passed.
        if (lastTime == 0) {
            lastTime = now;
        }
        // At most one point goes per frame, so the fade is also bounded by the frame rate: with 16
        // ms frames and the 100 ms delay, a point goes on the seventh frame, at 112 ms.
        if (now - lastTime > fadeDelay) {
            synchronized (points) {
                if (points.size() >= 1) {
                    points.remove(0);
                }
            }
            lastTime = now;
        }
        clearCanvas(canvas);
        drawTrail(canvas);
    }

    public void onTouchDown(MotionEvent motionEvent) {
        PointF p = new PointF(motionEvent.getX(), motionEvent.getY());
        // A new touch restores the normal pace after setFastMode and replaces the old trail with a
        // single point.
        fadeDelay = 100;
        synchronized (points) {
            points.clear();
            points.add(p);
        }
    }

    public void onTouchMove(MotionEvent motionEvent) {
        PointF p = new PointF(motionEvent.getX(), motionEvent.getY());
        synchronized (points) {
            // Dropping the oldest before adding keeps the list at 80 points at most.
            if (points.size() >= 80) {
                points.remove(0);
            }
            points.add(p);
        }
    }
}
