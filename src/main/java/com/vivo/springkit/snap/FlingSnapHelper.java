/*
 * Snaps RecyclerView items after a fling. onFling stores the velocities, and
 * findTargetSnapPosition estimates how many items the fling would travel, using FlingEstimator
 * with a velocity-dependent friction. A ReboundSmoothScroller is then started toward that
 * position. When the scroller finds the target view, the remaining distance to its start or
 * centre, depending on snapMode, is passed with the stored velocity to snapCallback. snapCallback
 * runs a spring with snapConfig's tension and friction, or a plain start when snapConfig is null.
 * recyclerView, flingEstimator and snapCallback must be assigned before the first fling, because
 * they are dereferenced without checks.
 */
package com.vivo.springkit.snap;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import lib.motion.spring.animation.SnapCallback;
import lib.spring.kit.log.Logger;
import app.scroll.physics.Spring;
import app.animation.spring.FlingEstimator;

public class FlingSnapHelper extends RecyclerView.OnFlingListener {
    public RecyclerView recyclerView;
    public Spring snapConfig;
    public SnapCallback snapCallback;
    public FlingEstimator flingEstimator;
    public RecyclerView.OnFlingListener flingListener;
    /**
     * maxFriction applies below lowVelocityThreshold and minFriction above highVelocityThreshold,
     * with a linear blend between them. If either bound is not positive, computeFriction yields 0
     * and updateFriction falls back to startFling with no explicit friction.
     */
    public float maxFriction;
    public float minFriction;
    /**
     * Holds the friction from the most recent updateFriction; it is only logged afterwards.
     */
    public float friction;
    public int lowVelocityThreshold;
    public int highVelocityThreshold;
    /**
     * Written by onFling and read later by the scroller's onTargetFound, so the snap animation
     * receives the velocity of the fling that started it.
     */
    public int velocityX;
    public int velocityY;
    /**
     * 0 snaps the target's start edge to the padded start; any other value centres it.
     */
    public int snapMode;
    @Nullable
    public OrientationHelper verticalHelper;
    @Nullable
    public OrientationHelper horizontalHelper;

