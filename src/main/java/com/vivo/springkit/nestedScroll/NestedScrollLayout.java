/*
 * Lets one scrolling child be pulled past its edges with damping and then springs it back, acting
 * as a nested scrolling parent on Lollipop and later. Scroll the child cannot use reaches
 * onNestedScroll, is damped in dragContent and applied by translateContent. translateContent sets
 * the child's translation and mMoveDistance, the offset every other path reads. While that offset
 * is nonzero, handleNestedPreScroll takes scroll back toward zero, and onStopNestedScroll starts a
 * ReboundOverScroller run that computeScroll replays frame by frame. Flings are shadowed on the
 * same scroller so leftover velocity can bounce the content when the child hits an edge;
 * onFinishInflate must run before any of this.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;

import com.vivo.remoteplugin.R;
import lib.spring.core.nested.ScrollChangeListener;
import lib.spring.core.nested.ViewScrollUtils;
import overscroll.rebound.ReboundOverScroller;
import lib.spring.kit.log.Logger;
import app.util.math.SplineCalc;

import java.util.ArrayList;
import java.util.List;

/**
 * 相应{@link androidx.core.view.NestedScrollingChild}嵌套滑动的布局。
 * 注意：如果NestedScrollLayout的子布局不支持NestedScrollingChild，
 * {@link #handleNestedPreScroll(int, int, int[])}不会被调用
 */
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "NestedScrollLayout";

    //** 当前滚动方向 **//
    private static final int SCROLL_RIGHT = 2;
    /**
     * Direction codes passed from computeScroll through overScroll to springBack; springBack
     * starts a bounce only for the two codes of the layout's own orientation.
     */
    private static final int SCROLL_LEFT = 3;
    private static final int SCROLL_UP = 1;
    /**
     * Tracks the accepted nested scroll axes; it is fed in onNestedScrollAccepted and reset in
     * onStopNestedScroll.
     */
    public final NestedScrollingParentHelper mNestedScrollHelper;
    private static final int SCROLL_DOWN = 0;

    //**** 最大拖动边界 ****//
    public int mMaxPullDownDistance;
    /**
     * Pull limits in pixels, set by updateMaxDistances and the edge setters; a limit of 0 makes
     * dragContent ignore scroll toward that side.
     */
    public int mMaxPullUpDistance;
    public int mMaxPullRightDistance;
    public int mMaxPullLeftDistance;
    /**
     * Set only through setVivoPagerSnapHelper; in view-pager mode springBack takes its launch
     * velocity from it instead of from the scroller.
     */
    public VivoPagerSnapHelper pagerSnapHelper;

    /**
     * The child that gets translated; found by findScrollChild and assumed non-null by onLayout
     * and the edge checks in computeScroll.
     */
    public View mScrollChild;

    //* 惯性滑动相关 *//
    public ReboundOverScroller mOverScroller;

    /**
     * Previous scroller position, reset to 0 by startFling, so computeScroll can turn absolute
     * positions into per-frame deltas.
     */
    public int mLastScrollX;
    public int mLastScrollY;

    /**
     * Current translation of mScrollChild along the layout's axis; positive means moved down or
     * right, 0 means at rest. Only translateContent writes it.
     */
    public float mMoveDistance;
    /**
     * Multiplies each damped drag step; the default -1 flips the sign, so positive unconsumed
     * scroll moves the content up or left.
     */
    public float mScrollFactor = -1;

    /**
     * True while the scroller drives a spring or bounce; computeScroll then copies the scroller
     * position into the translation instead of looking for new edge hits, and onNestedPreFling
     * swallows flings.
     */
    public boolean mIsOverScrolling = false;
    public boolean mTopOverScrollEnable = true;
    public boolean mBottomOverScrollEnable = true;
    public boolean mLeftOverScrollEnable = true;
    public boolean mRightOverScrollEnable = true;

    //** 以下字段用于touch实现 **//

    public float mDownX = 0f;
    public float mDownY = 0f;
    /**
     * Set after the third move event of a gesture; from then on dispatchTouchEvent no longer
     * revisits the parent intercept decision.
     */
    public boolean mIsDirectionLocked = false;
    public int mMoveCount = 0;

    //** 这个值作用设置touch是否有效 **//
    public boolean mTouchEnable = true;

    //** flag of enable or disable parents of this view to handle touch event **//
    public boolean mDisallowIntercept = false;

    /**
     * Extra ancestors that setParentsDisallowIntercept addresses besides the direct parent; null
     * entries are skipped.
     */
    public final List<ViewParent> mDisallowInterceptParents = new ArrayList<>();

    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, so resetTouch aborts a running scroller
     * once per gesture rather than on every move.
     */
    public boolean mIsTouching = false;

    //** springback速度乘系数 **//
    public float mVelocityMultiplier = 1.0f;

    //** 阻尼系数 **//
    public float mDampCoeffZoom = 2.5f;

    /**
     * Terms of the damping divisor in dragContent; see the worked example there.
     */
    public float mDampCoeffPow = 1.0f;

    public float mDampCoeffFix = 1.0f;

    public float mDampCoeffFactorPow = 1.2f;

    /**
     * Index of mScrollChild; -1 makes findScrollChild search, while any other value is used as it
     * stands.
     */
    public int mNestedChildIndex = -1;

    //** 记录嵌套滚动时消耗数据的数组 **//
    public final int[] mNestedScrollConsumed = new int[2];

    //** 是否是viewpager的模式 **//
    public boolean mIsViewPager = false;

    //** spring friction **//
    public float mSpringFriction = 30f;

    //** spring tension/stiffness **//
    public float mSpringTension = 250f;

    //** 触摸点是否在NestedScrollLayout的可滚动区域外 **//
    public boolean mTouchOutsideChild = false;

    /**
     * Receives translation changes from translateContent and, once setScrollChangeListener has
     * hooked the child, its scroll changes.
     */
    public ScrollChangeListener mNestedListener;

    public NestedScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mNestedScrollHelper = new NestedScrollingParentHelper(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setNestedScrollingEnabled(true);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout,
                defStyleAttr, 0);

        try {
            // getIndexCount covers only attributes actually given in the layout, so an unset
            // attribute keeps its field default.
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);

                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowIntercept(typedArray.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(typedArray.getBoolean(attr, true));
                }
            }
        } finally {
            // Recycled in finally so the styled attributes are released even if a setter throws.
            typedArray.recycle();
        }
    }

    /**
     * Sends the same intercept request to every stored ancestor; called with true to keep a drag
     * here and with false to hand events back.
     */
    public final void setParentsDisallowIntercept(boolean disallowIntercept) {
        for (ViewParent viewParent : mDisallowInterceptParents) {
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /*
     * 查找RecyclerView、NestedScrollView或ViewPager2子布局
     */
    public final void findScrollChild() {
        View view;

        // Searches only when no index was set. The first RecyclerView, NestedScrollView or
        // ViewPager2 child wins; when none matches, the index ends as 0, so the first child is
        // used.
        if (mNestedChildIndex == -1) {

            for (int i = 0; i < getChildCount(); i++) {
                view = getChildAt(i);
                Logger.debug(TAG, i + " = " + view.getClass());
                if (view instanceof RecyclerView || view instanceof NestedScrollView) {
                    mNestedChildIndex = i;
                    break;
                }

                try {
                    // ViewPager2 is looked up by name, so the layout still works when that class
                    // is absent; the ClassNotFoundException is swallowed.
                    Class<?> viewPager2 = Class.forName("androidx.viewpager2.widget.ViewPager2");
                    if (viewPager2.isInstance(view)) {
                        mIsViewPager = true;
                        mNestedChildIndex = i;
                        break;
                    }
                } catch (ClassNotFoundException e) {
                    //** ViewPager2 is absent! 不需要处理 **//
                }

                mNestedChildIndex = 0;
            }
        }

        Logger.debug(TAG, "Is ViewPager?= " + mIsViewPager);

        // getChildAt returns null for an index out of range, so a layout with no children ends in
        // the exception below.
        mScrollChild = getChildAt(mNestedChildIndex);

        if (mScrollChild == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
    }

    /*
     * 平移内容布局
     */

    public final void translateContent(float distance) {
        Logger.debug(TAG, "transContent : distance = " + distance + " mMaxPullDownDistance = " + mMaxPullDownDistance + " mMaxPullUpDistance = " + mMaxPullUpDistance);
        // A positive distance is ignored when either the top or the left edge is disabled, and a
        // negative one when either the bottom or the right edge is.
        if ((!mLeftOverScrollEnable || !mTopOverScrollEnable) && distance > 0) {
            return;
        }

        if ((!mRightOverScrollEnable || !mBottomOverScrollEnable) && distance < 0) {
            return;
        }

        // Distances beyond the larger of the two limits for this axis are dropped and the previous
        // translation stays; with limits 600 and 0, a distance of 601 is ignored but -400 is
        // applied.
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (Math.abs(distance) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        mMoveDistance = distance;

        // mMoveDistance is stored even without a child, so later checks still see the requested
        // offset.
        if (mScrollChild != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                mScrollChild.setTranslationY(mMoveDistance);
            } else {
                mScrollChild.setTranslationX(mMoveDistance);
            }

            if (mNestedListener != null) {
                mNestedListener.onTranslationChanged(mMoveDistance);
            }
        }
    }

    @Override
    public void computeScroll() {
		/*在走以下的逻辑之前需要先判断是否有新的滑动，即computeScrollOffset()，如果返回false
			代表没有新的滑动，则不需要进行再次刷新操作。*/

        if (mOverScroller == null || mOverScroller.isFinished() || !mOverScroller.computeScrollOffset()) {
            // With no running scroller the spring or fling is over, so the flag is cleared and the
            // frame loop stops without another invalidate.
            mIsOverScrolling = false;
            return;
        }

        if (getOrientation() == LinearLayout.VERTICAL) {
            //**** 纵向模式 ****//
            int y = mOverScroller.getCurrY();
            // Delta since the last frame; with mLastScrollY 120 and a position of 95, dy is -25. A
            // negative dy, while the child cannot scroll further up and the content is not offset
            // upward, starts a bounce at the top edge; the positive case mirrors it at the bottom.
            int dy = y - mLastScrollY;
            mLastScrollY = y;

            //** down over scroll **//
            if (!mIsOverScrolling && dy < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollUp(mScrollChild)) {
                Logger.debug(TAG, "ORIENTATION_DOWN overScroll");
                overScroll(SCROLL_DOWN, dy);
            }

            //** up over scroll **//
            else if (!mIsOverScrolling && dy > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollDown(mScrollChild)) {
                Logger.debug(TAG, "ORIENTATION_UP overScroll");
                overScroll(SCROLL_UP, dy);
            } else {
                // Once a bounce or spring is running, each frame copies the scroller's absolute
                // position into the translation.
                if (mIsOverScrolling) {
                    onSpringScroll(y);
                }
            }
        } else {
            //**** 横向模式 ****//
            int x = mOverScroller.getCurrX();
            // Same edge logic on the x axis, using the left and right scroll checks of the child.
            int dx = x - mLastScrollX;
            mLastScrollX = x;

            if (!mIsOverScrolling && dx < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollLeft(mScrollChild)) {
                Logger.debug(TAG, "ORIENTATION_RIGHT overScroll");
                overScroll(SCROLL_RIGHT, dx);
            }

            else if (!mIsOverScrolling && dx > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollRight(mScrollChild)) {
                Logger.debug(TAG, "ORIENTATION_LEFT overScroll");
                overScroll(SCROLL_LEFT, dx);
            } else {
                if (mIsOverScrolling) {
                    Logger.debug(TAG, "currX=" + x);
                    onSpringScroll(x);
                }
            }
        }

        // Requests another frame, which calls computeScroll again until the scroller finishes.
        invalidate();
    }

    public final void initOverScroller() {
        //** 防止重复创建OverScroller对象 **//
        if (mOverScroller != null) {
            return;
        }

        // Created once, with spline turned off; in view-pager mode the stored tension and friction
        // are applied straight away.
        mOverScroller = new ReboundOverScroller(getContext());
        mOverScroller.setSplineEnabled(false);

        if (mIsViewPager) {
            mOverScroller.setBounceConfig(mSpringTension, mSpringFriction);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled the event is reported as handled without reaching any child or
        // onTouchEvent.
        if (!mTouchEnable) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                mMoveCount = 0;
                mIsDirectionLocked = false;
                // Raw screen coordinates give the total finger travel since the press.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture stops any fling or spring so the finger takes over
                // the content.
                if (mIsTouching) {
                    resetTouch();
                }

                float moveX = ev.getRawX() - mDownX;
                float moveY = ev.getRawY() - mDownY;

                // A press that began outside the first child drags the content directly by the raw
                // vertical travel, without damping.
                if (mTouchOutsideChild) {
                    //** 触摸点在子布局外时直接平移内容 **//
                    translateContent(moveY);
                }

                // Until the direction locks, the dominant axis decides who keeps the gesture:
                // along the layout's orientation ancestors are told not to intercept, across it
                // they may again. In a vertical layout, moveX 5 and moveY 40 block the parents;
                // equal travel counts as horizontal.
                if (!mIsDirectionLocked && mDisallowIntercept) {
                    ViewParent parent = getParent();

                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(moveX) >= Math.abs(moveY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            //** all parents of this view should give up touch event **//
                            setParentsDisallowIntercept(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                            //** resume the state **//
                            setParentsDisallowIntercept(false);
                        }
                    } else {
                        if (Math.abs(moveX) >= Math.abs(moveY)) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            //** resume the state **//
                            setParentsDisallowIntercept(false);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(true);
                            //** all parents of this view should give up touch event **//
                            setParentsDisallowIntercept(true);
                        }
                    }
                }

                // Pre-increment means moves one to three are judged and the third locks the
                // choice.
                if (++mMoveCount > 2) {
                    mIsDirectionLocked = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // At the end of a gesture the ancestors may intercept again.
                if (mDisallowIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    //** resume the state **//
                    setParentsDisallowIntercept(false);
                }
                // A drag that began outside the child ends through onStopNestedScroll, which
                // springs the content back if it is offset.
                if (mTouchOutsideChild) {
                    onStopNestedScroll(mScrollChild);
                }
                mTouchOutsideChild = false;
                break;
        }

        // The event still goes through the normal dispatch to the children and onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops any scroller run and marks the first move of the gesture as handled.
     */
    public final void resetTouch() {
        abortFling();
        mIsTouching = false;
    }

    public final void updateSpringConfig() {
        // Only view-pager mode pushes tension and friction to the scroller; otherwise the values
        // are stored for later.
        if (mIsViewPager && mOverScroller != null) {
            mOverScroller.setBounceConfig(mSpringTension, mSpringFriction);
        }
    }

    public final void updateMaxDistances() {
        // The down limit takes mUserMaxPullDownDistance when it is positive, otherwise the default
        // vertical distance, and 0 whenever the top edge is disabled; the other limits follow the
        // same pattern with the user values paired as written below.
        int height = ViewScrollUtils.getDefaultVerticalPullDistance(getContext());
        int width = ViewScrollUtils.getDefaultHorizontalPullDistance(getContext());

        if (mUserMaxPullDownDistance > 0) {
            mMaxPullDownDistance = mTopOverScrollEnable ? mUserMaxPullDownDistance : 0;
        } else {
            mMaxPullDownDistance = mTopOverScrollEnable ? height : 0;
        }

        if (mUserMaxPullUpDistance > 0) {
            mMaxPullUpDistance = mBottomOverScrollEnable ? mUserMaxPullUpDistance : 0;
        } else {
            mMaxPullUpDistance = mBottomOverScrollEnable ? height : 0;
        }

        if (mUserMaxPullLeftDistance > 0) {
            mMaxPullRightDistance = mRightOverScrollEnable ? mUserMaxPullLeftDistance : 0;
        } else {
            mMaxPullRightDistance = mRightOverScrollEnable ? width : 0;
        }

        if (mUserMaxPullRightDistance > 0) {
            mMaxPullLeftDistance = mLeftOverScrollEnable ? mUserMaxPullRightDistance : 0;
        } else {
            mMaxPullLeftDistance = mLeftOverScrollEnable ? width : 0;
        }
    }

    /**
     * getter
     *****************************************************************************************************/
    public ReboundOverScroller getOverScroller() {
        return mOverScroller;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    public float getSpringFriction() {
        return mSpringFriction;
    }

    public float getSpringTension() {
        return mSpringTension;
    }

    public int getUserMaxPullDownDistance() {
        return mUserMaxPullDownDistance;
    }

    public int getUserMaxPullLeftDistance() {
        return mUserMaxPullLeftDistance;
    }

    public int getUserMaxPullRightDistance() {
        return mUserMaxPullRightDistance;
    }

    public int getUserMaxPullUpDistance() {
        return mUserMaxPullUpDistance;
    }

    public float getVelocityMultiplier() {
        return mVelocityMultiplier;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Aborts a running scroller when the view leaves the window.
        abortFling();
    }

    /**
     * Functional api
     ****************************************************************************************/
    /*
     * 填充一个子布局后，第一件需要做的事是获取RecyclerView或者NestedScrollView，
     * 并且初始化OverScroller对象。
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: the scroller and the limits need the child, and the view-pager mode set
        // by findScrollChild decides the scroller's initial bounce config.
        findScrollChild();
        initOverScroller();
        updateMaxDistances();
        setScrollChangeListener();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //** 按padding和margin布局ScrollChild **//
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mScrollChild.getLayoutParams();
        // Only the scroll child is placed: at this layout's top-left padding plus its own margins,
        // at its measured size. LinearLayout params are margin params, so the cast holds.
        mScrollChild.layout(getPaddingLeft() + marginLayoutParams.leftMargin, getPaddingTop() + marginLayoutParams.topMargin,
                getPaddingLeft() + marginLayoutParams.leftMargin + mScrollChild.getMeasuredWidth(),
                getPaddingTop() + marginLayoutParams.topMargin + mScrollChild.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size; each child is then measured again against the full
        // spec minus padding and its own margins, with no space counted as used by siblings.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //** 完成所有子View的测量 **//
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            //给子View增加上间距
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // From Lollipop the superclass decides; earlier versions report the fling as consumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return true;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        //** {@link NestedScrollingChildHelper#dispatchNestedPreFling} **//
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop no fling is tracked here and the child keeps it.
            return false;
        }
        Logger.debug(TAG, "onNestedPreFling, velocityX = " + velocityX + ", " +
                "velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);

        // At rest, a fling toward a disabled edge is left entirely to the child; the code treats
        // negative velocity as pointing at the top or left edge.
        if (mMoveDistance == 0f && getOrientation() == LinearLayout.VERTICAL) {
            if (!mTopOverScrollEnable && velocityY < 0) {
                return false;
            }
            if (!mBottomOverScrollEnable && velocityY > 0) {
                return false;
            }
        } else if (mMoveDistance == 0f && getOrientation() == LinearLayout.HORIZONTAL) {
            if (!mLeftOverScrollEnable && velocityX < 0) {
                return false;
            }
            if (!mRightOverScrollEnable && velocityX > 0) {
                return false;
            }
        }

        // A running spring swallows the fling so the child does not scroll while the content
        // returns.
        if (mIsOverScrolling) {
            Logger.debug(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        //** 内容仍向fling方向偏移时禁止fling **//
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Velocity with the same sign as the offset also swallows the fling; an offset of 40
            // with velocityY 900 is consumed here.
            if ((velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0)) {
                Logger.debug(TAG, "PreFling forbidden!");
                return true;
            }
        } else {
            if ((velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0)) {
                Logger.debug(TAG, "PreFling forbidden!");
                return true;
            }
        }

        // Otherwise a shadow fling starts on the scroller and false lets the child fling too;
        // computeScroll watches for the child reaching its edge.
        startFling(velocityX, velocityY);
        return false;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        //** publish by {@link NestedScrollingChildHelper#dispatchNestedPreScroll} **//
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Pre-scroll runs before the child scrolls, so offset content is returned to rest first.
        handleNestedPreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        //** publish by {@link NestedScrollingChildHelper#dispatchNestedScroll} **//

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Logger.debug(TAG, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);

        // Only the scroll the child could not use moves the content, and only on the layout's own
        // axis.
        if (getOrientation() == LinearLayout.VERTICAL) {
            dragContent(dyUnconsumed);
        } else {
            dragContent(dxUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "onNestedScrollAccepted");
            // The helper records the axes in addition to the superclass handling above.
            mNestedScrollHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        //** 必须返回true，后面的滚动才会继续回调 **//
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Accepting only the layout's own axis means no later nested callbacks arrive for
        // cross-axis scrolls.
        if (getOrientation() == LinearLayout.VERTICAL) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Logger.debug(TAG, "onStopNestedScroll, mMoveDistance = " + mMoveDistance);

        //** 停滞NestedScrollingParent **//
        mNestedScrollHelper.onStopNestedScroll(target);

        // An offset left when the scroll ends is animated back: the flag routes computeScroll to
        // copy positions, and the current offset, truncated to int, seeds the scroller's cubic
        // run.
        if (mMoveDistance != 0f) {
            mIsOverScrolling = true;

            if (getOrientation() == LinearLayout.VERTICAL) {
                //** 结束嵌套滚动后，启动回弹 **//
                mOverScroller.startCubicY((int) mMoveDistance, 0, 0);
            } else {
                mOverScroller.startCubicX((int) mMoveDistance, 0, 0);
            }

            //** invalidate **//
            postInvalidateOnAnimation();
        }
    }

    /*
     * 返回此NestedScrollLayout是否消耗Touch事件。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; returning true for a press outside the first child makes
        // this layout receive the rest of the gesture, which dispatchTouchEvent turns into a
        // direct drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int y = (int) event.getY();

            //** 如果touch event的坐标不属于第一个子View **//
            if (!isPointInChild((int) event.getX(), y)) {
                mTouchOutsideChild = true;
            }
        }
        return mTouchOutsideChild;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        // Acts only when the flag flips; a positive user limit wins over the default vertical
        // distance, and disabling sets the limit to 0.
        if (enable != mBottomOverScrollEnable) {
            if (mUserMaxPullUpDistance > 0) {
                mMaxPullUpDistance = enable ? mUserMaxPullUpDistance : 0;
            } else {
                mMaxPullUpDistance = enable ? ViewScrollUtils.getDefaultVerticalPullDistance(getContext()) : 0;
            }
            mBottomOverScrollEnable = enable;
        }
    }

    /**
     * to control the following user related interfaces which change the amount of calculation.
     *****************************************************************************************************/
    public void setBounceConfig(double tension, double friction) {
        // mOverScroller exists only after onFinishInflate, so this and setSpringConfig must be
        // called after inflation.
        mOverScroller.setBounceConfig(tension, friction);
    }

    /**
     * Sets all three terms of the damping divisor used by dragContent at once.
     */
    public void setDampCoeff(float zoom, float pow, float fix) {
        this.mDampCoeffZoom = zoom;
        this.mDampCoeffPow = pow;
        this.mDampCoeffFix = fix;
    }

    public void setDampCoeffFactorPow(float factorPower) {
        this.mDampCoeffFactorPow = factorPower;
    }

    public void setDampCoeffFix(float fix) {
        this.mDampCoeffFix = fix;
    }

    public void setDampCoeffPow(float pow) {
        this.mDampCoeffPow = pow;
    }

    public void setDampCoeffZoom(float zoom) {
        this.mDampCoeffZoom = zoom;
    }

    /**
     * @param disallowIntercept: for NestedScrollLayout.
     *                           NestedScrollLayout will ask its parents to give up the touch event
     *                           to keep its NestedScrollingChild moving.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        Logger.debug(TAG, "setDisallowIntercept, disallow = " + disallowIntercept);
        mDisallowIntercept = disallowIntercept;
    }

    public void setDisallowInterceptEnable(boolean disallowInterceptEnable) {
        // Same effect as setDisallowIntercept.
        Logger.debug(TAG, "setDisalowInterceptEnable, enable = " + disallowInterceptEnable);
        mDisallowIntercept = disallowInterceptEnable;
    }

    //* 以下是用户可以使用的函数 *//

    public void setIsViewPager(boolean isViewPager) {
        // Only the flag changes; springBack and updateSpringConfig read it later, and the
        // scroller's initial bounce config is not reapplied here.
        this.mIsViewPager = isViewPager;
    }

    public void setLeftOverScrollEnable(boolean enable) {
        // Mirrors the left-limit branch of updateMaxDistances, including which user value it
        // reads.
        if (enable != mLeftOverScrollEnable) {
            if (mUserMaxPullRightDistance > 0) {
                mMaxPullLeftDistance = enable ? mUserMaxPullRightDistance : 0;
            } else {
                mMaxPullLeftDistance = enable ? ViewScrollUtils.getDefaultHorizontalPullDistance(getContext()) : 0;
            }
            mLeftOverScrollEnable = enable;
        }
    }

    public void setNestedListener(ScrollChangeListener changeListener) {
        // Hooks the child's scroll listener again so the new listener also receives scroll
        // changes.
        this.mNestedListener = changeListener;

        setScrollChangeListener();
    }

    public void setRightOverScrollEnable(boolean enable) {
        // Mirrors the right-limit branch of updateMaxDistances, including which user value it
        // reads.
        if (enable != mRightOverScrollEnable) {
            if (mUserMaxPullLeftDistance > 0) {
                mMaxPullRightDistance = enable ? mUserMaxPullLeftDistance : 0;
            } else {
                mMaxPullRightDistance = enable ? ViewScrollUtils.getDefaultHorizontalPullDistance(getContext()) : 0;
            }
            mRightOverScrollEnable = enable;
        }
    }

    public void setScrollFactor(float factor) {
        mScrollFactor = factor;
    }

    public void setSpringConfig(double tension, double friction) {
        mOverScroller.setCubicConfig(tension, friction);
    }

    public void setSpringDampingRatio(float ratio) {
        // Friction is derived from the current tension, so set stiffness or tension before the
        // damping ratio; a later tension change does not recompute it.
        mSpringFriction = (float) SplineCalc.dampingToFriction(ratio, mSpringTension);
        updateSpringConfig();
    }

    public void setSpringFriction(float friction) {
        mSpringFriction = friction;
        updateSpringConfig();
    }

    public void setSpringStiffness(float stiffness) {
        // Converts stiffness to the tension value the scroller uses and pushes it in view-pager
        // mode.
        mSpringTension = (float) SplineCalc.stiffnessToTension(stiffness);
        updateSpringConfig();
    }

    public void setSpringTension(float tension) {
        mSpringTension = tension;
        updateSpringConfig();
    }

    public void setTopOverScrollEnable(boolean enable) {
        if (enable != mTopOverScrollEnable) {
            // Same rule as setBottomOverScrollEnable, applied to the down limit.
            if (mUserMaxPullDownDistance > 0) {
                mMaxPullDownDistance = enable ? mUserMaxPullDownDistance : 0;
            } else {
                mMaxPullDownDistance = enable ? ViewScrollUtils.getDefaultVerticalPullDistance(getContext()) : 0;
            }

            mTopOverScrollEnable = enable;
        }
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    //**** 用户自定义最大拖动边界限制 ****//
    public int mUserMaxPullDownDistance;
    /**
     * User pull limits; a value of 0 or below falls back to the default distance.
     */
    public int mUserMaxPullUpDistance;
    public int mUserMaxPullLeftDistance;
    public int mUserMaxPullRightDistance;

    /**
     * Optional method, to set the max distance of overscroll with user very demand.
     *****************************************************************************************************/
    public void setUserMaxPullDownDistance(int distance) {
        // Each user-limit setter recomputes all four limits at once.
        mUserMaxPullDownDistance = distance;
        updateMaxDistances();
    }

    public void setUserMaxPullUpDistance(int distance) {
        mUserMaxPullUpDistance = distance;
        updateMaxDistances();
    }

    public void setUserMaxPullLeftDistance(int distance) {
        mUserMaxPullLeftDistance = distance;
        updateMaxDistances();
    }

    public void setUserMaxPullRightDistance(int distance) {
        mUserMaxPullRightDistance = distance;
        updateMaxDistances();
    }

    /**
     * To set the multiplier of spring back velocity
     *****************************************************************************************************/
    public void setVelocityMultiplier(float multiplier) {
        // Scales the launch velocity that springBack computes before it starts a bounce.
        this.mVelocityMultiplier = multiplier;
    }

    //* 以下是核心功能实现 *//

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper snapHelper) {
        pagerSnapHelper = snapHelper;
    }

    //* 判断坐标是否在NestedScrollLayout的第一个子View区域内 *//
    public final boolean isPointInChild(int x, int y) {
        // Tests against the first child only; the vertical bounds shift by this layout's scrollY,
        // so with scrollY 0 a point 10 px below the child's top is inside.
        boolean inner = false;
        if (getChildCount() > 0) {
            int scrollY = getScrollY();
            View child = getChildAt(0);

            if ((y >= child.getTop() - scrollY) && (y < (child.getBottom() - scrollY)) &&
                    (x >= child.getLeft()) && (x < child.getRight())) {
                inner = true;
            }
        }
        return inner;
    }

    public final void springBack(int orientation, float offset) {
        Logger.debug(TAG, "doSpringBack orientation=" + (orientation) + " , offset = " + offset);
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Launch velocity is the scroller's current velocity or, in view-pager mode with a
            // snap helper, the helper's value negated; it is then scaled by mVelocityMultiplier
            // and truncated.
            int velocityY = (int) mOverScroller.getCurrVelocityY();
            velocityY = (mIsViewPager && pagerSnapHelper != null) ? (int) -pagerSnapHelper.getVPInterpolatorVel() : velocityY;
            velocityY = (int) (velocityY * mVelocityMultiplier);
            Logger.debug(TAG, "doSpringBack velocityX=" + velocityY);
            // View-pager mode uses the water curve; otherwise a bounce starts toward 0 with the
            // velocity reversed.
            if (mIsViewPager) {
                //** viewpager curve **//
                mOverScroller.startWaterY(0, 0, -velocityY);
            } else {
                if (orientation == SCROLL_DOWN) {
                    mOverScroller.startBounceY(0, 0, -velocityY);
                } else if (orientation == SCROLL_UP) {
                    mOverScroller.startBounceY(0, 0, -velocityY);
                }
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int velocityX = (int) mOverScroller.getCurrVelocityX();
            // The horizontal path takes the snap helper value without negating it.
            velocityX = (mIsViewPager && pagerSnapHelper != null) ? (int) (pagerSnapHelper.getVPInterpolatorVel()) : velocityX;
            velocityX = (int) (velocityX * mVelocityMultiplier);
            Logger.debug(TAG, "doSpringBack velocityX=" + velocityX);
            if (mIsViewPager) {
                mOverScroller.startWaterX(0, 0, -velocityX);
            } else {
                if (orientation == SCROLL_RIGHT) {
                    mOverScroller.startBounceX(0, 0, -velocityX);
                } else if (orientation == SCROLL_LEFT) {
                    mOverScroller.startBounceX(0, 0, -velocityX);
                }
            }
        }
        // Starts the frame loop in computeScroll.
        postInvalidateOnAnimation();
    }

    /**
     * Spring scroll mode.
     *****************************************************************************************************/
    public final void onSpringScroll(float offset) {
        Logger.debug(TAG, "onSpringScroll:" + offset);
        // Spring frames reuse translateContent, so the edge flags and pull limits also clip the
        // animation.
        translateContent(offset);
    }

    public final void setScrollChangeListener() {
        // Hooks only when a child index is known, the platform is above Marshmallow and a listener
        // exists; in view-pager mode the hook goes on that child's first child.
        if (mNestedChildIndex >= 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && mNestedListener != null) {

            View view = getChildAt(mNestedChildIndex);
            if (view != null) {
                View childScrollView = view;
                if (mIsViewPager) {
                    ViewGroup vp = (ViewGroup) childScrollView;
                    childScrollView = vp.getChildAt(0);
                }
                childScrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // The field is checked again, so a listener cleared later stops receiving
                    // calls.
                    if (mNestedListener != null) {
                        mNestedListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }

        }
    }

    //* fling逻辑实现 *//
    public final void overScroll(int orientation, int offset) {
        Logger.debug(TAG, "overScroll, orientation = " + orientation + ", offset = " + offset);
        // The flag is set before the spring starts so the next computeScroll frame copies
        // positions.
        mIsOverScrolling = true;
        springBack(orientation, offset);
    }

    public void handleNestedPreScroll(int dx, int dy, int[] consumed) {
        // Hands back the part of a scroll that moves offset content toward rest, before the child
        // sees it. Vertical with offset 40: dy 15 consumes 15 and leaves 25, dy 60 consumes 40 and
        // resets to 0. With offset -30, dy -10 consumes -10 and leaves -20.
        if (getOrientation() == LinearLayout.VERTICAL) {
            //** dy > 0 向上滑动，否则向下滑动 **//
            if (dy > 0 && mMoveDistance > 0) {
                if (dy > mMoveDistance) {
                    // The compound assignment truncates the float offset into the int array.
                    consumed[1] += mMoveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + mMoveDistance);
                }

            } else if (dy < 0 && mMoveDistance < 0) {

                if (dy < mMoveDistance) {
                    consumed[1] += mMoveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + mMoveDistance);
                }
            }
        } else {
            //** dx > 0 向左滑动，否则向右滑动 **//
            if (dx > 0 && mMoveDistance > 0) {
                if (dx > mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + mMoveDistance);
                }
            } else if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + mMoveDistance);
                }
            }
        }
    }

    public void dragContent(float offset) {
        if (offset == 0) {
            return;
        }

        //** not move if the content is not enabled to pull **//
        float maxCouldMoveDistance;

        if (getOrientation() == LinearLayout.VERTICAL) {
            // The limit is chosen by the direction of this step; a limit of 0 means that side is
            // disabled and nothing moves.
            maxCouldMoveDistance = (offset > 0) ? mMaxPullUpDistance : mMaxPullDownDistance;
        } else {
            maxCouldMoveDistance = (offset > 0) ? mMaxPullRightDistance : mMaxPullLeftDistance;
        }

        if (maxCouldMoveDistance == 0) {
            return;
        }

        //** 已拖动距离占最大拖动距离的比例 **//
        float ratio = Math.abs(mMoveDistance) / maxCouldMoveDistance;

        // Resistance grows with how far the content is already pulled. With defaults zoom 2.5, pow
        // 1, fix 1, factorPow 1.2, a limit of 600 and an offset of -150: ratio 0.25, scalar about
        // 1.307, divisor about 1.932. A step of 30 becomes about 15.5 and, times factor -1, moves
        // the content to about -165.5. At rest the divisor is 1.
        float mScalar = (float) Math.pow(1.0f + ratio, mDampCoeffFactorPow);

        //** 阻尼: offset / (zoom * ratio ^ pow + fix * (1 + ratio) ^ factorPow) **//
        offset = offset / (mDampCoeffZoom * (float) Math.pow(ratio, mDampCoeffPow) + mDampCoeffFix * mScalar);
        translateContent(mMoveDistance + offset * mScrollFactor);
    }

    //* 调用启动inertia scroll的函数 *//
    public void startFling(float velocityX, float velocityY) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            // The fling starts at 0 with the last position reset, so computeScroll's deltas start
            // from zero; the fling axis is unbounded and the other axis is pinned at 0.
            mLastScrollY = 0;
            mOverScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mOverScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);

        }
        //** refresh the view **//
        invalidate();
    }

    public final void abortFling() {
        // The null check covers calls before onFinishInflate has created the scroller.
        if (mOverScroller != null && !mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
    }
}
