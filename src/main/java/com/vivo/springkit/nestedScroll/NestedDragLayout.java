/*
 * Wraps one scrolling child in a LinearLayout that joins nested scrolling, drags the child past
 * its scroll edges with a damped offset and then animates it back to rest. Leftover scroll from
 * the child is damped in applyElasticOffset and applied as a translation by translateContent.
 * consumePreScroll takes that offset back first when the finger reverses. On release,
 * onStopNestedScroll starts a cubic settle, and onNestedPreFling starts the layout's own fling
 * whose progress computeScroll follows each frame, switching to a bounce once the fling heads into
 * an edge the child cannot scroll past. A drag beyond mDragCallDistance while idle calls the
 * OnDragCallListener and moves mStatus out of idle until computeScroll finds no animation running
 * or a new touch starts at rest.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.remoteplugin.R;
import lib.spring.kit.log.Logger;
import overscroll.rebound.ReboundOverScroller;
import lib.spring.support.view.EventStore;
import lib.spring.core.nested.ViewScrollUtils;

/**
 * Only the child at index 0 is used and laid out, and the layout's orientation selects the axis
 * that every nested-scroll, fling and translation method works on.
 */
@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * Multiplies the damped leftover delta in applyElasticOffset; the default of -1 moves the
     * child opposite to the leftover scroll, so 30 px left over at rest becomes an offset of -30.
     */
    public float scrollFactor = -1.0f;
    /**
     * Created once by initSpringHelper during onFinishInflate; springBack, startFling,
     * onStopNestedScroll and the two config setters use it without a null check, so they need
     * inflation to have finished.
     */
    public ReboundOverScroller springHelper;
    public View target;
    /**
     * Previous fling position per axis; computeScroll subtracts it from the current position to
     * get each frame's delta, and startFling resets it to 0 because every fling starts at 0.
     */
    public int lastScrollX;
    public int lastScrollY;
    /**
     * Signed along the layout's axis and 0 when the child sits at rest; translateContent keeps it
     * equal to the child's translation.
     */
    public float moveDistance; //the real distance the child moved
    /**
     * True while a bounce or cubic settle runs; computeScroll then copies each position onto the
     * child and stops looking for a new edge hit.
     */
    public boolean isSpringing = false;
    /**
     * Largest allowed offset per side, 0 when that side is disabled; applyElasticOffset divides by
     * the side in the drag's direction, and translateContent rejects offsets beyond the larger of
     * the two on the active axis.
     */
    public int topOverScrollDistance;
    public int bottomOverScrollDistance;
    public int rightOverScrollDistance;
    public int leftOverScrollDistance;
    /**
     * Larger of the two side distances on the current axis, recomputed by updateMaxDistance.
     */
    public int maxDistance;

    /**
     * The setters below keep each flag in step with its distance; assigning a flag directly leaves
     * the distance unchanged.
     */
    public boolean topOverScrollEnable = true;
    public boolean bottomOverScrollEnable = true;
    public boolean leftOverScrollEnable = true;
    public boolean rightOverScrollEnable = true;

    public final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    /**
     * Raw screen coordinates of ACTION_DOWN, the origin for the move offsets that decide the
     * intercept request.
     */
    public float downX = 0;
    public float downY = 0;
    /**
     * Once more than two moves have been seen, the parent intercept request stops being updated
     * for the rest of the gesture.
     */
    public boolean isDirectionLocked = false;
    public int moveEventCount = 0;
    public boolean touchEnable = true;
    /**
     * When true, moves along the layout's axis ask the parent not to intercept; set from the
     * disallowintercept_enable attribute or its setter.
     */
    public boolean disallowInterceptEnable = false;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, which uses it to abort a running
     * animation once per gesture.
     */
    public boolean isTouching = false;
    /**
     * Written by both setVelocityMultiplier and setMultiplier.
     */
    public float multiplier = 1.0f;

    /**
     * These four shape the damping divisor in applyElasticOffset: stretchCoefficient *
     * ratio^decayExponent + linearCoefficient * (1 + ratio)^powerExponent.
     */
    public float stretchCoefficient = 2.5f;
    public float decayExponent = 1.0f;
    public float linearCoefficient = 1.0f;
    public float powerExponent = 1.2f;

    public NestedDragLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nested scrolling is enabled only on API 21 and above, matching the version checks in the
     * nested-scroll callbacks below. Only the two listed attributes are read; attributes that are
     * absent keep the field defaults.
     */
    public NestedDragLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setNestedScrollingEnabled(true);
        }
        // The array is recycled in finally so it is released even if a setter throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyle, 0);
        try {
            int n = ta.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(ta.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(ta.getBoolean(attr, true));
                }
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * Logs the change and the new status name; the listener is not notified here.
     */
    private void setStatus(int status) {
        Logger.debug("NestedDragLayout", "setStatus from:"+mStatus+" to:"+status);
        this.mStatus = status;
        DragStatus.logStatus(status);
    }

    public void setScrollFactor(Float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    /**
     * Aborts an unfinished animation of the helper when the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortSpring();
    }

    /**
     * Does nothing when the helper is absent or already finished.
     */
    public final void abortSpring() {
        if(springHelper != null && !springHelper.isFinished()) {
            springHelper.abortAnimation();
        }
    }

    /**
     * Order matters: the child and helper must exist before any nested scroll arrives. The
     * per-side distances come from the default pull distances, or 0 for sides disabled before
     * inflation, and must be set before updateMaxDistance reads them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupChild();
        initSpringHelper();
        int verticalOverScrollDistance = ViewScrollUtils.getDefaultVerticalPullDistance(getContext());
        int horizontalOverScrollDistance = ViewScrollUtils.getDefaultHorizontalPullDistance(getContext());
        topOverScrollDistance = topOverScrollEnable ? verticalOverScrollDistance : 0;
        bottomOverScrollDistance = bottomOverScrollEnable ? verticalOverScrollDistance : 0;
        rightOverScrollDistance = rightOverScrollEnable ? horizontalOverScrollDistance : 0;
        leftOverScrollDistance = leftOverScrollEnable ? horizontalOverScrollDistance : 0;
        updateMaxDistance();
    }

    /**
     * Throws when there is no child; a RecyclerView or NestedScrollView child is registered with
     * EventStore, and the isRegistered check keeps repeated calls from registering it twice.
     */
    public final void setupChild() {
        target = getChildAt(0);
        if(target == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        } else if ((target instanceof RecyclerView || target instanceof NestedScrollView) && !EventStore.isRegistered(getContext(), target, true)) {
            EventStore.register(getContext(), target, true);
        }
    }

    @Override
    public void computeScroll() {
        // True when there is nothing left to step: no helper, a finished helper, or
        // computeScrollOffset reporting the end; otherwise the helper has just advanced to a new
        // position.
        boolean notDone = springHelper == null || springHelper.isFinished() || !(springHelper.computeScrollOffset());

        // With the animation over, status returns to default, which re-arms checkDragCallTrigger,
        // and isSpringing clears so the next fling can detect an edge again.
        if(notDone) {
            if(!DragStatus.isStatusIdle(mStatus)){
                setStatus(DragStatus.STATUS_DEFAULT);
            }
            Logger.debug("NestedDragLayout", "computeScroll finish!");
            isSpringing = false;
        } else {
            // During a fling, an edge hit is a move toward an edge the child cannot scroll past
            // while the child is not displaced the other way. Example: dy = -12, moveDistance = 0
            // and canScrollUp false switch to a bounce in the ORIENTATION_DOWN direction.
            if(getOrientation() == LinearLayout.VERTICAL) {
                int currY = springHelper.getCurrY();
                int dy = currY - lastScrollY;
                lastScrollY = currY;
                int type = -1;
                if(!isSpringing && dy < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollUp(target)) {
                    Logger.debug("NestedDragLayout", "ORIENTATION_DOWN overScroll");
                    type = DragStatus.ORIENTATION_DOWN;
                } else if(!isSpringing && dy > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollDown(target)) {
                    Logger.debug("NestedDragLayout", "ORIENTATION_UP overScroll");
                    type = DragStatus.ORIENTATION_UP;
                }

                // An edge hit turns the fling into a bounce; after that, each frame's position is
                // copied onto the child as its offset.
                if(type != -1) {
                    startOverScroll(type, dy);
                } else if(isSpringing) {
                    Logger.debug("test>>>", "currY=" + currY);
                    moveContent(currY);
                }
            } else {
                // Same logic along X, with canScrollLeft and canScrollRight deciding the edge.
                int currX = springHelper.getCurrX();
                int dx = currX - lastScrollX;
                lastScrollX = currX;
                int type = -1;
                if(!isSpringing && dx < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollLeft(target)) {
                    Logger.debug("NestedDragLayout", "ORIENTATION_RIGHT overScroll");
                    type = DragStatus.ORIENTATION_RIGHT;
                } else if(!isSpringing && dx > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollRight(target)) {
                    Logger.debug("NestedDragLayout", "ORIENTATION_LEFT overScroll");
                    type = DragStatus.ORIENTATION_LEFT;
                }

                if(type != -1) {
                    startOverScroll(type, dx);
                } else if(isSpringing) {
                    Logger.debug("test>>>", "currX=" + currX);
                    moveContent(currX);
                }
            }
            // Requesting another draw keeps computeScroll running each frame until the helper
            // finishes.
            invalidate();
        }
    }

    /**
     * A second call keeps the existing helper; spline mode is turned off only when the helper is
     * created.
     */
    public final void initSpringHelper() {
        if(springHelper != null) {
            return;
        }

        springHelper = new ReboundOverScroller(getContext());
        springHelper.setSplineEnabled(false);
    }

    /**
     * Reads the fling's current velocity on the layout's axis and starts a bounce with start and
     * end 0 and that velocity negated. Both directions issue the same call, and offset is only
     * logged. A type that does not match the orientation starts nothing but still posts a redraw.
     */
    public final void springBack(int type, float offset) {
        Logger.debug("NestedDragLayout", "doSpringBack orientation=" + type + " , offset = " + offset);
        if(getOrientation() == LinearLayout.VERTICAL) {
            int velocity = (int) springHelper.getCurrVelocityY();
            if(type == DragStatus.ORIENTATION_DOWN) {
                springHelper.startBounceY(0, 0, -velocity);
            } else if(type == DragStatus.ORIENTATION_UP) {
                springHelper.startBounceY(0, 0, -velocity);
            }

        } else if(getOrientation()==LinearLayout.HORIZONTAL){
            int velocity = (int) springHelper.getCurrVelocityX();
            if(type == DragStatus.ORIENTATION_RIGHT) {
                springHelper.startBounceX(0,0, -velocity);
            } else if(type == DragStatus.ORIENTATION_LEFT) {
                springHelper.startBounceX(0,0,-velocity);
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * After LinearLayout's own pass, each child is measured again against the whole parent spec,
     * with no space counted as used.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0,
                    heightMeasureSpec, 0);
    }

    /**
     * Places only the first child, at the top-left padding plus its margins and at its measured
     * size; drag offsets never move it here because they are applied as translation.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)target.getLayoutParams();
        target.layout(getPaddingLeft()+lp.leftMargin, getPaddingTop()+lp.topMargin,
                getPaddingLeft()+lp.leftMargin + target.getMeasuredWidth(), getPaddingTop()+lp.topMargin + target.getMeasuredHeight());
    }

    /**
     * With touch disabled, every event is reported as handled and nothing reaches the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!touchEnable) {
            return true;
        }
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moveEventCount = 0;
                isDirectionLocked = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                // A touch that starts with the child at rest clears a leftover non-idle status,
                // re-arming the drag call.
                if(moveDistance == 0 && !DragStatus.isStatusIdle(mStatus)){
                    setStatus(DragStatus.STATUS_DEFAULT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // First move of the gesture: stops any fling or spring so the finger takes over
                // from the animation.
                if(isTouching) {
                    endTouch();
                }

                float offsetX = ev.getRawX() - downX;
                float offsetY = ev.getRawY() - downY;

                // Horizontal layouts claim the gesture when horizontal movement is at least the
                // vertical; vertical layouts claim it only when vertical movement is strictly
                // larger. Example: offset (10, 4) blocks the parent in a horizontal layout and
                // releases it in a vertical one.
                if(!isDirectionLocked && disallowInterceptEnable) {
                    ViewParent parent = getParent();
                    if(getOrientation() == LinearLayout.HORIZONTAL) {
                        if(Math.abs(offsetX) >= Math.abs(offsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if(Math.abs(offsetX) < Math.abs(offsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                // The check above runs before the count rises, so moves 1 to 3 each update the
                // request and the third one locks it.
                moveEventCount++;
                if(moveEventCount > 2){
                    isDirectionLocked = true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
				// Releases the parent so the next gesture starts unblocked.
				if(disallowInterceptEnable) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clearing isTouching means later moves of the same gesture do not abort again.
     */
    public final void endTouch() {
        abortSpring();
        isTouching = false;
    }

    /**
     * Marks the spring as running before springBack, so computeScroll copies positions onto the
     * child from the next frame on; dd is only passed along for logging.
     */
    public final void startOverScroll(int type, int dd) {
        Logger.debug("NestedDragLayout", "overScroll, orientation = "+type+", offset = "+dd);
        isSpringing = true;
        springBack(type, dd);
    }

    /**
     * Accepts only scrolls along the layout's orientation and only on API 21+; below that, every
     * nested scroll is declined.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getOrientation() == LinearLayout.VERTICAL) {
                return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            }else{
                return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) !=0;
            }
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parentHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    /**
     * When the child was left displaced, starts a cubic animation seeded with the offset truncated
     * to int; computeScroll, seeing isSpringing, then writes each animated position back through
     * moveContent.
     */
    @Override
    public void onStopNestedScroll(View target) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedDragLayout", "onStopNestedScroll, mMoveDistance = "+moveDistance);
            if (moveDistance != 0) {
                    isSpringing = true;
                    if (getOrientation()==LinearLayout.VERTICAL) {
                        springHelper.startCubicY((int) (moveDistance), 0, 0);
                    } else {
                        springHelper.startCubicX((int) (moveDistance), 0, 0);
                    }
                    postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Only the leftover delta the child could not use becomes an elastic offset; consumed deltas
     * are ignored.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("test>>>", "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
            if(getOrientation() == LinearLayout.VERTICAL) {
                applyElasticOffset(dyUnconsumed);
            } else {
                applyElasticOffset(dxUnconsumed);
            }
        }
    }

    /**
     * Picks the side limit from the delta's sign (positive toward bottom or right, negative toward
     * top or left) and stops if that limit is 0. The delta is divided by stretch * r^decay +
     * linear * (1 + r)^power, where r is the current offset over the limit, so resistance grows as
     * the child moves out. With the defaults, r = 0 gives a divisor of 1 and 30 px stays 30; r =
     * 0.5 gives 1.25 + 1.5^1.2 ≈ 2.88, so 30 px becomes about 10.4. The result is scaled by
     * scrollFactor and offered to checkDragCallTrigger before translateContent.
     */
    public final void applyElasticOffset(float offset) {
        if (offset == 0) return;

        float maxScroll = 0;
        if (getOrientation() == LinearLayout.VERTICAL) {
            maxScroll = offset > 0 ? bottomOverScrollDistance : topOverScrollDistance;
        } else {
            maxScroll = offset > 0 ? rightOverScrollDistance : leftOverScrollDistance;
        }

        if (maxScroll == 0) return;

        float rat = Math.abs(moveDistance) / maxScroll;
        float k1 = 1 + rat;
        float k22 = (float) Math.pow(k1, powerExponent);
        float k2 = stretchCoefficient * (float) Math.pow(rat, decayExponent) + linearCoefficient * k22;
        float off = offset / k2;
        checkDragCallTrigger(moveDistance + off * scrollFactor);
        translateContent(moveDistance + off * scrollFactor);
    }

    /**
     * Lets the layout take back its own offset before the child scrolls.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            consumePreScroll(dx, dy, consumed);
        }
    }

    /**
     * When the child is displaced and the incoming delta has the same sign as the offset, the
     * delta first reduces the offset and is reported as consumed. Example: offset 40 and dy 15
     * consume 15 and leave 25; dy 60 consumes only 40, returns the child to 0 and leaves 20 for
     * the child. The compound assignment truncates the float offset to int.
     */
    public final void consumePreScroll(int dx, int dy, int[] consumed) {
        if(getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(moveDistance - dy);
                }
            }

            // Negative mirror: offset -40 and dy -15 consume -15 and leave -25.
            if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(moveDistance - dy);
                }
            }
        } else {
            // Same rules on X, written to consumed[0].
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(moveDistance - dx);
                }
            }

            if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(moveDistance - dx);
                }
            }
        }
    }

    /**
     * Used by computeScroll for animated positions, so those pass the same checks as a drag.
     */
    public final void moveContent(float d) {
        translateContent(d);
    }

    /**
     * A disabled top or left side blocks every positive offset, and a disabled right or bottom
     * side blocks every negative one, whatever the orientation. An offset beyond the larger side
     * limit is dropped rather than clamped: with limits of 300, a request of 310 leaves
     * moveDistance unchanged.
     */
    public final void translateContent(float distance) {
        Logger.debug("test>>>", "transContent : distance = "+distance);

        if(!leftOverScrollEnable || !topOverScrollEnable) {
            if(distance > 0) {
                return;
            }
        }

        if(!rightOverScrollEnable || !bottomOverScrollEnable) {
            if(distance < 0) {
                return;
            }
        }

        if(getOrientation() == LinearLayout.VERTICAL) {
            if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(rightOverScrollDistance, leftOverScrollDistance)) {
                return;
            }
        }

        // The stored offset and the child's translation change together, so consumePreScroll and
        // the fling logic see what is on screen.
        moveDistance = distance;
        if(target != null) {
            if(getOrientation() == LinearLayout.VERTICAL) {
                target.setTranslationY(moveDistance);
            } else {
                target.setTranslationX(moveDistance);
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("NestedDragLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = "+moveDistance);

            if(moveDistance == 0) {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    if (!topOverScrollEnable && velocityY < 0) {
                        return false;
                    }
                    if (!bottomOverScrollEnable && velocityY > 0) {
                        return false;
                    }
                } else {
                    if (!leftOverScrollEnable && velocityX < 0) {
                        return false;
                    }
                    if (!rightOverScrollEnable && velocityX > 0) {
                        return false;
                    }
                }
            }

            // The layout's fling always starts here; the fling is consumed from the child only
            // when its velocity has the same sign as the current offset, for example velocityY 800
            // with moveDistance 20.
            startFling(velocityX, velocityY);
            if(getOrientation() == LinearLayout.VERTICAL) {
                if(velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                    return true;
                } 
            } else if(velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below API 21 every fling is reported as consumed; otherwise the default handling decides.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        } else {
            return true;
        }
    }

    /**
     * Runs from 0 with no bound on the active axis and 0 bounds on the other, so its positions
     * serve only as deltas and edge checks in computeScroll; the velocity is truncated to int.
     */
    public final void startFling(float velocityX, float velocityY) {
        if(getOrientation() == LinearLayout.VERTICAL) {
            lastScrollY = 0;
            springHelper.fling(0, 0, 0, (int) velocityY,
                    0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            springHelper.fling(0, 0, (int) velocityX, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Called after every change to a side distance, so it tracks the current enable flags.
     */
    public final void updateMaxDistance() {
        if(getOrientation() == LinearLayout.VERTICAL) {
            maxDistance = Math.max(topOverScrollDistance, bottomOverScrollDistance);
        } else {
            maxDistance = Math.max(rightOverScrollDistance, leftOverScrollDistance);
        }
        Logger.debug("NestedDragLayout", "mMaxDistance="+maxDistance);
    }

    /**
     * Enabling restores the default pull distance and replaces any other value; disabling sets it
     * to 0, which also makes applyElasticOffset ignore drags toward that side.
     */
    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollDistance = enable ? ViewScrollUtils.getDefaultVerticalPullDistance(getContext()) : 0;
        topOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollDistance = enable ? ViewScrollUtils.getDefaultVerticalPullDistance(getContext()) : 0;
        bottomOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setLeftOverScrollEnable(boolean enable) {
        leftOverScrollDistance = enable ? ViewScrollUtils.getDefaultHorizontalPullDistance(getContext()) : 0;
        leftOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setRightOverScrollEnable(boolean enable) {
        rightOverScrollDistance = enable ? ViewScrollUtils.getDefaultHorizontalPullDistance(getContext()) : 0;
        rightOverScrollEnable = enable;
        updateMaxDistance();
    }

    /**
     * Needs the helper, so it applies only after inflation; configures the cubic settle that
     * onStopNestedScroll starts.
     */
    public void setSpringConfig(double tension, double friction) {
        springHelper.setCubicConfig(tension, friction);
    }

    /**
     * Configures the bounce that springBack starts after a fling hits an edge.
     */
    public void setBounceConfig(double tension, double friction) {
        springHelper.setBounceConfig(tension, friction);
    }

    public void setTouchEnable(boolean enable) {
		touchEnable = enable;
	}

    /**
     * Writes the same field as setMultiplier.
     */
    public void setVelocityMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public float getMultiplier() {
        return multiplier;
    }

    /**
     * Read on each move until the direction locks, so a change takes effect on the next move
     * event.
     */
    public void setDisallowInterceptEnable(boolean disallowInterceptEnable) {
        Logger.debug("NestedDragLayout", "setDisalowInterceptEnable, enable = "+disallowInterceptEnable);
        this.disallowInterceptEnable = disallowInterceptEnable;
    }

    /**
     * Status and direction codes; the layout itself assigns only STATUS_DEFAULT and
     * STATUS_SWIPING_TO_LOAD_MORE, while statusName also names the codes from -4 to 4.
     */
    public static final class DragStatus {
        //status
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;

        public static boolean isStatusIdle(int status){
            return isIdle(status);
        }

        public static void logStatus(int status){
            printStatus(status);
        }

        /**
         * Maps codes -4 through 4 to log names; any other code gives status_illegal!.
         */
        public static String statusName(int status) {
            String result;
            switch (status) {
                case -4:
                    result = "status_refresh_returning";
                    break;
                case -3:
                    result = "status_refreshing";
                    break;
                case -2:
                    result = "status_release_to_refresh";
                    break;
                case -1:
                    result = "status_swiping_to_refresh";
                    break;
                case 0:
                    result = "status_default";
                    break;
                case 1:
                    result = "status_swiping_to_load_more";
                    break;
                case 2:
                    result = "status_release_to_load_more";
                    break;
                case 3:
                    result = "status_loading_more";
                    break;
                case 4:
                    result = "status_load_more_returning";
                    break;
                default:
                    result = "status_illegal!";
                    break;
            }
            return result;
        }

        /**
         * Only 0 counts as idle.
         */
        public static boolean isIdle(int status) {
            return status == 0;
        }

        public static void printStatus(int status) {
            String result = "printStatus:" + statusName(status);
            Logger.info("STATUS",result);
        }
        //orientation
        public static final int ORIENTATION_DOWN = 0;
        public static final int ORIENTATION_UP = 1;
        public static final int ORIENTATION_RIGHT = 2;
        public static final int ORIENTATION_LEFT = 3;
    }

    /**
     * Idle (0) arms checkDragCallTrigger; triggerLoadMore moves it to 1, and computeScroll or a
     * new touch at rest returns it to 0.
     */
    public int mStatus = DragStatus.STATUS_DEFAULT;

    /**
     * Compared with the absolute proposed offset, before translateContent may reject that offset.
     */
    public float mDragCallDistance = 600;

    public void setDragCallDistance(float distance){
        this.mDragCallDistance = distance;
    }

    /**
     * Selects which signed offset fires the call: UP for positive vertical, DOWN for negative
     * vertical, RIGHT for positive horizontal and LEFT for negative horizontal; a mode for the
     * other axis never fires.
     */
    public int mDragCallMode = DRAG_CALL_MODE_UP;

    /**
     * Values outside 1 to 4 are ignored and the previous mode stays.
     */
    public void setDragCallMode(int mode){
        if(mode >= DRAG_CALL_MODE_UP && mode <=DRAG_CALL_MODE_LEFT){
            mDragCallMode = mode;
        }
    }

    /**
     * Null disables the drag call.
     */
    public OnDragCallListener mDragCallListener;

    /**
     * 检查下拉/上拉来刷新/加载更多触发
     * @param distance 移动距离
     */
    public final void checkDragCallTrigger(float distance){
        // Uses the same sign gating as translateContent, so a direction that is blocked there
        // never fires.
        if(mDragCallListener == null) return;
        if(!leftOverScrollEnable || !topOverScrollEnable) {
            if(distance > 0) {
                return ;
            }
        }

        if(!rightOverScrollEnable || !bottomOverScrollEnable) {
            if(distance < 0) {
                return;
            }
        }
        // Fires only while idle; triggerLoadMore then leaves idle, so a continued drag past the
        // threshold does not call again until status resets. Example: with threshold 600 and DOWN
        // mode, a proposed -650 in a vertical layout fires.
        if(DragStatus.isStatusIdle(mStatus) && Math.abs(distance) >= mDragCallDistance){
            Logger.debug("NestedDragLayout", "drag distance : "+distance);
            if(getOrientation()==VERTICAL){
                if(distance > 0 && mDragCallMode == DRAG_CALL_MODE_UP){
                    triggerLoadMore();
                }else if(distance < 0 && mDragCallMode == DRAG_CALL_MODE_DOWN){
                    triggerLoadMore();
                }
            }else{
                if(distance > 0 && mDragCallMode == DRAG_CALL_MODE_RIGHT){
                    triggerLoadMore();
                }else if(distance < 0 && mDragCallMode == DRAG_CALL_MODE_LEFT){
                    triggerLoadMore();
                }
            }
        }
    }

    /**
     * 拖动触发回调，并进入加载更多状态
     */
    public final void triggerLoadMore() {
        // The listener runs before the status changes, so during onDragCall mStatus still reads
        // idle.
        if(mDragCallListener != null){
            mDragCallListener.onDragCall();
            Logger.debug("NestedDragLayout","doDragCall : STATUS_SWIPING_TO_LOAD_MORE");
            setStatus(DragStatus.STATUS_SWIPING_TO_LOAD_MORE);
        }
    }

    /**
     * Called from triggerLoadMore each time a drag crosses the threshold while idle.
     */
    public interface OnDragCallListener{
        void onDragCall();
    }

    /**
     * setDragCallMode accepts only this range, from DRAG_CALL_MODE_UP to DRAG_CALL_MODE_LEFT.
     */
    public static final int DRAG_CALL_MODE_UP = 1;
    public static final int DRAG_CALL_MODE_DOWN = 2;
    public static final int DRAG_CALL_MODE_RIGHT = 3;
    public static final int DRAG_CALL_MODE_LEFT = 4;

}
