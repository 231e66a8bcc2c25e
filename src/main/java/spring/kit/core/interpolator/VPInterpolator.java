package spring.kit.core.interpolator;

import android.view.animation.Interpolator;

import app.animation.spring.SpringEstimator;
import app.scroll.physics.Spring;
import overscroll.rebound.ReboundOverScroller;

/**
 * Interpolator of a pager snap. Mode 0 follows a spring from 0 to the snap distance, started with
 * the fling velocity, over the spring's own settle time; mode 1 is the viscous-fluid curve. The
 * velocity at the last interpolated moment is kept for a bounce that may follow.
 */
public class VPInterpolator implements Interpolator {
    public static final int MODE_SPRING = 0;
    public static final int MODE_VISCOUS_FLUID = 1;

    private final SpringEstimator estimator = new SpringEstimator(null);
    private final Interpolator viscousFluid = new ReboundOverScroller.SpringInterpolator();
    private Spring spring = Spring.DEFAULT_SPRING;
    private int mode = MODE_SPRING;
    private int distance;
    private float currentVelocity;

    public void setSpring(Spring spring) {
        this.spring = spring;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start(int distance, int velocity) {
        this.distance = distance;
        currentVelocity = velocity;
        estimator.start(0, distance, velocity, spring, 1f, 25f);
    }

    /** Milliseconds the spring takes to settle. */
    public float getDuration() {
        return estimator.getDuration();
    }

    public float getCurrentVelocity() {
        return currentVelocity;
    }

    @Override
    public float getInterpolation(float input) {
        if (mode != MODE_SPRING || distance == 0) {
            currentVelocity = 0;
            return viscousFluid.getInterpolation(input);
        }
        float seconds = input * getDuration() / 1000f;
        currentVelocity = estimator.getVelocityAt(seconds);
        return estimator.getPositionAt(seconds) / distance;
    }
}
