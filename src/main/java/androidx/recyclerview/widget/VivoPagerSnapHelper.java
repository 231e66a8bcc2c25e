/*
 * Snaps a RecyclerView one page at a time and drives each snap with a spring-based interpolator
 * whose curve depends on the fling speed. attachToRecyclerView installs the scroll listener and
 * this object as the fling listener, resets the velocity thresholds, and builds the interpolator
 * from the current spring config. onFling stores the velocity in mVelocityX and mVelocityY.
 * snapFromFling then picks a target page and starts the scroller that createScroller builds. That
 * scroller's onTargetFound reads the stored velocities and chooses either a fixed 550 ms curve or
 * a spring curve whose duration comes from the interpolator. When a scroll that actually moved
 * content comes to rest, the listener snaps to the nearest existing view.
 */
package androidx.recyclerview.widget;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import spring.kit.core.interpolator.VPInterpolator;
import app.scroll.physics.Spring;
import lib.spring.kit.log.Logger;
import app.util.math.SplineCalc;

import com.vivo.springkit.snap.ReboundSmoothScroller;

public class VivoPagerSnapHelper extends PagerSnapHelper {
    public static final String TAG = "VivoPagerSnapHelper";
    /**
     * Divided by the screen's densityDpi in calculateSpeedPerPixel to give milliseconds per pixel.
     */
    public static final float MILLISECONDS_PER_INCH = 100f;
    public static final float SPRING_DAMPINGRATIO = 0.95f;
    public static final float SPRING_STIFFNESS = 250f;
    /**
     * Default for mMinimumVelocity; a fling slower than this on the scrolling axis uses the fixed
     * 550 ms curve instead of the spring.
     */
    public static final int MIN_VELOCITY = 7000;
    /**
     * Default bounds of the range that spring-mode fling speeds are clamped into.
     */
    public static final int MIN_SNAP_VELOCITY = 15000;
    public static final int MAX_SNAP_VELOCITY = 24000;

    /**
     * The setters below write tension and friction into this object in place, and
     * attachToRecyclerView hands it to mVPInterpolator2.
     */
    public Spring mSpringConfig;
    public VPInterpolator mVPInterpolator2;
    public int mMinimumVelocity;
    public int mMinSnapVelocity;
    public int mMaxSnapVelocity;
    /**
     * The last fling velocity, kept because onTargetFound runs later and reads it from here.
     */
    public int mVelocityX;
    public int mVelocityY;

    /**
     * Told about every fling before this helper handles it, even when onFling then returns false;
     * its return value is ignored.
     */
    @Nullable
    public RecyclerView.OnFlingListener mOtherOnFlingListener;

    public float mFriction = 0.0f;
    public float mSpringDampingRatio;
    public float mSpringStiffness = 250f;

