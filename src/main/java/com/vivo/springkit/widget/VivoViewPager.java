/*
 * Adds an elastic overscroll to a ViewPager: when a drag pushes past the first page, the last page
 * or the only page, the whole view is shifted with layout() by a damped amount.
 * onInterceptTouchEvent records the down position and page, and onTouchEvent decides on each move
 * whether to shift the view, pull it back, or pass the event to ViewPager. On up or cancel,
 * springBack snaps the layout home and animates translationX back to zero. originalBounds, inPlace
 * and dragging carry state between these steps, and the page change listener supplies the scroll
 * offset that decides whether a move is consumed.
 */
package com.vivo.springkit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import lib.spring.core.nested.ViewScrollUtils;
import overscroll.rebound.ReboundOverScroller;
import lib.spring.kit.log.Logger;

import java.util.Objects;

/**
 * 该类是对ViewPager回弹效果的支持。
 * 已废弃，不建议使用。
 */
@Deprecated
public class VivoViewPager extends ViewPager {

    private static final String TAG = "VivoViewPager";

    /**
     * Id of the pointer whose X drives the drag; set on down, replaced when a pointer goes down or
     * the active one lifts, and reset to -1 on up or cancel.
     */
    public int activePointerId;
    /**
     * Given in dp here and converted to pixels once in init(). It is compared against the damped
     * move, not the raw one.
     */
    public int flingThreshold = 2;          // 拖动超过该阈值后开始越界拖拽
    /**
     * X of the previous move event; each deltaX is measured from it, so it must be reset whenever
     * the active pointer changes.
     */
    public int lastMotionX;
    public int lastMotionY;
    /**
     * Only pages 0 and count-1 allow overscroll, and this is read from the page at down, so a drag
     * that started on a middle page never shifts the view even if it reaches an edge.
     */
    public int pageAtDown = 0;
    /**
     * pageWidth and pageWidthPrev both start as the screen width and are the divisors in
     * computeDamping for rightward and leftward moves.
     */
    public int pageWidth;
    /**
     * lastMotionX - downX gives the net drag since down, used to stop edge overscroll once the
     * finger has crossed back past its start.
     */
    public int downX;
    public int pageWidthPrev;

    /**
     * Empty until dragLayout first shifts the view; springBack restores these bounds and empties
     * it again, and up or cancel only springs back when it is non-empty.
     */
    public Rect originalBounds = new Rect();      // View的初始位置

    /**
     * True while springAnimator drives springScroller; animatorUpdateListener ignores frames when
     * it is false.
     */
    public boolean springing = false;
    public boolean dragging = false;       // 是否正在拖拽
    public boolean inPlace = true;         // 是否在初始位置
    public boolean touchIntercepted;       // 触摸事件是否被拦截

    /**
     * Coefficients of computeDamping; with these values the divisor is 1 when the view is
     * unshifted and grows as the shift nears a page width.
     */
    public float dampingFactor;
    public float dampingExponent;
    public float dampingScale;
    public float dampingPower;
    /**
     * Starting at -1 means moves are never consumed in onTouchEvent until onPageScrolled has
     * reported an offset; 0 means no page is partly scrolled.
     */
    public float scrollerPosition = -1;    // 代表的是当前页的偏移量(0.0~1.0)

    public int pagePosition;               // 代表的是当前的页码
    public int scrollState;                // 代表的是当前的滑动状态

    public ReboundOverScroller springScroller;
    public ValueAnimator springAnimator;


    {
        // The instance initializer runs before either constructor body, so init() sees these
        // values; the animator's 0..1 value is never read, it only supplies frames.
        dampingFactor = 2.5f;
        dampingExponent = 1;
        dampingScale = 1f;
        dampingPower = 1.2f;
        springAnimator = ValueAnimator.ofFloat(0f, 1f);
    }

