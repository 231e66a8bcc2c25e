package app.scroll.physics;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Damped spring for a unit mass, integrated per frame: the acceleration is
 * tension * (end - position) - friction * velocity. A tension of 0 gives a pure fling that only
 * slows down. Listeners hear onStart on start(), onResume after every advance step, onEnd when the
 * spring comes to rest and onPause on stop(); stop() also drops them, as each start adds its own.
 */
public class SpringSolver {
    private static final double STEP_SEC = 0.001;
    private static final double MAX_DELTA_SEC = 0.064;

    private final CopyOnWriteArrayList<PhysicsListener> listeners = new CopyOnWriteArrayList<>();
    private Spring config = Spring.DEFAULT_SPRING;
    private double currentValue;
    private double endValue;
    private double velocity;
    private double maxVelocity;
    private double restDisplacementThreshold = 0.005;
    private double restSpeedThreshold = 0.005;
    private boolean active;
    private boolean atRest = true;
    private boolean vertical;

    /** Puts the solver at rest at 0; the physics needs nothing from the context. */
    public void init(Context context) {
        currentValue = endValue = velocity = maxVelocity = 0;
        active = false;
        atRest = true;
    }

    public void setSpringConfig(Spring spring) {
        config = spring;
    }

    public void setCurrentValue(double value) {
        currentValue = value;
    }

    public void setEndValue(double value) {
        endValue = value;
    }

    public void setVelocity(double value) {
        velocity = value;
        maxVelocity = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRestDisplacementThreshold(double threshold) {
        restDisplacementThreshold = threshold;
    }

    public void setRestSpeedThreshold(double threshold) {
        restSpeedThreshold = threshold;
    }

    /** Marks the solver of a vertical axis. */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void addListener(PhysicsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        atRest = false;
        active = true;
        for (PhysicsListener l : listeners) {
            l.onStart(this);
        }
    }

    public void stop() {
        active = false;
        atRest = true;
        velocity = 0;
        endValue = currentValue;
        for (PhysicsListener l : listeners) {
            l.onPause(this);
        }
        listeners.clear();
    }

    /** Moves the spring on by the given seconds (at most 64 ms at once) in 1 ms steps. */
    public void advance(double seconds) {
        if (!active || atRest) {
            return;
        }
        double left = Math.min(Math.max(seconds, 0), MAX_DELTA_SEC);
        maxVelocity = velocity;
        while (left > 1e-9) {
            double h = Math.min(STEP_SEC, left);
            left -= h;
            // Runge-Kutta 4 on x' = v, v' = a(x, v)
            double x = currentValue, v = velocity;
            double a1 = acceleration(x, v);
            double x2 = x + v * h / 2, v2 = v + a1 * h / 2;
            double a2 = acceleration(x2, v2);
            double x3 = x + v2 * h / 2, v3 = v + a2 * h / 2;
            double a3 = acceleration(x3, v3);
            double x4 = x + v3 * h, v4 = v + a3 * h;
            double a4 = acceleration(x4, v4);
            currentValue = x + h / 6 * (v + 2 * (v2 + v3) + v4);
            velocity = v + h / 6 * (a1 + 2 * (a2 + a3) + a4);
            if (Math.abs(velocity) > Math.abs(maxVelocity)) {
                maxVelocity = velocity;
            }
        }
        for (PhysicsListener l : listeners) {
            l.onResume(this);
        }
        if (active && reachedRest()) {
            if (config.tension > 0) {
                currentValue = endValue;
            }
            velocity = 0;
            active = false;
            atRest = true;
            for (PhysicsListener l : listeners) {
                l.onEnd(this);
            }
        }
    }

    private double acceleration(double x, double v) {
        return config.tension * (endValue - x) - config.friction * v;
    }

    private boolean reachedRest() {
        return Math.abs(velocity) <= restSpeedThreshold
                && (config.tension == 0 || Math.abs(endValue - currentValue) <= restDisplacementThreshold);
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getVelocity() {
        return velocity;
    }

    /** The fastest velocity of the last advance step, with its sign. */
    public double getMaxVelocity() {
        return maxVelocity;
    }

    public boolean isAtRest() {
        return atRest;
    }

    /** True from start() until the spring comes to rest or is stopped. */
    public boolean isMoving() {
        return active && !atRest;
    }
}