    /**
     * mScrolled makes sure that only an idle transition which follows real movement triggers a
     * snap.
     */
    public final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        public boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is RecyclerView's idle state. mScrolled is cleared before snapping, so the
            // scroll that the snap starts sets it again, and the end of that scroll causes one
            // more snap check.
            if (newState == 0 && this.mScrolled) {
                this.mScrolled = false;
                VivoPagerSnapHelper.this.snapToTargetExistingView();
                Logger.log(TAG, "fling end");
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                this.mScrolled = true;
            }
        }
    };

    /**
     * mSpringConfig must exist before any setter runs or attachToRecyclerView hands it to the
     * interpolator.
     */
    public VivoPagerSnapHelper() {
        mSpringDampingRatio = SPRING_DAMPINGRATIO;
        mSpringConfig = Spring.fromDampingStiffness(mSpringDampingRatio, mSpringStiffness);
    }

    /**
     * Undoes setupCallbacks on the view being left; it is called before mRecyclerView is replaced.
     */
    private void destroyCallbacks() {
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.setOnFlingListener(null);
    }

    /**
     * Primes the interpolator with the snap distance and starting velocity; onTargetFound reads
     * the duration from it afterwards.
     */
    private void setValue(int distance, int velocity) {
        Logger.log(TAG, "setValue distance=" + distance);
        mVPInterpolator2.start(distance, velocity);
    }

    /**
     * Refuses to attach when the RecyclerView already has a fling listener, because this helper
     * must be the one that receives onFling.
     */
    private void setupCallbacks() throws IllegalStateException {
        if (mRecyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        } else  {
            mRecyclerView.addOnScrollListener(mScrollListener);
            mRecyclerView.setOnFlingListener(this);
        }
    }

    /**
     * Returns true only when a target position was found and a smooth scroll was started; a false
     * result lets RecyclerView run its normal fling.
     */
    private boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        } else {
            RecyclerView.SmoothScroller smoothScroller = createScroller(layoutManager);
            if (smoothScroller == null) {
                return false;
            } else {
                // -1 is RecyclerView.NO_POSITION, meaning no snap target exists.
                int targetPos = findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (targetPos == -1) {
                    return false;
                } else {
                    smoothScroller.setTargetPosition(targetPos);
                    layoutManager.startSmoothScroll(smoothScroller);
                    return true;
                }
            }
        }
    }

    public int getMinVelocity() {
        return this.mMinimumVelocity;
    }

    public int getSnapMaxVelocity() {
        return mMaxSnapVelocity;
    }

    public int getSnapMinVelocity() {
        return this.mMinSnapVelocity;
    }

    public Spring getSpringConfig() {
        return this.mSpringConfig;
    }

    public float getSpringDampingRatio() {
        return this.mSpringDampingRatio;
    }

    public float getSpringStiffness() {
        return this.mSpringStiffness;
    }

    /**
     * Returns 0 before the first attach, when no interpolator exists yet.
     */
    public float getVPInterpolatorVel() {
        return this.mVPInterpolator2 != null ? this.mVPInterpolator2.getCurrentVelocity() : 0.0f;
    }

    /**
     * Magnitude of the last fling vector; for example, velocities of 3000 and 4000 give 5000.
     */
    public int getVelocity() {
        return (int)Math.hypot(this.mVelocityX, this.mVelocityY);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        Logger.log(TAG, "fling begin");
        if (this.mOtherOnFlingListener != null) {
            this.mOtherOnFlingListener.onFling(velocityX, velocityY);
        }
        RecyclerView.LayoutManager layoutManager = this.mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        else {
            RecyclerView.Adapter adapter = this.mRecyclerView.getAdapter();
            if (adapter == null) {
                return false;
            }
            else {
                int mMinFlingVelocity = this.mRecyclerView.getMinFlingVelocity();
                // Stored before the threshold test, so the values are kept even when this fling
                // does not snap.
                this.mVelocityX = velocityX;
                this.mVelocityY = velocityY;
                // The snap runs only when either axis exceeds RecyclerView's own minimum fling
                // velocity.
                return (Math.abs(velocityY) > mMinFlingVelocity || Math.abs(velocityX) > mMinFlingVelocity) && this.snapFromFling(layoutManager, velocityX, velocityY);
            }
        }
    }

    /**
     * Passes the tension through SplineCalc.checkStiffness and then derives friction from the
     * damping ratio at that tension; mSpringDampingRatio and mSpringStiffness are left unchanged.
     */
    public void setDampingRatioSpringConfig(double tension, double dampingRatio) {
        SplineCalc.checkStiffness(tension);
        this.mSpringConfig.tension = tension;
        this.mSpringConfig.friction = SplineCalc.dampingToFriction(dampingRatio, tension);
    }

    public void setMinVelocity(int minializeSpeed) {
        this.mMinimumVelocity = minializeSpeed;
    }

    public void setOnFlingListener(@Nullable RecyclerView.OnFlingListener onFlingListener) {
        this.mOtherOnFlingListener = onFlingListener;
    }

    public void setSnapMaxVelocity(int maxVelocity) {
        mMaxSnapVelocity = maxVelocity;
    }

    public void setSnapMinVelocity(int minVelocity) {
        this.mMinSnapVelocity = minVelocity;
    }

    /**
     * Writes the raw tension and friction without conversion and without updating
     * mSpringDampingRatio or mSpringStiffness.
     */
    public void setSpringConfig(double tension, double friction) {
        this.mSpringConfig.tension = tension;
        this.mSpringConfig.friction = friction;
    }

    /**
     * Recomputes friction from the new ratio and the stored mSpringStiffness.
     */
    public void setSpringDampingRatio(float dampingRatio) {
        mSpringDampingRatio = dampingRatio;
        mSpringConfig.friction = SplineCalc.dampingToFriction(mSpringDampingRatio, mSpringStiffness);
    }

    /**
     * Changes only the tension, so friction keeps the value derived from the earlier stiffness;
     * call this before setSpringDampingRatio to get a friction that matches both values.
     */
    public void setSpringStiffness(float springStiffness) {
        this.mSpringStiffness = springStiffness;
        SplineCalc.checkStiffness((double)springStiffness);
        this.mSpringConfig.tension = (double)springStiffness;
    }

    /**
     * The interpolator built at attach keeps the spring it was given; the replacement only reaches
     * an interpolator created by a later attach.
     */
    public void setSpringConfig(Spring spring) {
        this.mSpringConfig = spring;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Attaching the same view again does nothing, so the thresholds and the interpolator are
        // not reset.
        if (this.mRecyclerView == recyclerView) {
            return;
        }
        else {
            if (this.mRecyclerView != null) {
                destroyCallbacks();
            }
            this.mRecyclerView = recyclerView;
            if (this.mRecyclerView != null) {
                setupCallbacks();
                // The thresholds are reset on every attach to a new view, which overwrites earlier
                // setter calls, so set custom values after attaching.
                this.mMinimumVelocity = MIN_VELOCITY;
                mMinSnapVelocity = MIN_SNAP_VELOCITY;
                mMaxSnapVelocity = MAX_SNAP_VELOCITY;
                // A fresh interpolator is created for each attach and bound to the current
                // mSpringConfig.
                mVPInterpolator2 = new VPInterpolator();
                mVPInterpolator2.setSpring(this.mSpringConfig);
                // Aligns the view to a page right away.
                this.snapToTargetExistingView();
            }
        }
    }

    @Override
    @Nullable
    public RecyclerView.SmoothScroller createScroller(final RecyclerView.LayoutManager layoutManager) {
        // Returning null here makes snapFromFling return false, so RecyclerView flings normally.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        } else {
            return new ReboundSmoothScroller(mRecyclerView.getContext()) {
                // 每滚动1 px需要的时间
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // At 400 dpi this gives 100 / 400 = 0.25 ms per pixel.
                    return VivoPagerSnapHelper.MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

                @Override
                public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                    // The helper may have been detached while this scroll was running.
                    if (VivoPagerSnapHelper.this.mRecyclerView == null) {
                        return;
                    }
                    // Pixels still needed to move the target view into its snap position, x first
                    // and then y.
                    int[] snapDistances = calculateDistanceToFinalSnap(VivoPagerSnapHelper.this.mRecyclerView.getLayoutManager(), targetView);
                    int dx = snapDistances[0];
                    int dy = snapDistances[1];
                    // 取出速度
                    int speed = 0;
                    // Only the velocity of the scrolling axis is used, and horizontal wins when
                    // both axes can scroll.
                    if (layoutManager.canScrollHorizontally()) {
                        speed = VivoPagerSnapHelper.this.mVelocityX;
                    }
                    else if (layoutManager.canScrollVertically()) {
                        speed = VivoPagerSnapHelper.this.mVelocityY;
                    }
                    else {
                        // With neither axis scrollable there is nothing to animate, so the
                        // interpolator is zeroed and the action is left unchanged.
                        VivoPagerSnapHelper.this.setValue(0, 0);
                        return ;
                    }
                    int duration;
                    // A slow fling uses mode 1, logged as the viscous-fluid mode, with a fixed 550
                    // ms duration.
                    if (Math.abs(speed) < VivoPagerSnapHelper.this.mMinimumVelocity) {
                        VivoPagerSnapHelper.this.mVPInterpolator2.setMode(1);
                        Logger.log(VivoPagerSnapHelper.TAG, "VISCOUSFLUID_MODE: velocity=" + speed);

                        duration = 550;
                    } else {
                        // Keeps the sign and clamps the magnitude into the snap range; with the
                        // defaults, -9000 becomes -15000 and 30000 becomes 24000.
                        int direction = (int) Math.signum(speed);
                        speed = Math.abs(speed);
                        speed = direction * Math.min(Math.max(mMinSnapVelocity, speed), mMaxSnapVelocity);
                        // Primes the interpolator with the distance on the scrolling axis, because
                        // its duration is read right after this.
                        VivoPagerSnapHelper.this.setValue(layoutManager.canScrollHorizontally() ? dx : dy, speed);
                        VivoPagerSnapHelper.this.mVPInterpolator2.setMode(0);
                        Logger.log(VivoPagerSnapHelper.TAG, "SPRING_MODE: velocity=" + speed + ", dx=" + dx);

                        duration = (int) VivoPagerSnapHelper.this.mVPInterpolator2.getDuration();
                    }
                    // When the duration is not positive, the update is skipped and the action
                    // keeps whatever it already held.
                    if (duration > 0) {
                        Logger.log("ReboundSmoothScroller", "onTargetFound : dx=" + dx + " , dy=" + dy);
                        // The interpolator shapes the whole move over the duration in
                        // milliseconds.
                        action.update(dx, dy, duration, VivoPagerSnapHelper.this.mVPInterpolator2);
                    }

                }
            };
        }
    }
}