    public FlingSnapHelper() {
        this.friction = 0.0F;
        this.snapConfig = null;
        this.maxFriction = 5.5F;
        this.minFriction = 2.2F;
        this.lowVelocityThreshold = 3000;
        this.highVelocityThreshold = 15000;
        this.snapMode = 0;
        // logs the end of a fling; the listener is not kept
        new RecyclerView.OnScrollListener() {
            public boolean hasScrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0 && this.hasScrolled) {
                    this.hasScrolled = false;
                    Logger.debug("FlingSnapHelper", "fling end");
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0 || dy != 0) {
                    this.hasScrolled = true;
                }

            }
        };
    }
    @NonNull
    public final OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // The cached helper is rebuilt whenever a different layout manager is passed, so swapping
        // layout managers never measures with a stale one.
        if (this.horizontalHelper == null || this.horizontalHelper.getLayoutManager() != layoutManager) {
            this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return this.horizontalHelper;
    }

    @NonNull
    public final OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Uses the same caching rule as the horizontal helper: it is recreated only when missing
        // or tied to another layout manager.
        if (this.verticalHelper == null || this.verticalHelper.getLayoutManager() != layoutManager) {
            this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return this.verticalHelper;
    }

    public final void updateFriction(int velocity) {
        // The estimator is restarted for this velocity, so getFlingDistance afterwards reflects
        // only this call.
        this.friction = this.computeFriction(velocity);
        if (this.friction > 0.0F) {
            this.flingEstimator.startFlingWithFriction(velocity, this.friction);
        } else {
            this.flingEstimator.startFling(velocity);
        }

    }

    /**
     * For example, with thresholds 3000 and 15000 and friction 5.5 to 2.2: a velocity of 9000
     * gives 5.5 - (6000 / 12000) × 3.3 = 3.85, 1000 gives 5.5, and -20000 gives 2.2. Only the
     * magnitude of the velocity matters.
     */
    public final float computeFriction(int velocity) {
        float computeFriction = 0.0F;
        if (0.0F < this.maxFriction && 0.0F < this.minFriction) {
            if (Math.abs(velocity) < this.lowVelocityThreshold) {
                computeFriction = this.maxFriction;
            } else if (Math.abs(velocity) > this.highVelocityThreshold) {
                computeFriction = this.minFriction;
            } else {
                computeFriction = this.maxFriction - (float)(Math.abs(velocity) - this.lowVelocityThreshold) / (float)(this.highVelocityThreshold - this.lowVelocityThreshold) * (this.maxFriction - this.minFriction);
            }
        }

        return computeFriction;
    }

    public final boolean isStartSnap() {
        boolean isStartSnap = true;
        if (this.snapMode != 0) {
            isStartSnap = false;
        }

        return isStartSnap;
    }

    /**
     * The signed offset of the decorated start from the padded start. For example, a start of 150
     * with padding 20 gives 130; a negative value means the child sits before the start.
     */
    public final int distanceToStart(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    public final int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
        // With clipToPadding the centre is that of the padded area, for example 20 + 1000 / 2 =
        // 520. Otherwise half of getEnd() is used. A child starting at 400 with size 200 has
        // centre 500, giving -20.
        int containerCenter = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2 : helper.getEnd() / 2;
        return childCenter - containerCenter;
    }

    @Nullable
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // out holds dx and dy; an axis the layout manager cannot scroll stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (this.isStartSnap()) {
                out[0] = this.distanceToStart(layoutManager, targetView, this.getHorizontalHelper(layoutManager));
            } else {
                out[0] = this.distanceToCenter(layoutManager, targetView, this.getHorizontalHelper(layoutManager));
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (this.isStartSnap()) {
                out[1] = this.distanceToStart(layoutManager, targetView, this.getVerticalHelper(layoutManager));
            } else {
                out[1] = this.distanceToCenter(layoutManager, targetView, this.getVerticalHelper(layoutManager));
            }
        } else {
            out[1] = 0;
        }

        return out;
    }

    public int[] calculateScrollDistance(int velocityX, int velocityY) {
        int[] outDist = new int[2];
        // Each axis restarts the estimator with its own friction, so the two distances are
        // computed independently. A zero velocity gives signum 0 and therefore 0 distance,
        // whatever the estimator returns.
        this.updateFriction(velocityX);
        // signum restores the direction, since the estimated distance is combined with the sign of
        // the velocity rather than trusted to carry one.
        int estimateDistance = (int)((float)Math.signum(velocityX) * this.flingEstimator.getFlingDistance());
        outDist[0] = estimateDistance;
        if (velocityX != 0) {
            Logger.debug("FlingSnapHelper", "velocityX:" + velocityX + "， estimateDistance:" + outDist[0] + "， mFriction:" + this.friction);
        }

        this.updateFriction(velocityY);
        estimateDistance = (int)((float)Math.signum(velocityY) * this.flingEstimator.getFlingDistance());
        outDist[1] = estimateDistance;
        if (velocityY != 0) {
            Logger.debug("FlingSnapHelper", "velocityY:" + velocityY + "， estimateDistance:" + outDist[1] + "， mFriction:" + this.friction);
        }

        return outDist;
    }

    public final float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // Returns average pixels per adapter position across the visible children, for example
        // positions 4 to 7 spanning 0 to 800 give 800 / 4 = 200. With no children, no child having
        // a position, or a zero span, 1 is returned so callers never divide by 0.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1.0F;
        } else {
            View minPosView = null;
            int minPos = Integer.MAX_VALUE;
            View maxPosView = null;
            int maxPos = Integer.MIN_VALUE;
            for(int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                int position = layoutManager.getPosition(child);
                // Children whose getPosition is -1 are skipped so they do not distort the position
                // range.
                if (position != -1) {
                    if (position < minPos) {
                        minPos = position;
                        minPosView = child;
                    }

                    if (position > maxPos) {
                        maxPos = position;
                        maxPosView = child;
                    }
                }
            }

            if (minPosView != null && maxPosView != null) {
                int vStart = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
                int vEnd = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
                int divisor = vEnd - vStart;
                return divisor == 0 ? 1.0F : 1.0F * (float)divisor / (float)(maxPos - minPos + 1);
            } else {
                return 1.0F;
            }
        }
    }

    public final int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        // Callers pass 0 for the off axis, so that axis' distance is 0 and the larger magnitude
        // picks the axis with velocity.
        int[] distances = this.calculateScrollDistance(velocityX, velocityY);
        float distancePerChild = this.computeDistancePerChild(layoutManager, helper);
        if (distancePerChild <= 0.0F) {
            return 0;
        } else {
            int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
            // Rounded to the nearest whole item. For example, 1000 px at 200 px per child gives a
            // jump of 5, and 90 px gives 0, which findTargetSnapPosition turns into one item.
            return Math.round((float)distance / distancePerChild);
        }
    }

    /**
     * Returns true only once a smooth scroll has actually been started. Any false result lets
     * onFling report the fling as unhandled.
     */
    public final boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if(!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        } else {
            RecyclerView.SmoothScroller smoothScroller = this.createScroller(layoutManager);
            if (smoothScroller == null) {
                return false;
            } else {
                int targetPos = this.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (targetPos == RecyclerView.NO_POSITION) {
                    return false;
                } else {
                    smoothScroller.setTargetPosition(targetPos);
                    layoutManager.startSmoothScroll(smoothScroller);
                    return true;
                }
            }
        }
    }

    @Nullable
    public final View findClosestChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            View closestChild = null;
            int start = helper.getStartAfterPadding();
            int closestDistance = Integer.MAX_VALUE;

            for(int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                int childStart = helper.getDecoratedStart(child);
                int absDistance = Math.abs(childStart - start);
                if (absDistance < closestDistance) {
                    closestDistance = absDistance;
                    closestChild = child;
                }
            }

            return closestChild;
        }
    }

    @Nullable
    public RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Hook that subclasses can override to supply another scroller; by default it returns the
        // rebound snap scroller.
        return this.createSnapScroller(layoutManager);
    }

    @Nullable
    public ReboundSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        } else {
            // The anonymous scroller reads recyclerView from the outer object, so recyclerView
            // must be non-null at creation time.
            return new ReboundSmoothScroller(FlingSnapHelper.this.recyclerView.getContext()) {
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The speed per pixel scales inversely with screen density, for example 100 /
                    // 480 ≈ 0.208 at 480 dpi.
                    return 100.0F / (float)displayMetrics.densityDpi;
                }

                @Override
                public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                    // The finishing animation is handed to setValue, not to the action, so action
                    // is left untouched here.
                    if (FlingSnapHelper.this.recyclerView == null) {
                        return;
                    }
                    int[] snapDistances = FlingSnapHelper.this.calculateDistanceToFinalSnap(FlingSnapHelper.this.recyclerView.getLayoutManager(), targetView);
                    int dx = snapDistances[0];
                    int dy = snapDistances[1];
                    // Only one axis is animated, and horizontal wins when both can scroll. Axis
                    // support is checked on the layout manager captured at creation, while the
                    // distances come from recyclerView's current one.
                    if (layoutManager.canScrollHorizontally()) {
                        FlingSnapHelper.this.setValue(dx, FlingSnapHelper.this.velocityX);
                    } else if (layoutManager.canScrollVertically()) {
                        FlingSnapHelper.this.setValue(dy, FlingSnapHelper.this.velocityY);
                    } else {
                        FlingSnapHelper.this.setValue(0, 0);
                    }
                }
            };
        }
    }

    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical scrolling takes precedence; a layout manager that scrolls neither way has no
        // snap view.
        if (layoutManager.canScrollVertically()) {
            return this.findClosestChild(layoutManager, this.getVerticalHelper(layoutManager));
        } else {
            return layoutManager.canScrollHorizontally() ? this.findClosestChild(layoutManager, this.getHorizontalHelper(layoutManager)) : null;
        }
    }

    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        } else {
            int itemCount = layoutManager.getItemCount();
            if (itemCount == 0) {
                return RecyclerView.NO_POSITION;
            } else {
                View currentView = this.findSnapView(layoutManager);
                if (currentView == null) {
                    return RecyclerView.NO_POSITION;
                } else {
                    int currentPosition = layoutManager.getPosition(currentView);
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return RecyclerView.NO_POSITION;
                    } else {
                        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider)layoutManager;
                        // The vector toward the last item tells the layout direction: a negative
                        // component means positions grow toward the start, so the jump along that
                        // axis is negated.
                        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
                        if (vectorForEnd == null) {
                            return RecyclerView.NO_POSITION;
                        } else {
                            int deltaJumpX = 0;
                            int deltaJumpY = 0;
                            if (layoutManager.canScrollHorizontally()) {
                                deltaJumpX = this.estimateNextPositionDiffForFling(layoutManager, this.getHorizontalHelper(layoutManager), velocityX, 0);
                                if (vectorForEnd.x < 0.0F) {
                                    deltaJumpX = -deltaJumpX;
                                }
                            }

                            if (layoutManager.canScrollVertically()) {
                                deltaJumpY = this.estimateNextPositionDiffForFling(layoutManager, this.getVerticalHelper(layoutManager), 0, velocityY);
                                if (vectorForEnd.y < 0.0F) {
                                    deltaJumpY = -deltaJumpY;
                                }
                            }

                            // When both axes scroll, the vertical jump is used and the horizontal
                            // estimate is discarded.
                            int deltaJump = layoutManager.canScrollVertically() ? deltaJumpY : deltaJumpX;
                            // A jump that rounds to 0 becomes one item in the fling direction,
                            // negated for a reversed layout.
                            if (deltaJump == 0) {
                                int velocity = layoutManager.canScrollVertically() ? velocityY : velocityX;
                                float vectorComponent = layoutManager.canScrollVertically() ? vectorForEnd.y : vectorForEnd.x;
                                // For example, a vertical fling with velocityY -500 in a normal
                                // layout (y = 1) gives -1, while in a reversed layout (y = -1) it
                                // gives 1.
                                deltaJump = (velocity < 0) != (vectorComponent < 0.0F) ? -1 : 1;
                            }
                            Logger.info("FlingSnapHelper", "deltaJump:" + deltaJump);
                            int targetPos = currentPosition + deltaJump;
                            // The target is clamped into 0 to itemCount - 1. For example, current
                            // 3 plus 5 with 6 items gives 8, which becomes 5.
                            if (targetPos < 0) {
                                targetPos = 0;
                            }

                            if (targetPos >= itemCount) {
                                targetPos = itemCount - 1;
                            }

                            return targetPos;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        Logger.debug("FlingSnapHelper", "fling begin");
        // The extra listener is told about every fling before any checks, and its return value is
        // ignored.
        if (this.flingListener != null) {
            this.flingListener.onFling(velocityX, velocityY);
        }

        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // Without a layout manager or an adapter, false lets RecyclerView run its default fling.
        if (layoutManager == null) {
            return false;
        } else if (this.recyclerView.getAdapter() == null) {
            return false;
        } else {
            int minFlingVelocity = this.recyclerView.getMinFlingVelocity();
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            // The snap runs only when either axis exceeds the platform minimum fling velocity.
            // Otherwise false is returned and RecyclerView's own fling handling applies.
            return (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && this.snapFromFling(layoutManager, velocityX, velocityY);
        }
    }

    public final void setValue(int startValue, int endValue) {
        // Callers pass a snap distance and a velocity. With snapConfig, a spring using its tension
        // and friction runs; otherwise snapCallback's default start is used.
        if(snapConfig!=null){
            this.snapCallback.startWithSpring(startValue, endValue, snapConfig.tension, snapConfig.friction);
        }else{
            this.snapCallback.start(startValue, endValue);
        }
    }
}
