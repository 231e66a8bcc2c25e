/*
 * Adds the AndroidX nested-scrolling parent 2 and 3 callbacks to NestedScrollLayout and routes
 * them to the inherited helper, drag, fling and over-scroll logic. The legacy callbacks that take
 * no type forward to the typed ones with type 0, which is ViewCompat.TYPE_TOUCH. Below Lollipop
 * most callbacks do nothing or return fixed results. On Lollipop and later, pre-scroll goes to
 * handleNestedPreScroll, and touch scroll that the child leaves unconsumed along the layout's
 * orientation drags the content. When the scroll stops with a nonzero mMoveDistance, mOverScroller
 * runs a cubic return animation and mIsOverScrolling is set, which makes onNestedPreFling claim
 * later flings.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;

import lib.spring.kit.log.Logger;

public class NestedScrollLayout3 extends NestedScrollLayout implements NestedScrollingParent2,
        NestedScrollingParent3 {
    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getNestedScrollAxes() {
        // Delegates to mNestedScrollHelper, which onNestedScrollAccepted feeds with the accepted
        // axes and scroll type.
        return mNestedScrollHelper.getNestedScrollAxes();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY,
                                 boolean consumed) {
        // Below Lollipop the fling is always reported as consumed, so nothing reaches the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        } else {
            return true;
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX
                    + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);
            // While the content is displaced or an over-scroll animation runs, returning true
            // tells the child the parent consumed the fling, so the child does not fling on its
            // own.
            if (mMoveDistance != 0 || mIsOverScrolling) {
                return true;
            } else {
                // orientation 1 is vertical
                if (this.getOrientation() == 1) {
                    // Negative velocityY pairs with the top edge and positive with the bottom. A
                    // disabled edge returns false before startFling, so the child flings alone and
                    // the layout runs no fling of its own.
                    if (!mTopOverScrollEnable && velocityY < 0) {
                        return false;
                    }
                    if (!mBottomOverScrollEnable && velocityY > 0) {
                        return false;
                    }
                } else {
                    // Negative velocityX pairs with the left edge and positive with the right.
                    if (!mLeftOverScrollEnable && velocityX < 0) {
                        return false;
                    }
                    if (!mRightOverScrollEnable && velocityX > 0) {
                        return false;
                    }
                }
                // The layout starts its own fling with both velocities, but false is still
                // returned, so the child also receives the fling.
                startFling(velocityX, velocityY);
                return false;
            }
        } else {
            // Pre-fling is never claimed on older platforms, so the child always flings itself.
            return false;
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed,
                                  int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedScrollLayout", "onNestedPreScroll , type = " + type
                    + ", dy = " + dy + ", mMoveDistance = " + mMoveDistance);
            // The caller's consumed array is passed through; under the nested-scrolling contract,
            // whatever the parent records there is subtracted from what the child scrolls.
            handleNestedPreScroll(dx, dy, consumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Legacy entry point: it is treated as a touch scroll, type 0.
        this.onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // Forwards with the given type and the shared nestedScrollConsumed array in place of a
        // caller-supplied one.
        this.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type,
                mNestedScrollConsumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        this.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes,
                                       int type) {
        // The superclass is told on every API level. Only Lollipop and later also record the
        // accept, together with its type, in the helper that getNestedScrollAxes reads.
        super.onNestedScrollAccepted(child, target, axes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedScrollLayout", "onNestedScrollAccepted");
            this.mNestedScrollHelper.onNestedScrollAccepted(child, target, axes, type);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        Logger.debug("NestedScrollLayout", "onStartNestedScroll2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Accepts only when axes contains this layout's own axis. For example, orientation 1
            // with axes set to SCROLL_AXIS_HORIZONTAL gives false. Below Lollipop nothing is
            // accepted, so no further nested callbacks arrive.
            if (this.getOrientation() == 1) {
                return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return this.onStartNestedScroll(child, target, axes, 0);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
            // The helper is told first so the accepted axes are cleared before any return
            // animation starts.
            mNestedScrollHelper.onStopNestedScroll(target, type);

            // A leftover displacement animates back from its value cast to int, so fractions are
            // dropped (37.8 starts at 37). postInvalidateOnAnimation asks for the next frame so
            // the animation gets drawn.
            if (mMoveDistance != 0) {
                mIsOverScrolling = true;
                if (this.getOrientation() == 1) {
                    mOverScroller.startCubicY((int) mMoveDistance, 0, 0);
                } else {
                    mOverScroller.startCubicX((int) mMoveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        this.onStopNestedScroll(target, 0);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedScrollLayout", "onNestedScroll type = " + type + ", dyConsumed = " + dyConsumed
                    + ", dyUnconsumed = " + dyUnconsumed);
            // Only touch scrolls, type 0, drag the content. Fling-driven leftovers with a nonzero
            // type are ignored, and the consumed array is never written. For example, a vertical
            // child already at its top that leaves dy -30 unconsumed leads to dragContent(-30).
            if (type == 0) {
                if (this.getOrientation() == 1) {
                    this.dragContent(dyUnconsumed);
                } else {
                    this.dragContent(dxUnconsumed);
                }
            }
        }
    }
}