    /**
     * Only copies ViewPager's callbacks into fields; scrollerPosition is read by onTouchEvent,
     * while pagePosition and scrollState are only stored and logged.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            Logger.log(TAG, "onPageScrollStateChanged state=" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollerPosition = positionOffset;
            Logger.log(TAG, "onPageScrolled mScrollerPosition=" + scrollerPosition);
        }

        @Override
        public void onPageSelected(int position) {
            pagePosition = position;
            Logger.log(TAG, "onPageSelected mPagePosition=" + pagePosition);
        }
    };

    /**
     * Each frame advances springScroller and applies its current X as translationX; once the
     * scroller reports it is done, endAnimator stops the animator and detaches this listener.
     */
    public ValueAnimator.AnimatorUpdateListener animatorUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (springing) {
                if (springScroller.computeScrollOffset()) {
                    int x = springScroller.getCurrX();
                    setTranslationX(x);
                } else {
                    endAnimator();
                }
            }
        }
    };

    public VivoViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public VivoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only ACTION_DOWN is handled, resetting the gesture state that onTouchEvent reads. The result
     * is ViewPager's own decision, because this class's code never sets touchIntercepted to true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        Logger.log(TAG, "onInterceptTouchEvent action=" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.log(TAG, "onInterceptTouchEvent ACTION_DOWN");
                activePointerId = ev.getPointerId(0);
                lastMotionX = (int) ev.getX();
                lastMotionY = (int) ev.getY();
                downX = lastMotionX;
                pageAtDown = getCurrentItem();
                // Clearing this leaves interception to ViewPager, so child views still receive the
                // gesture until a drag starts.
                touchIntercepted = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev) || touchIntercepted;
    }

    /**
     * Every event except a consumed overscroll move also reaches ViewPager.onTouchEvent, so paging
     * and overscroll run from the same event stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int pointerIndex;
        float deltaX;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                activePointerId = -1;
                touchIntercepted = false;
                // Springs back only if dragLayout shifted the view during this gesture; ViewPager
                // still gets the event so it can settle its own scroll.
                if (!originalBounds.isEmpty()) {
                    springBack();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.log(TAG, "onInterceptTouchEvent ACTION_POINTER_DOWN");
                this.recordPointerDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // If the active pointer is missing from this event, fall back to the first pointer
                // instead of reading index -1.
                pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    activePointerId = ev.getPointerId(0);
                    pointerIndex = 0;
                }
                int x = (int) ev.getX(pointerIndex);
                deltaX = x - lastMotionX;
                lastMotionX = x;
                // dampedX only decides whether a shift starts or continues; dragLayout damps the
                // raw deltaX again for the actual move.
                int dampedX = (int) computeDamping(deltaX);
                int currentX = lastMotionX - downX;
                // requireNonNull throws when no adapter is set. A single page can overscroll in
                // both directions.
                if (Objects.requireNonNull(getAdapter()).getCount() == 1) {
                    if (!dragging) {
                        Logger.log(TAG, "Single Page");
                    }
                    if (dampedX > flingThreshold || dampedX < -flingThreshold) {
                        dragLayout(deltaX);
                        dragging = true;
                    } else {
                        // Below the threshold, an already shifted view follows the finger by the
                        // raw, undamped delta; unlike the edge cases, nothing snaps it to
                        // originalBounds.
                        if (!inPlace) {
                            dragging = true;
                            if (getLeft() + deltaX != originalBounds.left) {
                                layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                            }
                        }
                    }
                } else if (pageAtDown == 0 || pageAtDown == getAdapter().getCount() - 1) {
                    if (pageAtDown == 0) {
                        if (!dragging) {
                            Logger.log(TAG, "First Page");
                        }
                        // Only rightward overscroll, and only while the finger is at or right of
                        // its down point. Example: base 1080, left 0 and a 10 px move damp to 10,
                        // above a 6 px threshold, so the view shifts by 10.
                        if (dampedX > flingThreshold && currentX >= 0) {
                            dragLayout(deltaX);
                            dragging = true;
                        } else {
                            if (!inPlace) {
                                dragging = true;
                                // Pulling back follows the finger until the left edge would pass
                                // originalBounds.left; then the view snaps exactly to the saved
                                // bounds and counts as in place, so it cannot overshoot its
                                // origin.
                                if (getLeft() + deltaX >= originalBounds.left) {
                                    layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                                } else {
                                    layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                                    inPlace = true;
                                }
                            }
                        }
                    } else {
                        if (!dragging) {
                            Logger.log(TAG, "Last Page");
                        }
                        // Mirrors the first page: only leftward overscroll, with the right edge
                        // clamped to originalBounds.right when pulling back.
                        if (dampedX < -flingThreshold && currentX <= 0) {
                            dragLayout(deltaX);
                            dragging = true;
                        } else {
                            if (!inPlace) {
                                dragging = true;
                                if (getRight() + deltaX <= originalBounds.right) {
                                    layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                                } else {
                                    layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                                    inPlace = true;
                                }
                            }
                        }
                    }
                } else {
                    if (!dragging) {
                        Logger.log(TAG, "Else Page");
                    }
                    // Middle pages never overscroll; marking in place keeps the consume check
                    // below false, so ViewPager pages normally.
                    inPlace = true;
                }
                // 阻止事件传递
                if (dragging && scrollerPosition == 0 && !inPlace) {
                    // Skipping super here keeps ViewPager from scrolling as well while the view
                    // itself is shifted and no page is partly scrolled.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Each call multiplies flingThreshold by the density again, so it is run once per
     * construction.
     */
    public final void init() {
        flingThreshold = dpToPx(flingThreshold);     // dp转为像素
        pageWidthPrev = pageWidth = ViewScrollUtils.getScreenWidth(getContext());
        addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The first shift of a gesture captures the unshifted bounds, so originalBounds holds where
     * springBack returns. Each call moves left and right by the damped dx and keeps width and
     * vertical position.
     */
    public final void dragLayout(float dx) {
        if (originalBounds.isEmpty()) {
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        inPlace = false;
        int damping = (int) computeDamping(dx);
        layout(getLeft() + damping, getTop(), getRight() + damping, getBottom());
    }

    /**
     * The new pointer takes over the drag; resetting lastMotionX to its X keeps the next deltaX
     * from jumping by the distance between fingers.
     */
    public final void recordPointerDown(MotionEvent e) {
        int pointerIndex = e.getActionIndex();
        int pointerId = e.getPointerId(pointerIndex);
        int x = (int) e.getX(pointerIndex);
        int y = (int) e.getY(pointerIndex);
        lastMotionX = x;
        lastMotionY = y;
        activePointerId = pointerId;
    }

    /**
     * Does nothing unless a spring is running. The listener is removed before end() because end()
     * sets the final value and dispatches one more update.
     */
    public final void endAnimator() {
        if (springing) {
            Logger.log(TAG, "endAnimator");
            springing = false;
            springAnimator.removeUpdateListener(animatorUpdateListener);
            springAnimator.end();
        }
    }

    /**
     * Compute damping of each dragging action
     *
     * @param dx horizontal movement of the current move event
     * @return The damped movement
     */
    public final float computeDamping(float dx) {
        // Rightward moves divide by pageWidth, and leftward or zero moves by pageWidthPrev; a zero
        // base returns 0, so there is no shift rather than a division by zero.
        float base = dx > 0 ? pageWidth : pageWidthPrev;
        if (base == 0) {
            return 0;
        }
        float damping;
        // Example: left 540 with base 1080 gives multiple 0.5, damping = 2.5*0.5 + 1.5^1.2 ≈ 1.25
        // + 1.63 = 2.88, so dx 30 returns 10. At left 0 the damping is 1 and dx comes back
        // truncated toward zero.
        float multiple = Math.abs(getLeft()) / base;
        /*
          damping = dampingFactor * multiple ^ dampingExponent + dampingScale * (1 + multiple) ^ dampingPower
         */
        damping = dampingFactor * (float) Math.pow(multiple, dampingExponent)
                + dampingScale * (float) Math.pow(1 + multiple, dampingPower);
        return (int) (dx / damping);
    }

    /**
     * startCubicX must come before layout(), since it reads the shift getLeft() -
     * originalBounds.left. The layout then jumps home and translationX carries the remaining
     * visual offset back to zero. Any running spring is ended first, and each call creates a new
     * scroller.
     */
    public final void springBack() {
        Logger.log(TAG, "doSpringBack");
        endAnimator();
        springing = true;
        int duration = 1500;
        springScroller = new ReboundOverScroller(getContext());
        springAnimator.setDuration(duration);
        springScroller.startCubicX(getLeft() - originalBounds.left, 0, 0);
        springAnimator.addUpdateListener(animatorUpdateListener);
        springAnimator.start();
        layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        originalBounds.setEmpty();
        inPlace = true;
    }

    /**
     * The lifting pointer's index comes from the action bits. If it was the active pointer, the
     * drag continues with whichever of index 0 or 1 is the other, and lastMotionX is reset to
     * avoid a jump.
     */
    public final void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = (int) ev.getX(newPointerIndex);
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Rounds to the nearest pixel for positive values, for example 2 dp at density 2.75 is 5.5,
     * which becomes 6. It uses the system display metrics, not the view's context.
     */
    public final int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
