/*
 * Turns the overscroll of a scrolling child into a translation of that child, showing a refresh
 * header when the offset is positive and a load-more footer when it is negative. The child's
 * nested scrolling is the input. onNestedPreScroll (handlePreScroll) first shrinks an existing
 * offset, onNestedScroll (handleScroll) grows it with damping, and onStopNestedScroll picks a
 * resting target and animates toward it through overScroller and computeScroll. moveDistance is
 * the shared current offset and status is the shared state: negative values are refresh states,
 * positive values are load-more states, zero is default. Flings are tracked by a parallel fling on
 * overScroller; computeScroll hands the remaining velocity to a bounce once the content cannot
 * scroll further. onFinishInflate must run before any scrolling, because it finds the children,
 * creates overScroller and sets the fling limits; onLayout sets the resting positions and the max
 * offsets.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.vivo.remoteplugin.R;
import lib.spring.kit.log.Logger;
import overscroll.rebound.ReboundOverScroller;
import lib.spring.core.nested.ScrollChangeListener;
import lib.spring.core.nested.ViewScrollUtils;
import app.scroll.listener.FinishCallback;
import app.scroll.listener.PullRefreshListener;
import app.scroll.listener.RefreshCallback;
import app.scroll.listener.ScrollStateListener;
import app.scroll.listener.StopCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a nested-scrolling parent for its content child, and also holds a child helper so that
 * unconsumed pre-scroll, scroll and fling amounts can be passed on to its own ancestors.
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * parentHelper records the axes accepted from the content child; childHelper forwards to
     * ancestors, and only on API 21 and up, where the constructor enables it from the
     * rl_nested_scrolling_enable attribute.
     */
    public final NestedScrollingParentHelper parentHelper;
    public final NestedScrollingChildHelper childHelper;

    /**
     * Indicate whether reset back to default position
     */
    private static final int SWIPE_DIRECTION_DEFAULT = -1;

    /**
     * Indicate refresh header is moving (vertical)
     */
    private static final int SWIPE_DIRECTION_REFRESH_START = 0;

    /**
     * Indicate refresh header is moving (horizontal)
     */
    private static final int SWIPE_DIRECTION_REFRESH_END = 2;

    /**
     * Indicate loadmore footer is moving (vertical)
     */
    private static final int SWIPE_DIRECTION_LOAD_MORE_START = 1;

    /**
     * Indicate loadmore footer is moving (horizontal)
     */
    private static final int SWIPE_DIRECTION_LOAD_MORE_END = 3;

    /**
     * Indicate current swiping direction
     */
    public int swipeDirection = SWIPE_DIRECTION_DEFAULT;

    /**
     * Indicate whether has nested scrolling
     */
    public boolean nestedScrollingEnabled = false;

    /**
     * NestedScrolling parent consumed
     */
    public int parentOffsetInWindow[] = new int[2];
    /**
     * Scratch arrays reused on every dispatch to ancestors. handlePreScroll adds parentConsumed
     * into the child's consumed array only when the dispatch returns true. onNestedScroll adds
     * parentOffsetInWindow to the unconsumed delta before applying it.
     */
    public int parentConsumed[] = new int[2];

    /**
     * fling or over scroll
     */
    public boolean overScrolling = false;

    /**
     * Whether touch events are handled
     */
    public boolean touchEnabled = true;

    /**
     * A view can request to disallow intercept when the internal view can still scroll
     * Just like {@link ViewGroup#requestDisallowInterceptTouchEvent}
     */
    public boolean disallowInterceptEnabled = false;

    /**
     * Parents that also receive the disallow intercept requests
     */
    public final List<ViewParent> disallowInterceptParents = new ArrayList<ViewParent>();

    // Top status
    public boolean topEnabled = true;

    // Bottom status
    public boolean bottomEnabled = true;

    // Left status
    public boolean leftEnabled = true;

    // Right status
    public boolean rightEnabled = true;

    /**
     * Set by findChildren and null when the child is absent or lacks the expected interface;
     * canRefresh and canLoadMore check for null, so the move and alpha code reaches them only
     * behind those checks.
     */
    public View headerView;
    public View footerView;
    /**
     * The really content view to move
     */
    public View contentView;

    /**
     * Created once in initScroller, called from onFinishInflate; computeScroll and abortScroll
     * check for null, but startFling, startOverScroll and onStopNestedScroll use it directly.
     */
    public ReboundOverScroller overScroller;

    /**
     * Last scroller positions
     */
    public int lastScrollX;
    /**
     * startFling resets these to 0 because its fling starts at position 0; computeScroll takes
     * each frame's delta as the current position minus the stored one and then stores the new
     * position.
     */
    public int lastScrollY;

    /**
     * Touch Event
     */
    public float downX = 0;
    public float downY = 0;
    /**
     * The direction is locked after the third move event (moveCount greater than 2); after that,
     * dispatchTouchEvent stops updating the disallow-intercept request made to its parents.
     */
    public boolean directionLocked = false;
    public int moveCount = 0; // Move events counted before the direction is locked
    /**
     * Indicate whether this view is touched
     */
    public boolean touching = false;

    /**
     * When true, isHeaderMoved and isFooterOffset report movement whatever the position, and the
     * callbacks receive it as their last two flags; computeScroll clears it once the scroller
     * finishes.
     */
    public boolean settling = false;

    /**
     * Current scroll offset
     */
    public float moveDistance;

    /**
     * Set while a touch move is in progress
     */
    public boolean nestedScrolling = false;

    /**
     * Content view length
     */
    public int contentViewLength;

    /**
     * observe if refresh feature is needed or not
     */
    public boolean refreshEnabled = false;

    /**
     * Observe if load-more is needed or not
     */
    public boolean loadMoreEnabled = false;

    /**
     * Disable load more once the scrolling finishes
     */
    public boolean pendingLoadMoreEnabled = false;

    /**
     * Drag and fling callbacks enabled
     */
    public boolean callbacksEnabled = true;

    /**
     * Refresh and load more header callback
     */
    public RefreshCallback refreshListener;

    public FinishCallback loadMoreListener;

    /**
     * External listener for content scroll and translation changes
     */
    public ScrollChangeListener scrollChangeListener;

    /**
     * Cleared on every touch move and when the scroller finishes; while set, computeScroll only
     * moves the footer from the scroller position.
     */
    public boolean flinging = false;

    /**
     * Default to be inactivated
     */
    public boolean autoLoadMore = false;

    /**
     * Laid out positions of header and footer
     */
    public float headerPosition;
    /**
     * Written by layoutChildren as the laid-out top (vertical) or left (horizontal) edge;
     * comparing getY or getX with these tells whether a translation has moved the header or
     * footer.
     */
    public float footerPosition;

    /**
     * Length of refresh header
     */
    public float headerLength = 0;

    /**
     * Length of load more footer
     */
    public float footerLength = 0;

    /**
     * Max length of drag release position
     */
    public float refreshHeaderMaxOffset = 0;
    /**
     * Kept at zero or below. The constructor negates a positive attribute, and layoutChildren
     * lowers the value to at most minus the footer length. Example: attribute 80 on a footer 120
     * tall gives -80 and then -120. refreshHeaderMaxOffset is the mirror: it is kept at zero or
     * above and raised to at least the header length.
     */
    public float loadMoreFooterMaxOffset = 0;

    /**
     * Limits of the content translation
     */
    public int topFlingLimit;
    /**
     * Set in onFinishInflate and zero for a disabled edge. The move and translate methods ignore
     * any distance larger than the bigger limit on the current axis, and computeScrollDamping
     * divides by the limit of the scroll's direction.
     */
    public int bottomFlingLimit;
    public int leftFlingLimit;
    public int rightFlingLimit;

    /**
     * Each forwarding method first requires canRefresh and then a status condition. Callers
     * therefore have to set status before or after calling, depending on which state the header
     * should see.
     */
    public RefreshHandler refreshHandler = new RefreshHandler() {
        @Override
        public void onScrollChanged(int moveDistance, boolean isOverDistance, boolean isFling, boolean isSuccess) {
            if (canRefresh()) {
                // Scroll progress reaches the header only while status is a refresh state, that
                // is, negative.
                if (headerView instanceof ScrollStateListener && Status.isRefreshActive(status)) {
                    ((ScrollStateListener) headerView).onScrollChanged(moveDistance, isOverDistance, isFling, isSuccess);
                }
            }
        }

        @Override
        public void onFlingStart() {
            if (canRefresh()) {
                // handleScroll calls this before it leaves the default status, so the header is
                // told about the start of a pull.
                if (headerView instanceof ScrollStateListener && Status.isDefault(status)) {
                    ((ScrollStateListener) headerView).onFlingStart();
                }
            }
        }

        @Override
        public void onDragStart() {
            if (canRefresh()) {
                // Called on finger lift; it reaches the header only if the pull was far enough to
                // be in the release-to-refresh state.
                if (headerView instanceof ScrollStateListener && Status.isReleaseToRefresh(status)) {
                    ((ScrollStateListener) headerView).onDragStart();
                }
            }
        }

        @Override
        public void onDragEnd() {
            if (canRefresh()) {
                if (headerView instanceof ScrollStateListener) {
                    ((ScrollStateListener) headerView).onDragEnd();
                }
            }
        }

        @Override
        public void onFlingEnd() {
            if (canRefresh()) {
                // handlePreScroll sets the default status before calling this, which is the only
                // order in which the header is notified.
                if (headerView instanceof ScrollStateListener && Status.isDefault(status)) {
                    ((ScrollStateListener) headerView).onFlingEnd();
                }
            }
        }

        @Override
        public void onRefresh() {
            // onStopNestedScroll sets STATUS_REFRESHING before calling this; the header is told
            // first, then refreshListener.
            if (canRefresh() && Status.isRefreshingStatus(status)) {
                if (headerView instanceof PullRefreshListener) {
                    ((PullRefreshListener) headerView).onRefresh();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }
    };

    /**
     * Mirror of refreshHandler for the footer. Load-more states are positive, and onStop replaces
     * onRefresh as the action callback.
     */
    public LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onScrollChanged(int moveDistance, boolean isOverDistance, boolean isFling, boolean isSuccess) {
            if (canLoadMore()) {
                if (footerView instanceof ScrollStateListener && Status.isLoadMoreActive(status)) {
                    ((ScrollStateListener) footerView).onScrollChanged(moveDistance, isOverDistance, isFling, isSuccess);
                }
            }
        }

        @Override
        public void onFlingStart() {
            if (canLoadMore()) {
                if (footerView instanceof ScrollStateListener && Status.isDefault(status)) {
                    ((ScrollStateListener) footerView).onFlingStart();
                }
            }
        }

        @Override
        public void onDragStart() {
            if (canLoadMore()) {
                if (footerView instanceof ScrollStateListener && Status.isReleaseToLoadMore(status)) {
                    ((ScrollStateListener) footerView).onDragStart();
                }
            }
        }

        @Override
        public void onDragEnd() {
            if (canLoadMore()) {
                if (footerView instanceof ScrollStateListener) {
                    ((ScrollStateListener) footerView).onDragEnd();
                }
            }
        }

        @Override
        public void onFlingEnd() {
            if (canLoadMore()) {
                if (footerView instanceof ScrollStateListener && Status.isDefault(status)) {
                    ((ScrollStateListener) footerView).onFlingEnd();
                }
            }
        }

        @Override
        public void onStop() {
            // Requires STATUS_LOADING_MORE, so every caller sets that status first; the footer's
            // onStop runs before loadMoreListener.onFinish.
            if (canLoadMore() && Status.isLoadingMore(status)) {
                if (footerView instanceof StopCallback) {
                    ((StopCallback) footerView).onStop();
                }
                if (loadMoreListener != null) {
                    loadMoreListener.onFinish();
                }
            }
        }
    };

    /**
     * Status of NestedScrollRefreshLoadMoreLayout
     * Default to be {@link Status#STATUS_DEFAULT}
     */
    public int status = Status.STATUS_DEFAULT;

    public long cancelRefreshLoadMoreDuration = 200;
    public long resetContentViewDuration = 100;
    public ValueAnimator footerAnimator;

    /**
     * Damping factor applied to header and footer beyond their max offset
     */
    public float dragFactor = 2f;

    /**
     * While drag release, content view will stay in default position or not
     */
    public boolean keepContentOnRelease = false;

    /**
     * Scroll damping factors
     */
    public float scrollFactor = -1;
    /**
     * scrollFactor -1 flips the sign of unconsumed scroll, so an unconsumed negative dy at the top
     * becomes a positive offset (the header side). velocityMultiplier scales the velocity handed
     * to a bounce. The remaining four values shape computeScrollDamping.
     */
    public float velocityMultiplier = 1;
    public float overScrollScale = 2.5F;
    public float overScrollPower = 1.0F;
    public float overScrollWeight = 1.0F;
    public float overScrollExponent = 1.2F;
    /**
     * Makes dragListener fire at most once. It is cleared on a touch down with the content at rest
     * and when the scroller finishes.
     */
    public boolean refreshTriggered = false;
    public DragListener dragListener;
    /**
     * checkDragTrigger compares the absolute offset with this value, in the same units as
     * moveDistance.
     */
    public float triggerDistance = 600f;
    // 1: top, 2: bottom, 3: left, 4: right
    public int triggerOrientation = 1;

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context,null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * All three constructors end here; the attribute loop runs before the helpers exist, which
     * works because the setters it calls only store fields.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(
                attributeSet, R.styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr , 0);

        try {
            // Only attributes present in the XML or style are visited, so absent ones keep the
            // field initializers.
            int attCount = attributes.getIndexCount();
            for (int i = 0; i < attCount; i++) {
                int attribute = attributes.getIndex(i);
                if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollingEnabled = attributes.getBoolean(attribute, false);
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowInterceptEnabled(attributes.getBoolean(attribute, false));
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnabled(attributes.getBoolean(attribute, true));
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(attributes.getBoolean(attribute, false));
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // The header offset is stored as an absolute value: a dimension of -30 becomes
                    // 30.
                    float headerMaxOffset = attributes.getDimension(attribute, 0);
                    if (headerMaxOffset < 0) {
                        this.refreshHeaderMaxOffset = -headerMaxOffset;
                    } else {
                        this.refreshHeaderMaxOffset = headerMaxOffset;
                    }
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(attributes.getBoolean(attribute, false));
                } else if (attribute == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // The footer offset is stored as zero or below: a dimension of 80 becomes -80,
                    // and -80 is kept.
                    float footerMaxOffset = attributes.getDimension(attribute, 0);
                    if (footerMaxOffset > 0) {
                        this.loadMoreFooterMaxOffset = -footerMaxOffset;
                    } else {
                        this.loadMoreFooterMaxOffset = footerMaxOffset;
                    }
                }
            }
        } finally {
            // Recycling in finally frees the TypedArray even if a lookup throws.
            attributes.recycle();
        }

        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);

        if(Build.VERSION.SDK_INT >= 21) {
            // The view itself always takes part in nested scrolling on API 21 and up, while
            // forwarding to ancestors through childHelper follows the attribute.
            setNestedScrollingEnabled(true);

            // Enable the nested scrolling
            childHelper.setNestedScrollingEnabled(nestedScrollingEnabled);
        }

        // A 100 ms linear 0-to-1 animation that fades the footer out; it is only configured here.
        footerAnimator = ValueAnimator.ofFloat(0f, 1f);
        footerAnimator.setInterpolator(new LinearInterpolator());
        footerAnimator.setDuration(100);

        footerAnimator.addUpdateListener(animation -> {
            if (canLoadMore()) {
                float value = (float) animation.getAnimatedValue();
                // Alpha is 1 minus the animated value, clamped to [0, 1].
                float alpha = 1.0F - value;
                alpha = alpha < 0.0F ? 0.0F : alpha;
                alpha = alpha > 1.0F ? 1.0F : alpha;
                footerView.setAlpha(alpha);
                // Once alpha falls below 0.2 (value above 0.8, about the last 20 ms), every
                // remaining frame calls resetContentPosition; that method zeroes moveDistance, so
                // later frames only repeat the reset with zero.
                if (alpha < 0.2F) {
                    resetContentPosition();
                }
            }
        });

        footerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade, the footer's translation on the current axis goes back to 0,
                // returning it to its laid-out position.
                if (canLoadMore()) {
                    // Reset the footer translation when the animation ends
                    if (isVertical()) {
                        footerView.setTranslationY(0);
                    } else {
                        footerView.setTranslationX(0);
                    }
                }
            }
        });
    }

    /**
     * Logs every transition between names from describeStatus; every status change except the
     * field initializer goes through here.
     */
    private void setStatus(int status) {
        Logger.debug("NestedScrollRefreshLoadMoreLayout", "setStatus from:" + Status.describeStatus(this.status) + " to:" + Status.describeStatus(status));
        this.status = status;
    }

    /**
     * Call when the scroll has been computed,
     * needed to be invoked by {@link #postInvalidateOnAnimation()}
     */
    @Override
    public void computeScroll() {
        // isFinish is true when there is no scroller, it has finished, or computeScrollOffset
        // reports no more motion; the short-circuit advances the scroller only when it is running.
        boolean isFinish =(!(null != overScroller && !overScroller.isFinished()
                && overScroller.computeScrollOffset()));
        if (!isFinish) {
            int curPos;

            if (isVertical()) {
                curPos = overScroller.getCurrY();
                // Delta from the previous frame. Example: positions 0, -40, -90 give moveY -50 on
                // the third frame, which is the case below when the content has reached its top.
                int moveY = curPos - lastScrollY;
                lastScrollY = curPos;
                // A fling moving toward the start while the content can no longer scroll that way,
                // and not already overscrolling, switches to a bounce on the header side; the next
                // branch does the same for the end.
                if (!overScrolling && moveY < 0 && moveDistance >= 0
                        && !ViewScrollUtils.canScrollUp(contentView)) {
                    startSettle(moveY, SWIPE_DIRECTION_REFRESH_START);
                } else if (!overScrolling && moveY > 0 && moveDistance <= 0
                        && !ViewScrollUtils.canScrollDown(contentView)) {
                    startSettle(moveY, SWIPE_DIRECTION_LOAD_MORE_START);
                } else if (flinging) {
                    if (isFooterOffset()) {
                        moveFooter(curPos);
                    }
                } else if (overScrolling) {
                    if (isHeaderMoved()) {
                        moveHeader(curPos);
                    } else if (isFooterOffset()) {
                        moveFooter(curPos);
                    }
                    handleScrollOffset(curPos);
                }
            } else {
                // Horizontal mirror of the branch above, using the X position and the left or
                // right scroll checks.
                curPos = overScroller.getCurrX();
                int moveX = curPos - lastScrollX;
                lastScrollX = curPos;
                if (!overScrolling && moveX < 0 && moveDistance >= 0
                        && !ViewScrollUtils.canScrollLeft(contentView)) {
                    startSettle(moveX, SWIPE_DIRECTION_REFRESH_END);
                } else if (!overScrolling && moveX > 0 && moveDistance <= 0
                        && !ViewScrollUtils.canScrollRight(contentView)) {
                    startSettle(moveX, SWIPE_DIRECTION_LOAD_MORE_END);
                } else if (flinging) {
                    if (isFooterOffset()) {
                        moveFooter(curPos);
                    }
                } else if (overScrolling) {
                    if (isHeaderMoved()) {
                        moveHeader(curPos);
                    } else if (isFooterOffset()) {
                        moveFooter(curPos);
                    }
                    handleScrollOffset(curPos);
                }
            }

            // Requests another frame so computeScroll keeps running until the scroller reports no
            // motion.
            invalidate();

        } else {
            // Scroll reset to default position
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "computeScroll "
                    + "finish!");
            // After a fling or overscroll ends, the header or footer that is back at its laid-out
            // position gets onDragEnd, and the flags are reset for the next gesture.
            if (overScrolling || flinging) {
                if (isHeaderAtRest()) {
                    refreshHandler.onDragEnd();
                }

                if (isFooterAtRest() && callbacksEnabled) {
                    loadMoreHandler.onDragEnd();
                }
            }

            settling = false;
            overScrolling = false;
            flinging = false;
            refreshTriggered = false;
            // A disable request that waited for scrolling to end is applied here;
            // setLoadMoreEnabled(true) clears the request beforehand.
            if (pendingLoadMoreEnabled) {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * Dispatch touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch disabled, every event is reported as handled and none reach the children.
        if (!touchEnabled) {
            return true;
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moveCount = 0;
                directionLocked = false;
                swipeDirection = SWIPE_DIRECTION_DEFAULT;
                downX = event.getRawX();
                downY = event.getRawY();
                // The status and drag trigger are reset only when the content is at rest; a down
                // while refreshing or loading with the content still offset keeps the current
                // state.
                if (moveDistance == 0) {
                    if (!Status.isDefault(status)) {
                        setStatus(Status.STATUS_DEFAULT);
                    }
                    refreshTriggered = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // touching is true only until the first move, so the running scroller is aborted
                // once per gesture and a finger stops a fling or spring-back.
                if (touching) {
                    nestedScrolling = true;
                    flinging = false;
                    overScrolling = false;
                    endTouch();
                }

                float xDiff = event.getRawX() - downX;
                float yDiff = event.getRawY() - downY;
                // Until the direction locks, the parent and the extra parents are asked not to
                // intercept when the motion follows this layout's axis. Example vertical: xDiff 5,
                // yDiff 20 gives true.
                if (!directionLocked && disallowInterceptEnabled) {
                    ViewParent parent = getParent();
                    if (isVertical()) {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(xDiff) < Math.abs(yDiff));
                        setParentsDisallowIntercept(Math.abs(xDiff) < Math.abs(yDiff));
                    } else {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(xDiff) >= Math.abs(yDiff));
                        setParentsDisallowIntercept(Math.abs(xDiff) >= Math.abs(yDiff));
                    }
                }

                moveCount++;
                if (moveCount > 2) {
                    directionLocked = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On lift or cancel the parents may intercept again. A displaced header or footer
                // gets onDragStart, which the handlers pass on only in a release state.
                nestedScrolling = false;
                if (disallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    setParentsDisallowIntercept(false);
                }
                if (isHeaderMoved() && callbacksEnabled) {
                    refreshHandler.onDragStart();
                }
                if (isFooterOffset() && callbacksEnabled) {
                    loadMoreHandler.onDragStart();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the normal dispatch, so the children keep receiving touches.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Set drag drop intercept enabled
     */
    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(boolean enabled) {
        disallowInterceptEnabled = enabled;
        return this;
    }

    /**
     * Set touch enabled
     */
    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        return this;
    }

    /**
     * Set refresh feature enabled
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    /**
     * Set load-more feature enabled
     * when change loadMoreEnabled to be true, pendingLoadMoreEnabled set false
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean enabled) {
        // Enabling clears any pending disable, so a later scroll end cannot switch load more off
        // again.
        loadMoreEnabled = enabled;
        if (enabled) {
            pendingLoadMoreEnabled = false;
        }
        return this;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    public String getCurrentStatus() {
        return Status.describeStatus(status);
    }

    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    public ReboundOverScroller getOverScroller() {
        return overScroller;
    }

    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    /**
     * @return true, can refresh, else can't refresh
     */
    public boolean canRefresh() {
        // Refresh needs the flag, a header and the start edge of the current axis: top when
        // vertical, left when horizontal.
        if (isVertical()) {
            return refreshEnabled && headerView != null && topEnabled;
        } else {
            return refreshEnabled && headerView != null && leftEnabled;
        }
    }

    /**
     * @return true, loading more, else not loading more
     */
    public boolean isLoadingMore() {
        return Status.isLoadingMore(status);
    }

    /**
     * @return true, can load more, else can't load more
     */
    public boolean canLoadMore() {
        // Load more needs the flag, a footer and the end edge: bottom when vertical, right when
        // horizontal.
        if (isVertical()) {
            return loadMoreEnabled && footerView != null && bottomEnabled;
        } else {
            return loadMoreEnabled && footerView != null && rightEnabled;
        }
    }

    /**
     * @return true, ready to default, else isn't ready to default
     */
    public boolean isStatusDefault() {
        return Status.isDefault(status);
    }

    /**
     * isFooterOffset and isFooterAtRest are not exact opposites: while settling is set, both can
     * be true for a footer at its position. The header pair behaves the same way.
     */
    public final boolean isFooterOffset() {
        if (isVertical()) {
            return canLoadMore()
                    && (footerView.getY() != footerPosition || settling);
        } else {
            return canLoadMore()
                    && (footerView.getX() != footerPosition || settling);
        }
    }

    public final boolean isFooterAtRest() {
        if (isVertical()) {
            return canLoadMore() && footerView.getY() == footerPosition;
        } else {
            return canLoadMore() && footerView.getX() == footerPosition;
        }
    }

    public final boolean isHeaderAtRest() {
        if (isVertical()) {
            return canRefresh() && headerView.getY() == headerPosition;
        } else {
            return canRefresh() && headerView.getX() == headerPosition;
        }
    }

    public final boolean isHeaderMoved() {
        if (isVertical()) {
            return canRefresh()
                    && (headerView.getY() != headerPosition || settling);
        } else {
            return canRefresh()
                    && (headerView.getX() != headerPosition || settling);
        }
    }

    public boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Fades the header in over the pull. Zero hides it; a positive distance gives distance divided
     * by the max offset, clamped. Example: max 150, distance 75 gives 0.5; above 150 gives 1. A
     * negative distance leaves alpha as it is.
     */
    public final void updateHeaderAlpha(float distances) {
        if (distances == 0) {
            if (headerView.getAlpha() != 0) {
                headerView.setAlpha(0F);
            }
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "header alpha: 0");
        } else if (distances > 0) {
            if (distances > refreshHeaderMaxOffset) {
                if (headerView.getAlpha() != 1F) {
                    headerView.setAlpha(1F);
                }
            } else {
                float alpha = distances / refreshHeaderMaxOffset;
                alpha = alpha < 0 ? 0 : alpha;
                alpha = alpha > 1.0F ? 1.0F : alpha;
                headerView.setAlpha(alpha);
                Logger.debug("NestedScrollRefreshLoadMoreLayout", "header alpha: "
                        + alpha);
            }
        }
    }

    /**
     * Footer mirror with negative values. Example: max -120, distance -60 gives 0.5; distance -130
     * is below -120 and gives 1. A positive distance leaves alpha as it is.
     */
    public final void updateFooterAlpha(float distances) {
        if (distances == 0) {
            if (footerView.getAlpha() != 0) {
                footerView.setAlpha(0F);
            }
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "footer alpha: 0");
        } else if (distances < 0) {
            if (distances < loadMoreFooterMaxOffset) {
                if (footerView.getAlpha() != 1F) {
                    footerView.setAlpha(1F);
                }
            } else {
                float alpha = distances / loadMoreFooterMaxOffset;
                alpha = alpha < 0 ? 0 : alpha;
                alpha = alpha > 1.0F ? 1.0F : alpha;
                footerView.setAlpha(alpha);
                Logger.debug("NestedScrollRefreshLoadMoreLayout", "footer alpha: "
                        + alpha);
            }
        }
    }

    /**
     * Handle fling action to move footer
     */
    public final void flingFooter(float distances) {
        // Applies a scroller position to the footer during a bounce. Only zero or negative
        // distances within the axis limit are used; others are ignored.
        if (!canLoadMore()) {
            return;
        }

        if (distances > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(topFlingLimit, bottomFlingLimit)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(leftFlingLimit, rightFlingLimit)) {
                return;
            }
        }

        updateFooterAlpha(distances);

        // Above the max offset (less negative), the footer is not fully revealed and simply
        // follows the distance.
        if (distances > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                footerView.setTranslationY(distances);
            } else {
                footerView.setTranslationX(distances);
            }
            if (callbacksEnabled) {
                Logger.debug("NestedScrollRefreshLoadMoreLayout", "transFooterByFling(): onMove distance = " + distances);
                loadMoreHandler.onScrollChanged((int) distances, false, true, !settling);
            }
        } else {
            // Past the max offset, only a pull that starts from the default status is damped,
            // switched to loading more and sent onStop; in any other status the footer is not
            // moved here.
            if (Status.isDefault(status)) {
                float loadMoreMaxTranslation = applyDragDamping(distances);
                if (isVertical()) {
                    footerView.setTranslationY(loadMoreMaxTranslation);
                } else {
                    footerView.setTranslationX(loadMoreMaxTranslation);
                }
                setStatus(Status.STATUS_LOADING_MORE);
                if (callbacksEnabled) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout", "transFooterByFling(): onLoadMore");
                    loadMoreHandler.onScrollChanged((int) loadMoreMaxTranslation, true, true, !settling);
                    loadMoreHandler.onStop();
                }
            }
        }
    }

    /**
     * Handle move action to move footer
     */
    public final void moveFooter(float distances) {
        if (!canLoadMore()) {
            return;
        }

        if (distances > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(topFlingLimit, bottomFlingLimit)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(leftFlingLimit, rightFlingLimit)) {
                return;
            }
        }

        updateFooterAlpha(distances);

        float maxFooterDistance = getLoadMoreFooterMaxOffset();
        if (distances > maxFooterDistance) {
            if (isVertical()) {
                footerView.setTranslationY(distances);
            } else {
                footerView.setTranslationX(distances);
            }
            if (callbacksEnabled) {
                // With autoLoadMore, a footer in a swiping or release state starts loading at
                // once, without waiting for release; status is set before onStop because onStop
                // requires it.
                if (autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout", "transFooter onAutoLoadMore distances = " + distances);
                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreHandler.onStop();
                } else {
                    loadMoreHandler.onScrollChanged((int) distances, false, false, !settling);
                }
            }
        } else {
            // Example: max -120, dragFactor 2, distance -200 gives (-200 - 120) / 2 = -160.
            float loadMoreMaxTranslation = applyDragDamping(distances);
            if (isVertical()) {
                footerView.setTranslationY(loadMoreMaxTranslation);
            } else {
                footerView.setTranslationX(loadMoreMaxTranslation);
            }
            if (callbacksEnabled) {
                if (autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout", "transFooter onAutoLoadMore MaxOffset");
                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreHandler.onStop();
                } else {
                    loadMoreHandler.onScrollChanged((int) loadMoreMaxTranslation, true, false, !settling);
                }
            }
        }
    }

    /**
     * Handle fling action to move header
     */
    public final void flingHeader(float distances) {
        if (!(canRefresh())) {
            return;
        }

        if (distances < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(topFlingLimit, bottomFlingLimit)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(leftFlingLimit, rightFlingLimit)) {
                return;
            }
        }

        updateHeaderAlpha(distances);

        float refreshMaxTranslation;
        // Below the max offset, the header follows the distance one to one; from the max offset
        // on, it is damped.
        if (distances < refreshHeaderMaxOffset) {
            refreshHandler.onScrollChanged((int) distances, false, true, !settling);
            refreshMaxTranslation = distances;
        } else {
            refreshMaxTranslation = applyDragDamping(distances);
            refreshHandler.onScrollChanged((int) refreshMaxTranslation, true, true, !settling);
        }

        if (isVertical()) {
            headerView.setTranslationY(refreshMaxTranslation);
        } else {
            headerView.setTranslationX(refreshMaxTranslation);
        }

    }

    /**
     * Handle move action to move header
     */
    public final void moveHeader(float distances) {
        if (!(canRefresh())) {
            return;
        }

        if (distances < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(topFlingLimit, bottomFlingLimit)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(leftFlingLimit, rightFlingLimit)) {
                return;
            }
        }

        updateHeaderAlpha(distances);

        float refreshMaxTranslation;
        float maxHeaderDistance = getRefreshHeaderMaxOffset();
        if (distances < maxHeaderDistance) {
            refreshHandler.onScrollChanged((int) distances, false, settling, !settling);
            refreshMaxTranslation = distances;
        } else {
            refreshMaxTranslation = applyDragDamping(distances);
            refreshHandler.onScrollChanged((int) refreshMaxTranslation, true, settling, !settling);
        }

        if (isVertical()) {
            headerView.setTranslationY(refreshMaxTranslation);
        } else {
            headerView.setTranslationX(refreshMaxTranslation);
        }

    }

    /**
     * Finds the children by count and by interface. One child is the content. With two, the first
     * is the header if it implements PullRefreshListener; otherwise it is the content and the
     * second becomes the footer only if it implements StopCallback. With three, the order is
     * fixed, and a header or footer without its interface is set to null.
     */
    public final void findChildren() {
        int length = getChildCount();

        // No children or more than three throws a RuntimeException, so inflation fails right away.
        if (length <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout"
                    + "至少包含1个子view!");
        } else if (length > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout"
                    + "最多支持3个子View!");
        } else if (length == 1) {
            contentView = getChildAt(0);
        } else if (length == 2) {
            View firstView = getChildAt(0);
            if (firstView instanceof PullRefreshListener) {
                headerView = firstView;
                contentView = getChildAt(1);
            } else {
                contentView = firstView;

                footerView = getChildAt(1);
                if (!(footerView instanceof StopCallback)) {
                    footerView = null;
                }
            }
        } else {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
            footerView = getChildAt(2);

            if (!(headerView instanceof PullRefreshListener)) {
                headerView = null;
            }
            if (!(footerView instanceof StopCallback)) {
                footerView = null;
            }
        }

        // The content must be a plain view: a child implementing any of the three listener
        // interfaces is rejected with a RuntimeException.
        if (contentView == null || contentView instanceof ScrollStateListener || contentView instanceof PullRefreshListener || contentView instanceof StopCallback) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }

        if (headerView == null || !(headerView instanceof PullRefreshListener)) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "refresh header is null, refresh disabled!");
        }

        if (footerView == null || !(footerView instanceof StopCallback)) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "load more header is null, load more disabled!");
        }

        // On API levels above 23, the content's scroll changes are relayed; the lambda reads
        // scrollChangeListener at call time, so the listener can be set after inflation.
        if (Build.VERSION.SDK_INT > 23) {
            if (contentView != null) {
                contentView.setOnScrollChangeListener((OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (scrollChangeListener != null) {
                        scrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }
        }
    }

    /**
     * Replaces LinearLayout's own layout. The header sits just before the padding edge, off the
     * visible area; the content sits at the padding; the footer sits just past the far padding
     * edge. A translation then slides them into view.
     */
    public final void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Meas and layout for the headerView
        if (headerView != null) {
            if (isVertical()) {
                headerLength = headerView.getMeasuredHeight();
            } else {
                headerLength = headerView.getMeasuredWidth();
            }

            // A max offset smaller than the header is raised so a full reveal is always possible.
            if (refreshHeaderMaxOffset < headerLength) {
                refreshHeaderMaxOffset = headerLength;
            }

            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int l, t, r, b;
            if (isVertical()) {
                l = paddingLeft + lp.leftMargin;
                // Example: paddingTop 0, topMargin 0, header 150 tall gives t = -150, so
                // headerPosition is -150 and the header covers -150 to 0.
                t = (int) (paddingTop + lp.topMargin - headerLength);
            } else {
                l = (int) (paddingLeft + lp.leftMargin - headerLength);
                t = paddingTop + lp.topMargin;
            }
            r = l + headerView.getMeasuredWidth();
            b = t + headerView.getMeasuredHeight();
            headerPosition = isVertical() ? t : l;
            headerView.layout(l, t, r, b);
        }

        // Meas and layout the contentView
        if (contentView != null) {
            if (isVertical()) {
                contentViewLength = contentView.getMeasuredHeight();
            } else {
                contentViewLength = contentView.getMeasuredWidth();
            }
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "mContentViewLength: " + contentViewLength);
            MarginLayoutParams lp = (MarginLayoutParams) contentView
                    .getLayoutParams();
            int l = paddingLeft + lp.leftMargin;
            int t = paddingTop + lp.topMargin;
            contentView.layout(l, t,
                    l + contentView.getMeasuredWidth(),
                    t + contentView.getMeasuredHeight());
            // Brought to front so the translated content draws over the header and footer it
            // uncovers.
            contentView.bringToFront();
        }

        // Meas and layout for the footerView
        if (footerView != null) {

            if (isVertical()) {
                footerLength = footerView.getMeasuredHeight();
            } else {
                footerLength = footerView.getMeasuredWidth();
            }

            // Example: footer 120 tall with the offset at -80 becomes -120; -150 is kept.
            if (loadMoreFooterMaxOffset > -footerLength) {
                loadMoreFooterMaxOffset = -footerLength;
            }

            MarginLayoutParams lp = (MarginLayoutParams) footerView
                    .getLayoutParams();
            int r, b, l, t;
            if (isVertical()) {
                // Example: height 1000, no padding or margin, footer 120 tall gives b = 1120 and t
                // = 1000, just below the visible area.
                b = (int) (height - paddingBottom - lp.bottomMargin + footerLength);
                r = width - paddingRight - lp.rightMargin;
            } else {
                b = height - paddingBottom - lp.bottomMargin;
                r = (int) (width - paddingRight - lp.rightMargin + footerLength);
            }
            l = r - footerView.getMeasuredWidth();
            t = b - footerView.getMeasuredHeight();
            footerPosition = isVertical() ? t : l;
            footerView.layout(l, t, r, b);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
        initScroller();

        int topScrollLimit = ViewScrollUtils.getDefaultVerticalPullDistance(getContext());
        int leftScrollLimit = ViewScrollUtils.getDefaultHorizontalPullDistance(getContext());

        // A disabled edge gets limit 0. leftFlingLimit is taken from rightEnabled and
        // rightFlingLimit from leftEnabled.
        topFlingLimit = topEnabled ? topScrollLimit : 0;
        bottomFlingLimit = bottomEnabled ? topScrollLimit : 0;
        leftFlingLimit = rightEnabled ? leftScrollLimit : 0;
        rightFlingLimit = leftEnabled ? leftScrollLimit : 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After LinearLayout measures itself, each child is measured again against the full spec
        // with no space marked as used, so the header and footer do not shrink the content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0,
                    heightMeasureSpec, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is done entirely by layoutChildren; the log reports the lengths and the adjusted
        // max offsets.
        layoutChildren();
        Logger.debug("NestedScrollRefreshLoadMoreLayout", "header length: " + headerLength + ", header max offset: "
                + refreshHeaderMaxOffset + " --- footer length: " + footerLength + ", footer max offset: "
                + loadMoreFooterMaxOffset);
    }

    @Override
    public void onDetachedFromWindow() {
        // Any running scroller is stopped and the listeners are dropped when the view leaves the
        // window.
        super.onDetachedFromWindow();
        abortScroll();
        refreshListener = null;
        loadMoreListener = null;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Only forwards to ancestors; below API 21 the fling is reported as consumed.
        if (Build.VERSION.SDK_INT >= 21) {
            return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        }
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // handlePreFling may swallow the fling; otherwise ancestors get a chance to consume it.
        // Below API 21 it is never consumed here.
        return Build.VERSION.SDK_INT >= 21
                && (handlePreFling(velocityX, velocityY) || childHelper.dispatchNestedPreFling(velocityX, velocityY));
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);
        // All pre-scroll handling is skipped below API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            handlePreScroll(dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout",
                    "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed
                    + ", " + dyUnconsumed + ", moveDistance: " + moveDistance);
            // Unconsumed scroll goes to ancestors first. If none scrolled, the direct parent is
            // asked not to intercept, keeping the gesture here.
            boolean scrolled = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                    parentOffsetInWindow);
            Logger.debug("NestedScrollRefreshLoadMoreLayout",
                    "scrolled: " + scrolled + ", mParentOffsetInWindow: " + parentOffsetInWindow[0] + ", "
                    + parentOffsetInWindow[1]);
            if (!scrolled) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // Only the current axis is applied, adjusted by how far the ancestors moved this view
            // on screen.
            if (isVertical()) {
                handleScroll(dyUnconsumed + parentOffsetInWindow[1]);
            } else {
                handleScroll(dxUnconsumed + parentOffsetInWindow[0]);
            }
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= 21) {
            parentHelper.onNestedScrollAccepted(child, target, axes);
            // Only the vertical bit of the accepted axes is passed on when starting the nested
            // scroll toward ancestors.
            childHelper.startNestedScroll(axes & 2);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts the vertical axis when oriented vertically and the horizontal axis otherwise;
        // nothing below API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            if (isVertical()) {
                return (axes & 2) != 0;
            }
            return (axes & 1) != 0;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onStopNestedScroll mMoveDistance: " + moveDistance
                + ", Status: " + Status.describeStatus(status));
        if (Build.VERSION.SDK_INT >= 21) {
            parentHelper.onStopNestedScroll(target);
            if (moveDistance != 0) {
                overScrolling = true;
                if (isVertical()) {
                    // Released past the header threshold: a cubic run starts between moveDistance
                    // and the header max offset, and status becomes refreshing before onRefresh,
                    // which requires it. Example: max 150, offset 180 runs from 180 to 150.
                    if (canRefresh() && Status.isReleaseToRefresh(status)) {
                        overScroller.startCubicY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                        setStatus(Status.STATUS_REFRESHING);
                        refreshHandler.onRefresh();
                    } else if (canLoadMore() && Status.isReleaseToLoadMore(status)) {
                        overScroller.startCubicY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                        setStatus(Status.STATUS_LOADING_MORE);
                        if (callbacksEnabled) {
                            loadMoreHandler.onStop();
                        }
                    } else if (canLoadMore() && autoLoadMore && isLoadingMore()) {
                        if (moveDistance < loadMoreFooterMaxOffset) {
                            Logger.debug("NestedScrollRefreshLoadMoreLayout", "onStopNestedScroll(): AutoLoadMore spring back !");
                            overScroller.startCubicY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                        } else {
                            Logger.debug("NestedScrollRefreshLoadMoreLayout",
                                    "onStopNestedScroll(): AutoLoadMore not spring back !");
                            overScroller.forceFinished(true);
                        }
                    } else if (!Status.isRefreshingStatus(status) && !Status.isLoadingMore(status)) {
                        overScroller.startCubicY((int) moveDistance, 0, 0);
                    } else if (keepContentOnRelease) {
                        overScroller.startCubicY((int) moveDistance, 0, 0);
                    }
                } else if (canRefresh() && Status.isReleaseToRefresh(status)) {
                    overScroller.startCubicX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(Status.STATUS_REFRESHING);
                    refreshHandler.onRefresh();
                } else if (canLoadMore() && Status.isReleaseToLoadMore(status)) {
                    overScroller.startCubicX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (callbacksEnabled) {
                        loadMoreHandler.onStop();
                    }
                } else if (canLoadMore() && autoLoadMore && isLoadingMore()) {
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.startCubicX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else if (!Status.isRefreshingStatus(status) && !Status.isLoadingMore(status)) {
                    overScroller.startCubicX((int) moveDistance, 0, 0);
                } else if (keepContentOnRelease) {
                    overScroller.startCubicX((int) moveDistance, 0, 0);
                }
                // Starts the frame loop that lets computeScroll apply the run.
                postInvalidateOnAnimation();
            }
            // The nested scroll toward ancestors is always stopped, whether or not this view
            // moved.
            childHelper.stopNestedScroll();
        }
    }

    public final void setParentsDisallowIntercept(boolean enabled) {
        // Null entries in the list are skipped.
        for (ViewParent parent : disallowInterceptParents) {
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(enabled);
        }
    }

    public final void initScroller() {
        // Idempotent: a second call keeps the existing scroller.
        if (overScroller != null) {
            return;
        }

        overScroller = new ReboundOverScroller(getContext());
        overScroller.setSplineEnabled(false);
    }

    /**
     * Swaps the translation for an equal internal scroll so the visible content stays in place.
     * Example: moveDistance -120 scrolls the content by +120 and clears the -120 translation.
     */
    public void resetContentPosition() {
        if (isVertical()) {
            contentView.scrollBy(0, (int) (-moveDistance));
            contentView.setTranslationY(0);
        } else {
            contentView.scrollBy((int) (-moveDistance), 0);
            contentView.setTranslationX(0);
        }
        moveDistance = 0;
    }

    public final void abortScroll() {
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    public final void handlePreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            // Finger moving toward positive dy while the header is shown: the offset is reduced
            // before the child scrolls.
            if (dy > 0 && moveDistance > 0) {
                // The scroll is larger than the offset. Only the offset is consumed, the header is
                // reset, and the rest goes to ancestors. Example: moveDistance 30, dy 50 consumes
                // 30, offers 20 upward and leaves the content at 0.
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    if (canRefresh()) {
                        moveHeader(0);
                        // The default status is set before onFlingEnd, which requires it.
                        setStatus(Status.STATUS_DEFAULT);
                        refreshHandler.onFlingEnd();
                    }

                    if (childHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance),
                            parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    translateContent(0);
                    return;
                }

                // Otherwise all of dy is consumed and the new offset is moveDistance - dy. Status
                // follows the thresholds, e.g. max 150: 160 means release, 60 means swiping, 0
                // means default.
                consumed[1] += dy;
                if (canRefresh()) {
                    // pull down refresh header
                    moveHeader(moveDistance - dy);
                    if (moveDistance - dy > refreshHeaderMaxOffset) {
                        setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                    } else if (moveDistance - dy > 0) {
                        setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(Status.STATUS_DEFAULT);
                        refreshHandler.onFlingEnd();
                    }
                }
                translateContent(moveDistance - dy);
                // Only the cross-axis dx is offered to ancestors, because dy was already used
                // here.
                if (childHelper.dispatchNestedPreScroll(dx, 0, parentConsumed,
                        parentOffsetInWindow)) {
                    consumed[0] += parentConsumed[0];
                }
            } else if (dy < 0 && moveDistance < 0) {
                // Footer mirror: a negative dy with a negative offset reduces the footer; dy below
                // the offset consumes only the offset and passes the rest on.
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    if (canLoadMore()) {
                        moveFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (callbacksEnabled) {
                            loadMoreHandler.onFlingEnd();
                        }
                    }
                    if (childHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance),
                            parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    translateContent(0);
                    return;
                }
                consumed[1] += dy;
                if (canLoadMore()) {
                    moveFooter(moveDistance - dy);
                    // While auto-loading, the status is left unchanged so loading is not undone by
                    // the pull.
                    if (autoLoadMore && isLoadingMore()) {
                        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                    } else {
                        if (moveDistance - dy < loadMoreFooterMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (moveDistance - dy < 0) {
                            setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            if (callbacksEnabled) {
                                loadMoreHandler.onFlingEnd();
                            }
                        }
                    }
                }
                translateContent(moveDistance - dy);
                if (childHelper.dispatchNestedPreScroll(dx, 0, parentConsumed,
                        parentOffsetInWindow)) {
                    consumed[0] += parentConsumed[0];
                }
            } else if (nestedScrollingEnabled && nestedScrolling && dy > 0
                    && childHelper.dispatchNestedPreScroll(dx, dy, parentConsumed,
                    parentOffsetInWindow)) {
                // Pass to the parent of ScrollingView
                consumed[0] += parentConsumed[0];
                // Reached only when no offset needs undoing, a finger is down, dy is positive and
                // the ancestors accepted the pre-scroll; their consumption is reported to the
                // child.
                consumed[1] += parentConsumed[1];
            }
        } else {
            // Horizontal mirror of the vertical handling, with dx in place of dy and index 0 of
            // consumed.
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    if (canRefresh()) {
                        moveHeader(0);
                        setStatus(Status.STATUS_DEFAULT);
                        refreshHandler.onFlingEnd();
                    }

                    if (childHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy,
                            parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    translateContent(0);
                    return;
                }

                consumed[0] += dx;
                if (canRefresh()) {
                    // pull refresh header
                    moveHeader(moveDistance - dx);
                    if (moveDistance - dx > refreshHeaderMaxOffset) {
                        setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                    } else if (moveDistance - dx > 0) {
                        setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(Status.STATUS_DEFAULT);
                        refreshHandler.onFlingEnd();
                    }
                }
                translateContent(moveDistance - dx);
                if (childHelper.dispatchNestedPreScroll(0, dy, parentConsumed,
                        parentOffsetInWindow)) {
                    consumed[1] += parentConsumed[1];
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    if (canLoadMore()) {
                        moveFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (callbacksEnabled) {
                            loadMoreHandler.onFlingEnd();
                        }
                    }
                    if (childHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy,
                            parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    translateContent(0);
                    return;
                }
                consumed[0] += dx;
                if (canLoadMore()) {
                    moveFooter(moveDistance - dx);
                    if (autoLoadMore && isLoadingMore()) {
                        Logger.debug("NestedScrollRefreshLoadMoreLayout", "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                    } else {
                        if (moveDistance - dx < loadMoreFooterMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (moveDistance - dx < 0) {
                            setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            if (callbacksEnabled) {
                                loadMoreHandler.onFlingEnd();
                            }
                        }
                    }
                }
                translateContent(moveDistance - dx);
                if (childHelper.dispatchNestedPreScroll(0, dy, parentConsumed,
                        parentOffsetInWindow)) {
                    consumed[1] += parentConsumed[1];
                }
            } else if (nestedScrollingEnabled && nestedScrolling && dx > 0
                    && childHelper.dispatchNestedPreScroll(dx, dy, parentConsumed,
                    parentOffsetInWindow)) {
                // Pass to the parent of ScrollingView
                consumed[0] += parentConsumed[0];
                consumed[1] += parentConsumed[1];
            }
        }
    }

    /**
     * Decide whether a pre fling is consumed here, otherwise start the own fling
     */
    public final boolean handlePreFling(float velocityX, float velocityY) {
        Logger.debug("NestedScrollRefreshLoadMoreLayout",
                "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        // At rest, a fling toward a disabled edge is neither consumed nor tracked, so no
        // overscroll follows. The horizontal checks pair rightEnabled with negative velocity and
        // leftEnabled with positive velocity.
        if (moveDistance == 0) {
            if (isVertical()) {
                if (!topEnabled && velocityY < 0) {
                    return false;
                }
                if (!bottomEnabled && velocityY > 0) {
                    return false;
                }
            } else {
                if (!rightEnabled && velocityX < 0) {
                    return false;
                }
                if (!leftEnabled && velocityX > 0) {
                    return false;
                }
            }
        }
        // During a bounce or spring-back, any new fling is swallowed.
        if (overScrolling) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (isVertical()) {
            // A fling whose sign matches the offset is swallowed, so the child does not fling
            // while the header or footer is shown on that side. Example: moveDistance 80 with
            // velocityY 3000.
            if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                Logger.debug("NestedScrollRefreshLoadMoreLayout", "PreFling forbidden!");
                return true;
            }
        } else if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "PreFling forbidden!");
            return true;
        }
        // Otherwise a parallel fling is tracked on overScroller and false is returned, so the
        // child flings too; computeScroll watches for the edge.
        startFling(velocityX, velocityY);
        return false;
    }

    /**
     * Apply a contract damping to current drag event
     */
    public final float applyDragDamping(float distances) {
        // Past the max offset, movement is slowed by dragFactor and matches the undamped value at
        // the threshold. Example: header max 150, factor 2: 150 gives 150 and 200 gives 175.
        if (distances == 0) {
            return distances;
        }

        float maxHeaderTranslation;

        if (distances > 0) {
            maxHeaderTranslation = (distances + this.refreshHeaderMaxOffset) / this.dragFactor;
        } else {
            maxHeaderTranslation = (distances + this.loadMoreFooterMaxOffset) / this.dragFactor;
        }

        return maxHeaderTranslation;
    }

    /**
     * Handle unconsumed nested scroll distance
     */
    public final void handleScroll(float distance) {
        // Turns an unconsumed delta into a new offset: damp it, flip it with scrollFactor, add it
        // to moveDistance. Example at rest: dy -40 is damped to -40 (denominator 1), times -1
        // gives target 40, on the header side.
        if (distance == 0) {
            return;
        }
        float target = moveDistance + computeScrollDamping(distance) * scrollFactor;
        // From default, the first pull picks a side: the header gets onFlingStart while status is
        // still default, then swiping starts.
        if (Status.isDefault(status)) {
            if (canRefresh() && target > 0) {
                Logger.debug("NestedScrollRefreshLoadMoreLayout",
                        "distance > 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                refreshHandler.onFlingStart();
                setStatus(Status.STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && target < 0) {
                Logger.debug("NestedScrollRefreshLoadMoreLayout",
                        "distance < 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (callbacksEnabled) {
                    loadMoreHandler.onFlingStart();
                }
                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }
        // Refresh status updates happen only until the release state is reached; from then on,
        // shrinking the pull keeps it in release.
        if (canRefresh() && Status.isRefreshActive(status)) {
            if (!Status.isReleaseToRefresh(status)) {
                if (target >= refreshHeaderMaxOffset) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout",
                            "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                } else {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout",
                            "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                }
            }
            moveHeader(target);
        } else if (canLoadMore() && Status.isLoadMoreActive(status)) {
            if (!Status.isReleaseToLoadMore(status)) {
                if (autoLoadMore && isLoadingMore()) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout",
                            "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                } else if (target <= loadMoreFooterMaxOffset) {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout",
                            "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    Logger.debug("NestedScrollRefreshLoadMoreLayout",
                            "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }
            moveFooter(target);
        }
        // Runs even when neither side is available, so the content still moves as a plain
        // overscroll without a header or footer.
        checkDragTrigger(target);
        translateContent(target);
    }

    /**
     * Damp the scroll distance by the current offset relative to the limit
     */
    public final float computeScrollDamping(float distance) {
        // The limit depends on direction: a positive delta heads to the footer and uses the bottom
        // or right limit. A zero limit turns damping off.
        float limit = isVertical()
                ? (distance > 0 ? bottomFlingLimit : topFlingLimit)
                : (distance > 0 ? leftFlingLimit : rightFlingLimit);
        if (limit == 0) {
            return distance;
        }
        // Denominator = overScrollScale * ratio^overScrollPower + overScrollWeight * (1 +
        // ratio)^overScrollExponent. Example: limit 1000, offset 500 gives ratio 0.5 and about
        // 1.25 + 1.627 = 2.877, so a delta of 40 becomes about 13.9.
        float ratio = Math.abs(moveDistance) / limit;
        float growth = (float) Math.pow(1.0F + ratio, overScrollExponent);
        return distance / (overScrollScale * (float) Math.pow(ratio, overScrollPower) + overScrollWeight * growth);
    }

    /**
     * Move content with drag damping
     */
    public final void translateContent(float distances) {
        // Positive offsets need both leftEnabled and topEnabled, and negative ones need both
        // rightEnabled and bottomEnabled, whatever the orientation; otherwise nothing changes.
        if (!((leftEnabled && topEnabled || !(distances > 0))
                && (rightEnabled && bottomEnabled || !(distances < 0)))) {
            return;
        }

        // An offset beyond the axis limit is ignored and moveDistance keeps its old value.
        if (isVertical()) {
            if (Math.abs(distances) > Math.max(topFlingLimit, bottomFlingLimit)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(leftFlingLimit, rightFlingLimit)) {
                return;
            }
        }

        Logger.debug("NestedScrollRefreshLoadMoreLayout", "transContent:" + distances);
        // Besides resetContentPosition, this is where moveDistance changes; the listener is told
        // only when a content view exists.
        moveDistance = distances;
        if (contentView != null) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
            if (scrollChangeListener != null) {
                scrollChangeListener.onTranslationChanged(moveDistance);
            }
        }
    }

    /**
     * Notify the drag listener once the drag reaches the trigger distance
     */
    public final void checkDragTrigger(float distances) {
        if (dragListener == null) {
            return;
        }
        if (!((leftEnabled && topEnabled || !(distances > 0))
                && (rightEnabled && bottomEnabled || !(distances < 0)))) {
            return;
        }
        // Fires once per gesture when the absolute offset reaches triggerDistance and its sign and
        // axis match triggerOrientation. Example vertical: 620 with orientation 1 fires, -620
        // needs orientation 2.
        if (!refreshTriggered && Math.abs(distances) >= triggerDistance) {
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "drag distance : " + distances);
            if (getOrientation() == VERTICAL) {
                if (distances > 0 && triggerOrientation == 1) {
                    notifyDrag();
                } else if (distances < 0 && triggerOrientation == 2) {
                    notifyDrag();
                }
            } else if (distances > 0 && triggerOrientation == 3) {
                notifyDrag();
            } else if (distances < 0 && triggerOrientation == 4) {
                notifyDrag();
            }
        }
    }

    public final void notifyDrag() {
        // Reads the field once so the null check and the call use the same listener, then marks
        // the trigger as fired.
        DragListener listener = dragListener;
        if (listener != null) {
            listener.onDrag();
            Logger.debug("NestedScrollRefreshLoadMoreLayout", "doDragCall complete");
            refreshTriggered = true;
        }
    }

    /**
     * Start fling
     */
    public final void startFling(float velocityX, float velocityY) {
        // The fling starts at 0 with an unbounded range on the current axis only, and lastScroll
        // is reset so the first frame's delta is measured from 0.
        if (isVertical()) {
            lastScrollY = 0;
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Start settling after the content reached its edge
     *
     * @param consumed         scroller position delta
     * @param swipingDirection one of the SWIPE_DIRECTION values
     */
    public final void startSettle(int consumed, int swipingDirection) {
        // Marks the overscroll before starting it, which keeps computeScroll out of its
        // fling-to-settle checks on later frames.
        overScrolling = true;
        swipeDirection = swipingDirection;
        startOverScroll(swipingDirection, consumed);
    }

    /**
     * Over scroll move to target some distance
     *
     * @param swipingDirection    Swiping direction with movement consumed distance
     */
    public final void startOverScroll(int swipingDirection,
                                      float velocityWithConsumed) {

        if (isVertical()) {

            // The fling's current velocity is read before the bounce replaces it, then scaled and
            // negated. velocityWithConsumed is only logged.
            int vY = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);

            Logger.debug("NestedScrollRefreshLoadMoreLayout", "overScroll offset= " + velocityWithConsumed + " velocity= " + vY +", orientation= "
                    + swipingDirection);

            if (swipingDirection == SWIPE_DIRECTION_REFRESH_START) {
                overScroller.startBounceY(0, 0, -vY);
            } else if (swipingDirection == SWIPE_DIRECTION_LOAD_MORE_START) {
                // On the footer side, the bounce gets loadMoreFooterMaxOffset as its second
                // argument when load more is available, and 0 otherwise; the header side always
                // gets 0.
                if (canLoadMore()) {
                    overScroller.startBounceY(0, (int) loadMoreFooterMaxOffset, -vY);
                } else {
                    overScroller.startBounceY(0, 0, -vY);
                }
            }

        } else {

            int vX = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);

            Logger.debug("NestedScrollRefreshLoadMoreLayout", "overScroll offset= " + velocityWithConsumed + " velocity= " + vX +", orientation= "
                    + swipingDirection);

            if (swipingDirection == SWIPE_DIRECTION_REFRESH_END) {
                overScroller.startBounceX(0, 0, -vX);
            } else if (swipingDirection == SWIPE_DIRECTION_LOAD_MORE_END) {
                if (canLoadMore()) {
                    overScroller.startBounceX(0, (int) loadMoreFooterMaxOffset, -vX);
                } else {
                    overScroller.startBounceX(0, 0, -vX);
                }
            }

        }

        postInvalidateOnAnimation();
    }

    /**
     * Routes a bounce position by the direction stored in startSettle, then moves the content; in
     * the default direction only the content moves.
     */
    public final void handleScrollOffset(float distances) {
        if (swipeDirection == SWIPE_DIRECTION_REFRESH_START
                || swipeDirection == SWIPE_DIRECTION_REFRESH_END) {
            flingHeader(distances);
        } else if (swipeDirection == SWIPE_DIRECTION_LOAD_MORE_START
                || swipeDirection == SWIPE_DIRECTION_LOAD_MORE_END) {
            flingFooter(distances);
        }

        translateContent(distances);
    }

    /**
     * Abort scrolling and clear the touching flag
     */
    public final void endTouch() {
        // Stops any scroller run and marks the first move as seen, so later moves in the gesture
        // skip this.
        abortScroll();
        touching = false;
    }

    /**
     * Refresh states are negative, load-more states positive and default zero; isRefreshStatus and
     * isLoadMoreActive rely only on that sign.
     */
    public static final class Status {

        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        public static final int STATUS_REFRESHING = -3;
        public static final int STATUS_REFRESH_RETURNING = -4;
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public static final int STATUS_LOADING_MORE = 3;
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        //-------------------------------------- Refresh Status
        public static boolean isRefreshStatus(int status) {
            return status < STATUS_DEFAULT;
        }

        public static boolean isRefreshing(int status) {
            return status == STATUS_REFRESHING;
        }

        public static boolean isRefreshingStatus(int status) {
            return isRefreshing(status);
        }

        public static boolean isRefreshActive(int status) {
            return isRefreshStatus(status);
        }

        public static boolean isRefreshReleased(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        public static boolean isReleaseToRefresh(int status) {
            return isRefreshReleased(status);
        }

        //-------------------------------------- LoadMore Status
        public static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }

        public static boolean isDefault(int status) {
            return isDefaultStatus(status);
        }

        public static boolean isLoadMoreReleased(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        public static boolean isReleaseToLoadMore(int status) {
            return isLoadMoreReleased(status);
        }

        public static boolean isLoadingMoreState(int status) {
            return status == STATUS_LOADING_MORE;
        }

        public static boolean isLoadingMore(int status) {
            return isLoadingMoreState(status);
        }

        public static boolean isLoadMoreActive(int status) {
            return status > STATUS_DEFAULT;
        }

        /**
         * Gives readable names for the log; any other value maps to the illegal-status text.
         */
        public static String describeStatus(int status) {
            String statusName;
            switch (status) {
                case STATUS_SWIPING_TO_REFRESH:
                    statusName = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    statusName = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    statusName = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    statusName = "status_refresh_returning";
                    break;
                case STATUS_DEFAULT:
                    statusName = "status_default";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    statusName = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    statusName = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    statusName = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    statusName = "status_load_more_returning";
                    break;
                default:
                    statusName = "status_illegal!";
                    break;
            }
            return statusName;
        }

    }

    /**
     * Refresh callbacks forwarded to the header view
     */
    public abstract static class RefreshHandler implements ScrollStateListener,
            PullRefreshListener {
    }

    /**
     * Load more callbacks forwarded to the footer view
     */
    public abstract static class LoadMoreHandler implements ScrollStateListener,
            StopCallback {
    }

    /**
     * A interface listen when pull down or pull up reach the {@link NestedScrollRefreshLoadMoreLayout#triggerDistance}
     */
    public interface DragListener {
        /**
         * Called from checkDragTrigger through notifyDrag while a scroll is moving the content.
         */
        void onDrag();
    }

}
