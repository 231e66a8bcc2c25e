/*
 * Animates scrolling on two axes with a spring physics solver, giving fling, overscroll bounce and
 * spring-back motion. Each axis is an AxisScroller with its own SpringSolver. The outer start
 * methods pick a frame time from the refresh rate, set mState and pass the call to one or both
 * axes. A caller then polls computeScrollOffset each frame to advance the unfinished axes, and
 * reads the positions through getCurrX and getCurrY. During a fling, update watches for the
 * position leaving the fling range and moves the axis into a bounce and then a two-phase spring
 * back, swapping spring configs on the solver as it goes. Spring configs, thresholds and frame
 * time are static, so every scroller instance shares them.
 */
package overscroll.rebound;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import app.scroll.physics.DefaultPhysics;
import app.scroll.physics.FlingListenerAdapter;
import app.scroll.physics.PhysicsListener;
import app.scroll.physics.Spring;
import app.scroll.physics.SpringSolver;
import app.animation.spring.FlingEstimator;
import app.animation.spring.SpringEstimator;
import com.vivo.ic.webview.rebound.springkit.scorller.ConstantsOverScroller;
import com.vivo.ic.webview.rebound.springkit.utils.VivoUtils;
import lib.spring.kit.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Holds the two axis scrollers, the frame-time and threshold settings, and the flywheel state that
 * lets quick repeated flings build on the velocity left from the previous one.
 */
public class ReboundOverScroller {

    /**
     * Counts consecutive boosted flings per axis. applyFlywheel raises it on each qualifying fling
     * and resets it to 1 otherwise, and flingInternal resets both counts when flings come too far
     * apart.
     */
    public int flywheelCountX = 1;
    public int flywheelCountY = 1;
    /**
     * Wall-clock time of the previous fling in milliseconds, compared with the flywheel interval
     * to decide whether a new fling may add to the old velocity.
     */
    public long lastFlingTime = 0;

    public final AxisScroller scrollerX;
    public final AxisScroller scrollerY;

    public Interpolator interpolator;

    /**
     * Overwritten by updateThresholds from a debug system property, with a default of 24000 or
     * 30000 depending on lowThresholdMode.
     */
    public static int thresholdFlingVelocity = 24000;

    public static int thresholdFlingVelocityFlywheel = 30000;

    /**
     * When true, clampVelocity caps fling speed at the maximum fling velocity constant;
     * updateThresholds sets it back to true on each construction.
     */
    public static boolean clampFlywheelVelocity = true;

    /**
     * Also serves as the default flywheel flag for the one- and two-argument constructors.
     */
    public static boolean lowThresholdMode = true;

    /**
     * Default interpolator, used when none is passed to the constructor.
     */
    public static class SpringInterpolator implements Interpolator {

        /**
         * Normalizes the curve so that getInterpolation(1) returns 1; offset subtracts that same
         * product from 1, so it works out to about zero.
         */
        public static final float scale = (float) 1 / springCurve(1);
        public static final float offset = 1 - scale * springCurve(1);

        /**
         * Time is stretched by 8, so the first branch covers only the first eighth of the input
         * range and the second branch covers the rest.
         */
        public static float springCurve(float time) {
            time *= 8;
            float v = (time < 1) ?
                    time - (1 - (float) Math.exp((double) -time)) :
                    (1 - (float) Math.exp((double) (1 - time))) * 0.63212055F + 0.36787945F;
            return v;
        }

        @Override
        public float getInterpolation(float value) {
            // Input 0 gives springCurve(0) = 0, so the offset is skipped and 0 is returned;
            // positive curve values get the offset added.
            float vv = scale * springCurve(value);
            return (vv > 0) ? offset + vv : vv;
        }
    }

    /**
     * Selects the computeScrollOffset path: 0 places both axes by the interpolator over
     * scrollerX's duration, and 1 steps each axis's spring solver. Every start method here sets 1.
     */
    public int mState;

    /**
     * Default rest displacement, used when an axis has no positive restDisplacementThreshold of
     * its own.
     */
    public static int restDisplacementThreshold = 5;

    /**
     * Rest speed threshold for flings and duration estimates, also passed to the fling estimator
     * as its stopping velocity.
     */
    public static int restVelocityThreshold = 25;

    /**
     * Milliseconds per frame, recomputed from the refresh rate by every start method; update snaps
     * frame steps close to this value onto it.
     */
    public static int frameTime = 16;
    /**
     * When true, update replaces a measured frame step that lies within half a frame of frameTime
     * with frameTime itself.
     */
    public static boolean smoothDeltaEnabled = true;

    /**
     * this static class refs to <code>SpringSolver</code> class
     * in order to generate spring Effect.
     *
     */
    public static class AxisScroller {

        /**
         * Tensions and frictions are read once at class load from debug system properties, falling
         * back to the given defaults.
         */
        public static final float bounceTension = getFloatProperty("test_bounceconfig_tension", 120);
        public static final float bounceFriction = getFloatProperty("test_bounceconfig_friction", 26);
        public static final float bounceEndTension = getFloatProperty("test_bounceendconfig_tension", 260);
        public static final float bounceEndFriction = getFloatProperty("test_bounceendconfig_friction", 45);

        public static final float cubicTension = getFloatProperty("test_cubicconfig_tension", 176);
        public static final float cubicFriction = getFloatProperty("test_cubicconfig_friction", 26);
        public static final float scrollTension = getFloatProperty("test_scroll_config_tension", 15.5f);
        public static final float scrollFriction = getFloatProperty("test_scroll_config_friction", 8+0.0f);

        /*
         * Spring back runs in two phases: the first one uses the relay1 config, the second one
         * switches to the relay2 config once the position passes springbackTargetRelay.
         */
        public static final float relay1Tension = getFloatProperty("test_cubic_relay_config1_tension", 600f);
        public static final float relay1Friction = getFloatProperty("test_cubic_relay_config1_friction", 56f);
        public static final float relay2Tension = getFloatProperty("test_cubic_relay_config2_tension", 196f);
        public static final float relay2Friction = getFloatProperty("test_cubic_relay_config2_friction", 28f);

        /**
         * These static configs are shared by every axis of every scroller; setBounceConfig and
         * setCubicConfig replace them for all instances.
         */
        public static Spring bounceConfig = new Spring(bounceTension, bounceFriction);
        public static Spring bounceEndConfig = new Spring(bounceEndTension, bounceEndFriction);
        public static Spring cubicConfig = new Spring(cubicTension, cubicFriction);

        static {
            new Spring(scrollTension, scrollFriction);
            Math.log(0.78);
            Math.log(0.9);
        }

        /**
         * Config used while flinging; its friction is the baseline of computeSplineDeceleration
         * and is handed to the fling estimator.
         */
        public static Spring flingConfig = new Spring(0.0f, 2.0f);

        // Fractions of the spring back distance that end the first relay phase and start the second one
        public static float springbackStartRatio = 0.9f;
        public static float springbackEndRatio = 0.7f;

        public static Spring relay1Config = new Spring(relay1Tension, relay1Friction);
        public static Spring relay2Config = new Spring(relay2Tension, relay2Friction);

        // Rest displacement and rest speed thresholds used while springing back or bouncing
        public static float relayStartFactor = 0.5f;
        public static float relayEndFactor = 10;

        /**
         * Multiplies every start velocity before it reaches the solver; since the velocities are
         * ints, the compound assignment truncates the scaled value toward zero.
         */
        public static double timeScale = 1;

        /**
         * Uptime milliseconds set by each start method; it is the origin of update's frame timing.
         */
        public long startTime;
        /**
         * Estimated animation length in milliseconds from flingSolver or flingEstimator; it stays
         * 0 until a start method estimates it.
         */
        public int duration;
        public Interpolator deceleration;

        public SpringSolver springSolver;

        public int startPosition;
        public int finalPosition;
        /**
         * Overscroll allowed past flingMin or flingMax before a bounce is cut short; startFling
         * and notifyEdgeReached replace the default.
         */
        public int overScroll = 1000;
        public boolean splineEnabled = true;

        /**
         * Gates the per-frame spline friction in FLING_MODE; startFling clears it.
         */
        public boolean finishedFlag = false;

        /**
         * True while the axis is idle; computeScrollOffset skips finished axes, and isFinished
         * needs both axes finished.
         */
        public boolean finished;

        public int currentPosition;
        public float currentVelocity;
        /**
         * Velocity captured when a fling hits an edge; the bounce listener compares its sign with
         * the live velocity to detect a reversal.
         */
        public float velocityOnReverse;

        /**
         * Holds the start velocity, then update refreshes it every frame with the solver's
         * velocity, so the flywheel logic sees the latest speed.
         */
        public float initialVelocity;
        /**
         * End point of relay phase one, springbackStartRatio of the way from the start to the
         * target.
         */
        public int springbackTarget;
        /**
         * Crossing this position switches the spring to relay phase two; it lies
         * springbackEndRatio of the way to the target.
         */
        public int springbackTargetRelay;

        // the first relay phase runs to springbackTarget, the second one ends at cubicEndPosition
        public int cubicEndPosition;

        private static final int FLING_MODE = 0;
        private static final int CUBIC_MODE = 1;
        private static final int BOUNCE_MODE = 3;

        /**
         * One of FLING_MODE, CUBIC_MODE or BOUNCE_MODE; update and notifyEdgeReached branch on it.
         */
        public int state;

        /**
         * Shared bounce listener that swaps to bounceEndConfig when the velocity reverses; it does
         * nothing in FLING_MODE.
         */
        public PhysicsListener listener;
        /**
         * Listener of the latest cubic back; each start method replaces or clears it, so older
         * relay listeners stop reacting.
         */
        private PhysicsListener relayListener;

        // fling range
        public int flingMin;
        /**
         * Fling range, set only when startFling starts an in-range fling; the defaults 0 and
         * Integer.MAX_VALUE apply until then.
         */
        public int flingMax;

        /**
         * Signed estimated fling distance: the estimator's distance times the sign of the
         * velocity.
         */
        public int flingDistance;

        /**
         * Per-axis rest displacement; -1 or any other non-positive value falls back to the static
         * default.
         */
        public int restDisplacementThreshold = -1;
        /**
         * Held softly so the listener can be collected; overFlingSpringBack calls it when a fling
         * overshoots its range.
         */
        public SoftReference<SpringBackListener> softBounceRef;
        public double flingMinMultiplier = 2000;// the spline friction applies below this velocity
        public double slowDownVelocity = -0.0006;// friction change per unit of velocity
        /**
         * An instance copy, because update rewrites its friction on each frame of a slow fling and
         * axes must not share it.
         */
        public Spring splineFlingConfig = new Spring(0.000f, 2.0f);

        /**
         * Used only to estimate the duration of spring-back and bounce starts.
         */
        public SpringEstimator flingSolver;
        /**
         * Predicts fling duration and distance in startFling.
         */
        public FlingEstimator flingEstimator;
        public long lastTime = 0;// time the second relay phase started

        /**
         * Last frame step in milliseconds, and the elapsed time at the previous update; start
         * methods do not reset them.
         */
        public long lastDeltaTime = 0L;
        public long lastTimeStamp = 0;

        /**
         * Starts in FLING_MODE with an unbounded upper fling range and finished set to true, so
         * the axis stays idle until a start method runs.
         */
        public AxisScroller(Context context) {
            this.state = FLING_MODE;
            this.flingMax = Integer.MAX_VALUE;
            this.flingMin = 0;
            float friction = ViewConfiguration.getScrollFriction();
            this.deceleration = new DecelerateInterpolator();
            listener = new FlingListenerAdapter() {
                @Override
                public void onResume(SpringSolver spring) {
                    // During a bounce or spring back it records the live velocity. On the first
                    // frame whose sign differs from velocityOnReverse it swaps to bounceEndConfig
                    // and stores the new sign, so it fires once per reversal.
                    if (AxisScroller.this.state == FLING_MODE) return;
                    setInitialVelocity(AxisScroller.this, (float) spring.getVelocity());
                    // when velocity reverse, switch to the bounce end config
                    if (Math.signum(getInitialVelocity(AxisScroller.this)) != Math.signum(getVelocityOnReverse(AxisScroller.this))) {
                        springSolver.setSpringConfig(bounceEndConfig);
                        Logger.debug(ReboundOverScroller.TAG, "When velocity begin reverse.");
                        setVelocityOnReverse(AxisScroller.this, getInitialVelocity(AxisScroller.this));
                        springSolver.start();
                    }
                }
            };

            springSolver = new SpringSolver();
            springSolver.init(context);

            flingSolver = new SpringEstimator(context);

            flingEstimator = new FlingEstimator();
            this.finished = true;

            float density = context.getResources().getDisplayMetrics().density;
        }

        public static SpringSolver getSpringSolver(AxisScroller axisScroller) {
            return axisScroller.springSolver;
        }

        public static boolean isAxisFinished(AxisScroller axisScroller) {
            return axisScroller.finished;
        }

        public static int getCurrentPosition(AxisScroller axisScroller) {
            return axisScroller.currentPosition;
        }

        public static float getVelocityOnReverse(AxisScroller axisScroller) {
            return axisScroller.velocityOnReverse;
        }

        public static Spring getRelay2Config() {
            return relay2Config;
        }

        public static Spring getBounceEndConfig() {
            return bounceEndConfig;
        }

        public static float getInitialVelocity(AxisScroller axisScroller) {
            return axisScroller.initialVelocity;
        }

        public static float getCurrentVelocity(AxisScroller axisScroller) {
            return axisScroller.currentVelocity;
        }

        public static int getDuration(AxisScroller axisScroller) {
            return axisScroller.duration;
        }

        public static long getStartTime(AxisScroller axisScroller) {
            return axisScroller.startTime;
        }

        /**
         * Only flips the flag and leaves the position where it is, unlike finishAnimation.
         */
        public static boolean setFinished(AxisScroller axisScroller, boolean finished) {
            axisScroller.finished = finished;
            return finished;
        }

        public static Spring setBounceConfig(Spring config) {
            bounceConfig = config;
            return bounceConfig;
        }

        public static int getSpringbackTargetRelay(AxisScroller axisScroller) {
            return axisScroller.springbackTargetRelay;
        }

        public static int getCubicEndPosition(AxisScroller axisScroller) {
            return axisScroller.cubicEndPosition;
        }

        public static Spring setCubicConfig(Spring config) {
            cubicConfig = config;
            return cubicConfig;
        }
        public static int setFinalPosition(AxisScroller axisScroller, int finalPosition) {
            axisScroller.finalPosition = finalPosition;
            return axisScroller.finalPosition;
        }
        public static float setVelocityOnReverse(AxisScroller axisScroller, float velocityOnReverse) {
            axisScroller.velocityOnReverse = velocityOnReverse;
            return axisScroller.velocityOnReverse;
        }
        public static float setInitialVelocity(AxisScroller axisScroller, float initialVelocity) {
            axisScroller.initialVelocity = initialVelocity;
            return axisScroller.initialVelocity;
        }
        public static int setCurrentPosition(AxisScroller axisScroller, int currentPosition) {
            axisScroller.currentPosition = currentPosition;
            return axisScroller.currentPosition;
        }
        public static long setLastTime(AxisScroller axisScroller, long lastTime) {
            axisScroller.lastTime = lastTime;
            return axisScroller.lastTime;
        }

        public void setSplineEnabled(boolean enable) {
            splineEnabled = enable;
        }

        /**
         * Springs back into the given limits when the position lies outside of them.
         *
         * @return true if a spring back was started
         */
        public boolean springBack(int finalPos, int leftLimit, int rightLimit) {
            // finished is set true first and only startCubicBack clears it, so the result is true
            // only when finalPos lay outside the limits; inside them nothing moves.
            this.finished = true;
            this.finalPosition = finalPos;
            this.startPosition = finalPos;
            this.currentVelocity = 0;
            this.duration = 0;
            if (finalPos < leftLimit) {
                startCubicBack(finalPos, leftLimit, 0);
            } else if (finalPos > rightLimit) {
                startCubicBack(finalPos, rightLimit, 0);
            }
            return !finished;
        }

        /**
         * @param mode 0 for water back, 1 for cubic back, 2 for bounce back
         * @return true if the animation is running
         */
        public boolean startScrollMode(int finalPos, int targetPos, int velocity, int mode) {
            this.finalPosition = finalPos;
            this.startPosition = finalPos;
            this.currentVelocity = velocity;
            this.duration = 0;
            // Any other mode leaves finished untouched, so the result shows whatever state the
            // axis already had.
            switch (mode) {
                case 0:
                    startWaterBack(finalPos, targetPos, velocity);
                    break;
                case 1:
                    startCubicBack(finalPos, targetPos, velocity);
                    break;
                case 2:
                    startBounceBack(finalPos, targetPos, velocity);
                    break;
                default:
                    break;
            }
            return !finished;
        }

        // Springs back in two relay phases, the first with relay1Config and the second with relay2Config
        public final void startCubicBack(final int startPos, final int targetPos, int velocity) {
            Logger.info(ReboundOverScroller.TAG, "startSpringback Cubic back");

            // Example: startPos 1100 and targetPos 1000 give springbackTarget 1010 and
            // springbackTargetRelay 1030; once the rounded value drops below 1030, the relay
            // listener switches to relay2 and retargets 1000.
            this.springbackTarget = startPos + (int) (springbackStartRatio * (targetPos - startPos));
            this.springbackTargetRelay = startPos + (int) (springbackEndRatio * (targetPos - startPos));
            this.cubicEndPosition = targetPos;

            this.finished = false;
            this.initialVelocity = velocity;
            this.currentVelocity = velocity;

            this.state = CUBIC_MODE;
            this.startPosition = startPos;
            this.currentPosition = startPos;
            this.finalPosition = targetPos;

            this.startTime = SystemClock.uptimeMillis();

            // Phase one aims only at springbackTarget, short of the real target; the relay
            // listener later moves the end value to cubicEndPosition.
            springSolver.setSpringConfig(relay1Config);
            Logger.info(ReboundOverScroller.TAG, "startSpringback startRelay1, friction = " + relay1Config.friction
                                                    + ", tension = " + relay1Config.tension);
            springSolver.setCurrentValue(startPos);
            velocity *= ReboundOverScroller.AxisScroller.timeScale;
            springSolver.setVelocity(velocity);
            springSolver.setActive(true);
            // Here relayStartFactor and relayEndFactor act as the rest displacement and rest speed
            // thresholds, not as distance fractions.
            springSolver.setRestDisplacementThreshold(relayStartFactor);
            springSolver.setRestSpeedThreshold(relayEndFactor);
            springSolver.setEndValue(this.springbackTarget);
            springSolver.start();
            relayListener = new FlingListenerAdapter() {
                @Override
                public void onResume(SpringSolver spring) {
                    // Each call adds a new listener without removing older ones; this identity
                    // check makes every listener except the latest do nothing.
                    if (relayListener != this) return;
                    int xcount = (int) Math.round(spring.getCurrentValue());
                    // The test covers both directions; when startPos equals targetPos it never
                    // matches, so phase two is never entered.
                    if ((startPos > targetPos && xcount < getSpringbackTargetRelay(AxisScroller.this))
                            || (startPos < targetPos && xcount > getSpringbackTargetRelay(AxisScroller.this))) {
                        springSolver.setSpringConfig(getRelay2Config());
                        springSolver.setEndValue(getCubicEndPosition(AxisScroller.this));
                        springSolver.start();
                        Logger.info(ReboundOverScroller.TAG, "startSpringback startRelay2, friction = " + getRelay2Config().friction
                                                                            + ", tension = " + getRelay2Config().tension);
                        // Records the elapsed realtime at which phase two began; update logs the
                        // time since then.
                        setLastTime(AxisScroller.this, SystemClock.elapsedRealtime());
                    }
                }
            };
            springSolver.addListener(relayListener);

            double defaultThreshold = (double) ReboundOverScroller.getRestDisplacementThreshold();
            double defaultVThreshold = (double) ReboundOverScroller.getRestVelocityThreshold();

            // The estimator only yields the duration; the motion itself comes from springSolver.
            this.flingSolver.start(startPos, targetPos, velocity, cubicConfig,
                    this.restDisplacementThreshold > 0 ? this.restDisplacementThreshold : (int) defaultThreshold,
                    (int) defaultVThreshold);

            this.duration = (int) this.flingSolver.getDuration();
        }

        public final void startBounceBack(int startPos, int targetPos, int velocity) {
            Logger.info(ReboundOverScroller.TAG, "start bound back");
            // Clears the relay listener so a leftover cubic-back listener stops switching configs.
            relayListener = null;

            this.finished = false;
            this.initialVelocity = velocity;
            this.currentVelocity = velocity;

            this.state = CUBIC_MODE;
            this.startPosition = startPos;
            this.currentPosition = startPos;
            this.finalPosition = targetPos;

            this.startTime = SystemClock.uptimeMillis();

            // A single-phase spring straight to targetPos using bounceConfig.
            springSolver.setSpringConfig(bounceConfig);
            springSolver.setCurrentValue(startPos);

            velocity *= ReboundOverScroller.AxisScroller.timeScale;
            springSolver.setVelocity(velocity);
            springSolver.setActive(true);
            springSolver.setRestDisplacementThreshold(relayStartFactor);
            springSolver.setRestSpeedThreshold(relayEndFactor);

            springSolver.setEndValue(targetPos);
            springSolver.start();
            // Attaches the reversal listener; because state is CUBIC_MODE it acts, swapping to
            // bounceEndConfig when the velocity changes sign.
            springSolver.addListener(listener);

            double defaultThreshold = (double) ReboundOverScroller.getRestDisplacementThreshold();
            double defaultVThreshold = (double) ReboundOverScroller.getRestVelocityThreshold();

            this.flingSolver.start(startPos, targetPos, velocity, bounceConfig,
                        this.restDisplacementThreshold > 0 ? this.restDisplacementThreshold : (int) defaultThreshold,
                        (int) defaultVThreshold);

            this.duration = (int) this.flingSolver.getDuration();
        }

        public final void startWaterBack(int startPos, int targetPos, int velocity) {
            Logger.debug(ReboundOverScroller.TAG, "start water back");
            relayListener = null;

            this.finished = false;
            this.initialVelocity = velocity;
            this.currentVelocity = velocity;

            this.state = CUBIC_MODE;
            this.startPosition = startPos;
            this.currentPosition = startPos;
            this.finalPosition = targetPos;

            this.startTime = SystemClock.uptimeMillis();

            // A single-phase spring to targetPos with cubicConfig and no relay listener.
            springSolver.setSpringConfig(cubicConfig);
            Logger.debug(ReboundOverScroller.TAG, "mCubicConfig:" + cubicConfig.tension + " / " + cubicConfig.friction);
            springSolver.setCurrentValue(startPos);


            velocity *= ReboundOverScroller.AxisScroller.timeScale;
            springSolver.setVelocity(velocity);
            springSolver.setActive(true);
            springSolver.setRestDisplacementThreshold(relayStartFactor);
            springSolver.setRestSpeedThreshold(relayEndFactor);

            springSolver.setEndValue(targetPos);

            double defaultThreshold = (double) ReboundOverScroller.getRestDisplacementThreshold();
            double defaultVThreshold = (double) ReboundOverScroller.getRestVelocityThreshold();

            this.flingSolver.start(startPos, targetPos, velocity, cubicConfig,
                    this.restDisplacementThreshold > 0 ? this.restDisplacementThreshold : (int) defaultThreshold,
                    (int) defaultVThreshold);

            this.duration = (int) this.flingSolver.getDuration();
        }

        /**
         * Stops the animation. Contrary to {@link #setFinished(AxisScroller, boolean)},
         * aborting the animating cause the scroller to move to the final
         * position
         *
         */
        public void finishAnimation() {
            // Jumps straight to finalPosition, so callers see the end value even if the spring was
            // still moving.
            this.currentPosition = this.finalPosition;
            finished = true;
            springSolver.stop();
        }

        /**
         * Set position of Scroller in the scheduled fraction.
         */
        public void setPositionByFraction(float timePassedRatio) {
            // Linear blend: start 100, final 300 and ratio 0.25 give 100 + round(50) = 150.
            this.currentPosition = this.startPosition + Math.round(
                    timePassedRatio * (this.finalPosition - this.startPosition));
        }

        /**
         * Returns whether the axis should keep animating; computeScrollOffset calls
         * finishAnimation when it returns false.
         */
        public boolean update() {
            long passedTime = SystemClock.uptimeMillis() - this.startTime;
            if (this.state == 4) {
                if (passedTime < this.duration) {
                    float timePassedRatio = this.deceleration.getInterpolation(passedTime / (float) this.duration);
                    if (!this.finished) this.setPositionByFraction(timePassedRatio);
                    return true;
                } else {
                    finishAnimation();
                    return false;
                }
            }

            // A negative step, as when a new start puts passedTime below the stored stamp, reuses
            // the previous step instead.
            long deltaTime =  passedTime - lastTimeStamp;
            lastDeltaTime = deltaTime < 0 ? lastDeltaTime : deltaTime;
            lastTimeStamp = passedTime;

            final int fixDelta = ReboundOverScroller.getFrameTime();

            // Example with frameTime 16: a 20 ms step lies in (8, 24] and becomes 16, while steps
            // of 30 ms or 8 ms are used as measured.
            if (lastDeltaTime <= 0 || fixDelta <= 0 ||
                    lastDeltaTime > fixDelta * 1.5
                    || lastDeltaTime <= fixDelta * 0.5) {
                Logger.info(TAG, "update, disable smooth deltatime = " + lastDeltaTime
                        + " mState = " + this.state);
            } else {
                if (ReboundOverScroller.smoothDeltaEnabled) {
                    // set const deltatime by 1000/rate
                    lastDeltaTime = fixDelta;
                }
            }
            // The solver is advanced in seconds, hence the division by 1000.
            springSolver.advance(lastDeltaTime / 1000.0);
            // Copied into both velocity fields, so getCurrVelocityX/Y and the flywheel logic see
            // the solver's latest velocity.
            this.initialVelocity = (float) springSolver.getVelocity();
            this.currentVelocity = this.initialVelocity;
            Logger.debug("test_log >>", "UPDATE : mVelocity=" + this.currentVelocity);

            switch (this.state) {
                case FLING_MODE:
                    // Once the solver's maximum velocity is at or below flingMinMultiplier,
                    // friction rises as the speed falls.
                    if (splineEnabled && !finishedFlag) {
                        double velo = springSolver.getMaxVelocity();
                        if (Math.abs(velo) <= flingMinMultiplier) {
                            float friction = computeSplineDeceleration(Math.abs(velo));
                            this.splineFlingConfig.friction = friction;
                            springSolver.setSpringConfig(splineFlingConfig);
                        }
                    }
                    this.currentPosition = (int) Math.round(springSolver.getCurrentValue());
                    // overFlingSpringBack runs first and may switch the axis into BOUNCE_MODE; a
                    // fling that stays in range and comes to rest fixes finalPosition where it
                    // stopped, so finishAnimation does not jump.
                    if (!overFlingSpringBack() && springSolver.isAtRest()) {
                        this.finalPosition = this.currentPosition;
                    }
                    Logger.debug("test_log >>", "SPLINE : mCurrentPosition=" + this.currentPosition);
                    return !springSolver.isAtRest();
                case CUBIC_MODE:
                    this.currentPosition = (int) Math.round(springSolver.getCurrentValue());
                    Logger.debug("test_log >>", "CUBIC : mCurrentPosition=" + this.currentPosition);
                    // The spring back ends once the solver is at rest.
                    if (springSolver.isAtRest()) {
                        Logger.debug(TAG, "case CUBIC : spring is reset. deltaTime:" + (SystemClock.elapsedRealtime() - this.lastTime));
                        this.currentPosition = 0;
                        if (!springSolver.isAtRest()) {
                            springSolver.stop();
                        }
                        return false;
                    }
                    return true;
                case BOUNCE_MODE:
                    this.currentPosition = (int) Math.round(springSolver.getCurrentValue());
                    Logger.debug("test_log >>", "BOUNCE : mCurrentPosition=" + this.currentPosition);
                    // Example with flingMin 0, flingMax 500 and overScroll 100: a position of 650
                    // is clamped to 600, and springBack then runs a cubic back from 600 to 500,
                    // leaving BOUNCE_MODE.
                    if (isOverScrolled()) {
                        Logger.warn(ReboundOverScroller.TAG, "case BOUNCE : current position is too over, rest current spring");
                        if (!springSolver.isAtRest()) springSolver.stop();
                        if (this.currentPosition < this.flingMin) {
                            this.currentPosition = this.flingMin - this.overScroll;
                            this.springBack(this.currentPosition, this.flingMin, this.flingMax);
                        }
                        else if (this.currentPosition > this.flingMax) {
                            this.currentPosition = this.flingMax + this.overScroll;
                            this.springBack(this.currentPosition, this.flingMin, this.flingMax);
                        }
                    }
                    // Ends the bounce only when the solver is both at rest and no longer moving.
                    if (springSolver.isAtRest() && !springSolver.isMoving()) {// reset to the end when spring is reset
                        Logger.debug(ReboundOverScroller.TAG, "case BOUNCE : spring is reset");
                        this.currentPosition = 0;// rest to 0
                        if (!springSolver.isAtRest()) springSolver.stop();
                        return false;
                    }
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Linear in velocity. With flingMinMultiplier 2000, slowDownVelocity -0.0006 and the
         * default fling friction 2, a speed of 1000 gives 2.6 and a speed of 0 gives 3.2; at 2000
         * it equals the fling friction.
         */
        public final float computeSplineDeceleration(double velo) {
            // below flingMinMultiplier, the friction grows as the velocity drops
            float friction = (float) ((velo - flingMinMultiplier) * slowDownVelocity + flingConfig.friction);
            return friction;
        }

        /**
         * Notify the scroller if it goes out of certain range
         *
         * @param startX position the bounce starts from
         * @param targetX position the bounce ends at
         * @param over allowed overscroll distance
         */
        public void notifyEdgeReached(int startX, int targetX, int over) {
            Logger.debug(ReboundOverScroller.TAG, "start notify edge reached. mState=" + this.state);
            // Only a fling turns into a bounce here; in CUBIC_MODE and BOUNCE_MODE no branch
            // matches, so another edge notice during a bounce is ignored.
            switch (this.state) {
                case FLING_MODE:
                    overScroll = over;
                    // The fling's current velocity carries into the bounce and becomes the
                    // reference sign for the reversal listener.
                    velocityOnReverse = (float) springSolver.getVelocity();
                    Logger.info(ReboundOverScroller.TAG, "notifyEdgeReached, start bounce, tension = "
                            + bounceConfig.tension + ", friction = " + bounceConfig.friction);

                    this.springSolver.setSpringConfig(bounceConfig);
                    this.state = BOUNCE_MODE;

                    startPosition = startX;
                    this.startTime = SystemClock.uptimeMillis();

                    springSolver.setCurrentValue(startX);
                    springSolver.setVelocity(velocityOnReverse);
                    springSolver.setActive(true);
                    springSolver.start();
                    springSolver.addListener(listener);

                    springSolver.setRestDisplacementThreshold(relayStartFactor);
                    springSolver.setRestSpeedThreshold(relayEndFactor);
                    springSolver.setEndValue(targetX);
                    this.finalPosition = targetX;
                    break;
                case 4:
                    this.currentPosition = 0;
                    this.finalPosition = 0;
                    this.finished = true;
                    break;
            }
        }

        // Starts a bounce when a fling has gone beyond its range
        public boolean overFlingSpringBack() {
            // No bounce outside FLING_MODE, inside the range, or above flingMax with zero
            // velocity; below flingMin a bounce starts at any velocity.
            if (this.state != 0 ||
                     (this.currentPosition >= flingMin &&
                            (this.currentPosition <= flingMax ||
                                    currentVelocity == 0))) {
                return false;
            }
            Logger.debug(ReboundOverScroller.TAG, "over fling need to spring back");
            if (this.softBounceRef != null && this.softBounceRef.get() != null) {
                this.softBounceRef.get().continueToSpringBack();
            }

            Logger.debug(ReboundOverScroller.TAG, "mOverflingMinRange=" + flingMin + " , mOverflingMaxRange=" + flingMax
                    + " , mCurrentPosition=" + currentPosition + " , mOver=" + overScroll);
            // Bounce start points are clamped to overScroll beyond the edge: with flingMax 500 and
            // overScroll 100, a position of 650 starts at 600, while 550 starts at 550.
            int startX = flingMax + overScroll;
            int targetX = flingMin;
            if (this.currentPosition < targetX) {
                if (this.currentPosition < flingMin - overScroll) {
                    notifyEdgeReached(flingMin - overScroll, targetX, overScroll);
                } else {
                    notifyEdgeReached(this.currentPosition, targetX, overScroll);
                }
            }

            targetX = flingMax;
            if (this.currentPosition > targetX) {
                if (this.currentPosition > startX) {
                    notifyEdgeReached(startX, targetX, overScroll);
                } else {
                    notifyEdgeReached(this.currentPosition, targetX, overScroll);
                }
            }
            // Returning true keeps update from fixing finalPosition at the out-of-range point.
            return true;
        }

        public boolean isOverScrolled() {
            Logger.debug(ReboundOverScroller.TAG, "overScrollBy, mCurrentPosition = " + this.currentPosition
                    + ", mOver = " + overScroll + ", mFlingMaxRange = " + flingMax);
            // The position must lie strictly beyond the allowance: with flingMin 0, flingMax 500
            // and overScroll 100, 601 and -101 count, but 600 does not.
            return currentPosition > flingMax + overScroll || currentPosition < flingMin - overScroll;
        }

        public void startFling(int start, int velocity, int min, int max, int over) {
            Logger.info(ReboundOverScroller.TAG, "start fling");
            relayListener = null;

            // Here the velocity is scaled by timeScale before being stored in currentVelocity and
            // initialVelocity.
            velocity *= ReboundOverScroller.AxisScroller.timeScale;
            overScroll = over;

            this.finished = false;
            this.currentVelocity = velocity;
            this.initialVelocity = velocity;

            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;

            // A start outside the range skips the fling and springs back to the nearer bound,
            // leaving flingMin and flingMax unchanged.
            if (start > max || start < min) {
                int p = start > max ? max : min;
                this.startCubicBack(start, p, velocity);
                return;
            }

            this.flingMax = max;
            this.flingMin = min;
            this.state = FLING_MODE;
            float flingVelocity = velocity;
            flingEstimator.setup(start, flingVelocity, ReboundOverScroller.getRestVelocityThreshold(), (float) flingConfig.friction);
            Logger.debug(ReboundOverScroller.TAG, "fling mFlingConfig==================");
            double flingDis = 0;
            // With zero velocity, duration and distance stay 0, so finalPosition equals start.
            if (velocity != 0) {
                this.duration = (int) flingEstimator.getDuration();
                flingDis = flingEstimator.getFlingDistance();
                Logger.debug(ReboundOverScroller.TAG,  "EstimatedDuration=" + this.duration
                        + " , EstimatedDistance=" + flingDis);
            }

            // Example: an estimated distance of 800 with a negative velocity from start 1000 gives
            // flingDistance -800 and finalPosition 200 before clamping into [min, max].
            this.flingDistance = (int) (flingDis * Math.signum(flingVelocity));
            this.finalPosition = this.flingDistance + start;

            if (this.finalPosition < min) {
                this.finalPosition = min;
            }

            if (this.finalPosition > max) {
                this.finalPosition = max;
            }
            this.startTime = SystemClock.uptimeMillis();
            this.springSolver.setCurrentValue(start);
            this.springSolver.setVelocity(velocity);
            this.springSolver.setSpringConfig(flingConfig);
            springSolver.start();
            springSolver.setActive(true);
            this.springSolver.setRestSpeedThreshold(ReboundOverScroller.getRestVelocityThreshold());

            // A non-positive per-axis threshold falls back to the static rest displacement
            // threshold.
            int threshold = this.restDisplacementThreshold > 0 ?
                    this.restDisplacementThreshold : ReboundOverScroller.getRestDisplacementThreshold();

            this.springSolver.setRestDisplacementThreshold(threshold);
            Logger.debug(ReboundOverScroller.TAG, "sRestThresholdVelocity=" + ReboundOverScroller.getRestVelocityThreshold()
                    + " , mRestDisplacementThreshold=" + this.restDisplacementThreshold);
            // The end value is max, or min once start has reached max.
            this.springSolver.setEndValue(start >= max ? min : max);

            this.finishedFlag = false;
        }

    }

    private static final String TAG = "ReboundOverScroller";
    /**
     * cancelAndRemoveListeners clears this reference and drops it.
     */
    public SoftReference<Object> mCachedListenerRef;
    public DefaultPhysics listener;

    public static int getRestDisplacementThreshold() {
        return restDisplacementThreshold;
    }
    public static int getRestVelocityThreshold() {
        return restVelocityThreshold;
    }
    public static int getFrameTime() {
        return frameTime;
    }

    public Context mContext;

    public final boolean mFlywheel;

    /**
     * Uses the default SpringInterpolator and takes lowThresholdMode as the flywheel flag.
     */
    public ReboundOverScroller(Context context) {
        this(context, null);
    }

    public void setFinalY(int newY) {
        // Sets the current and final positions together, so the axis reports newY at once and
        // finishAnimation stays there.
        AxisScroller.setCurrentPosition(this.scrollerY, newY);
        AxisScroller.setFinalPosition(this.scrollerY, newY);
    }

    /**
     * Returns false only when both axes are finished; otherwise it moves them and returns true,
     * even on the frame where they just finished.
     */
    public boolean computeScrollOffset() {
        Logger.debug("test_log >>", "computeScrollOffset");
        if (isFinished()) {
            return false;
        }

        switch (mState) {
            case 0: {
                // Both axes share scrollerX's start time and duration here; past the duration,
                // abortAnimation snaps both axes to their final positions.
                long addTime = AnimationUtils.currentAnimationTimeMillis() - AxisScroller.getStartTime(this.scrollerX);
                int i = AxisScroller.getDuration(this.scrollerX);
                if (addTime < i) {
                    float q = (float) addTime / i;
                    float tq = interpolator.getInterpolation(q);
                    if (!AxisScroller.isAxisFinished(scrollerX)) scrollerX.setPositionByFraction(tq);
                    if (!AxisScroller.isAxisFinished(scrollerY)) scrollerY.setPositionByFraction(tq);

                } else {
                    abortAnimation();
                }
                break;
            }
            case 1: {
                // An axis whose update returns false is snapped to its final position and marked
                // finished.
                if (!AxisScroller.isAxisFinished(scrollerX) && !scrollerX.update()) {
                    scrollerX.finishAnimation();
                }

                if (!AxisScroller.isAxisFinished(scrollerY) && !scrollerY.update()) {
                    scrollerY.finishAnimation();
                }
                break;
            }
        }

        return true;

    }

    public float getCurrVelocityX() {
        return AxisScroller.getCurrentVelocity(scrollerX);
    }

    public float getCurrVelocityY() {
        return AxisScroller.getCurrentVelocity(scrollerY);
    }

    public final int getCurrX() {
        return AxisScroller.getCurrentPosition(scrollerX);
    }

    public final int getCurrY() {
        return AxisScroller.getCurrentPosition(scrollerY);
    }

    /**
     * Maps the refresh rate to whole milliseconds per frame: 90 Hz gives 11 and 144 Hz gives 7; an
     * unlisted rate or a null context falls back to 16.
     */
    public final int computeDeltaTime()
    {
        if (mContext == null)
            return 16/*60Hz*/;

        int rate = VivoUtils.getRefreshRate(mContext);
        Logger.debug(ReboundOverScroller.TAG, "getDeltaCurrTime rate = " + rate);
        int time = 16;
        switch (rate) {
            case 30:
                time = 33;
                break;
            case 60:
                time = 16;
                break;
            case 72:
                time = 14;
                break;
            case 90:
                time = 11;
                break;
            case 120:
                time = 8;
                break;
            case 144:
                time = 7;
                break;
            default:
                break;
        }
        return time;
    }

    public void updateThresholds() {
        // Both branches read the same property and lowThresholdMode only picks the default;
        // Integer.valueOf throws NumberFormatException if the value is not a plain integer.
        if (lowThresholdMode)
            thresholdFlingVelocity = Integer.valueOf(VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity", String.valueOf(24000)));
        else thresholdFlingVelocity = Integer.valueOf(VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity", String.valueOf(30000)));

        Logger.debug(TAG, "THRESHOLD_FLING_VELOCITY=" + thresholdFlingVelocity);

        thresholdFlingVelocityFlywheel = Integer.valueOf(VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity_flywheel",
                                                                                String.valueOf(30000)));
        Logger.debug(TAG, "THRESHOLD_FLING_VELOCITY_FLYWHEEL=" + thresholdFlingVelocityFlywheel);

        clampFlywheelVelocity = true;
    }

    public final boolean isFinished() {
        return AxisScroller.isAxisFinished(this.scrollerX) && AxisScroller.isAxisFinished(this.scrollerY);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator) {
        // The flywheel flag comes from the static lowThresholdMode.
        this(context, interpolator, lowThresholdMode);
    }

    /**
     * Flags both axes finished without moving them, unlike abortAnimation, which snaps them to
     * their final positions.
     */
    public final void forceFinished(boolean finished) {
        AxisScroller.setFinished(this.scrollerY, finished);
        AxisScroller.setFinished(this.scrollerX, finished);
        cancelAndRemoveListeners();
    }

    /**
     * Mode 1 runs the two-phase cubic spring back on the Y axis and returns whether it started.
     */
    public boolean startCubicY(int startY, int finalY, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerY.startScrollMode(startY, finalY, duration, 1);
    }

    /**
     * Mode 0 runs a single-phase water back on the X axis.
     */
    public boolean startWaterX(int startX, int finalX, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerX.startScrollMode(startX, finalX, duration, 0);
    }

    public boolean startWaterY(int startY, int finalY, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerY.startScrollMode(startY, finalY, duration, 0);
    }

    /**
     * Only the Y solver is marked vertical; updateThresholds runs last so the threshold statics
     * reflect the current system properties.
     */
    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        Logger.debug(ReboundOverScroller.TAG, "flywheel=" + flywheel);

        if (interpolator == null) {
            this.interpolator = new ReboundOverScroller.SpringInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.mFlywheel = flywheel;

        this.scrollerX = new ReboundOverScroller.AxisScroller(context);
        this.scrollerY = new ReboundOverScroller.AxisScroller(context);

        AxisScroller.getSpringSolver(this.scrollerY).setVertical(true);
        mContext = context;

        updateThresholds();
    }

    /**
     * Mode 2 runs a bounce back on the Y axis using bounceConfig.
     */
    public boolean startBounceY(int startY, int finalY, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerY.startScrollMode(startY, finalY, duration, 2);
    }


    public void setFinalX(int newX) {
        AxisScroller.setCurrentPosition(this.scrollerX, newX);
        AxisScroller.setFinalPosition(this.scrollerX, newX);
    }

    public boolean startBounceX(int startX, int finalX, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerX.startScrollMode(startX, finalX, duration, 2);
    }

    /**
     * Replaces the static config, so the change reaches every scroller and axis at the next start
     * that reads it.
     */
    public void setCubicConfig(double tension, double friction) {
        AxisScroller.setCubicConfig(new Spring(tension, friction));
    }

    public void setBounceConfig(double tension, double friction) {
        AxisScroller.setBounceConfig(new Spring(tension, friction));
    }

    public void setSplineEnabled(boolean flag) {
        this.scrollerX.setSplineEnabled(flag);
        this.scrollerY.setSplineEnabled(flag);
    }

    /**
     * A fling with no overscroll allowance on either axis.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        this.flingInternal(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    public void cancelAndRemoveListeners() {
        // Clears the soft reference and drops it so it is not reused.
        SoftReference<Object> ref = this.mCachedListenerRef;
        if (ref != null) {
            ref.clear();
            this.mCachedListenerRef = null;
        }
        if (this.listener != null) {
            Logger.debug(ReboundOverScroller.TAG, "cancel and removeAllListeners");
            this.listener.cancel();
            throw null;
        }
    }

    public void flingInternal(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        Logger.debug(TAG, "fling: Vx=" + velocityX + " , Vy=" + velocityY + " , minVel=750 , sX=" + startX + " , sY=" + startY);

        // Too slow: both axes stay at their start and fling without velocity
        if (Math.abs(velocityX) < 750 && Math.abs(velocityY) < 750) {
            // Each axis then starts a zero-velocity fling from its start, or a spring back if the
            // start lies outside its range.
            setFinalX(startX);
            setFinalY(startY);
            velocityX = 0;
            velocityY = 0;
        }

        // Wall-clock time, used only for the flywheel interval.
        long time = System.currentTimeMillis();
        Logger.debug(ReboundOverScroller.TAG, "mFlywheel=" + mFlywheel);

        if (mFlywheel) {
            // initialVelocity holds the solver's latest velocity, so these are the speeds left
            // over from the previous fling.
            float lastVX = AxisScroller.getInitialVelocity(scrollerX);
            float lastVY = AxisScroller.getInitialVelocity(scrollerY);

            // A gap longer than the flywheel interval resets the counts and leaves the new
            // velocities unchanged.
            if (Math.abs(time - lastFlingTime) > ConstantsOverScroller.S_MAX_FLYWHEEL_INTERVAL) {
                flywheelCountX = flywheelCountY = 1;
                Logger.debug(TAG, "> sMaxWheelFlingInterval mFlywheelCountX/Y = 1!");
            } else {
                velocityX = applyFlywheel(flywheelCountX, lastVX, velocityX, "X");
                velocityY = applyFlywheel(flywheelCountY, lastVY, velocityY, "Y");
            }
        }
        // Stored after every fling, boosted or not, so the interval is measured from the most
        // recent one.
        lastFlingTime = time;

        // Clamping runs after the flywheel boost, so accumulated speed is still capped.
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);

        Logger.debug(TAG, "mFlywheelCountX=" + flywheelCountX + " ,velocityX=" + velocityX);
        Logger.debug(TAG, "mFlywheelCountY=" + flywheelCountY + " ,velocityY=" + velocityY);

        frameTime = computeDeltaTime();
        this.mState = 1;

        this.scrollerX.startFling(startX, velocityX, minX, maxX, overX);
        this.scrollerY.startFling(startY, velocityY, minY, maxY, overY);
    }

    public static float readFloatProperty(String property, float defValue) {
        return getFloatProperty(property, defValue);
    }

    public static float getFloatProperty(String property, float defValue) {
        // Property names get the persist.debug. prefix; Float.parseFloat throws
        // NumberFormatException for a value that is not a number.
        String val = VivoUtils.getPropertyString("persist.debug." + property, String.valueOf(defValue));
        return Float.parseFloat(val);
    }

    public boolean startCubicX(int startX, int finalX, int duration) {
        this.mState = 1;
        frameTime = computeDeltaTime();
        return this.scrollerX.startScrollMode(startX, finalX, duration, 1);
    }

    /**
     * Example: with clamping on, a velocity of -(max + 1000) becomes -max; zero stays zero because
     * its sign is 0.
     */
    public final int clampVelocity(int velocity) {
        if (clampFlywheelVelocity && Math.abs(velocity) > ConstantsOverScroller.S_MAX_FLING_VELOCITY) {
            int sign = (int) Math.signum(velocity);
            velocity = ConstantsOverScroller.S_MAX_FLING_VELOCITY * sign;
        }
        return velocity;
    }

    /**
     * Returns the velocity to fling with and stores the updated count for the axis named by var; a
     * name other than X or Y leaves both counts alone.
     */
    public final int applyFlywheel(int count, float lastVelocity, int velocity, String var) {

        boolean satisfied = false;

        Logger.debug(TAG,  var + "-> " + Math.abs(lastVelocity) + " >"
                + ConstantsOverScroller.S_MIN_FLYWHEEL_OLDVELOCITY + ":"
                + (Math.abs(lastVelocity) > ConstantsOverScroller.S_MIN_FLYWHEEL_OLDVELOCITY)
                + "-> " + Math.abs(velocity) + " >"
                + ConstantsOverScroller.S_MIN_FLYWHEEL_NEWVELOCITY + ":"
                + (Math.abs(velocity) > ConstantsOverScroller.S_MIN_FLYWHEEL_NEWVELOCITY));

        // Math.signum of zero is 0, so a zero new or old velocity against a nonzero one counts as
        // a sign change and resets the count.
        if (Math.signum(velocity) != Math.signum(lastVelocity)) {
            Logger.debug(TAG,  "Signum mFlywheelCount" + var + " = " + 1 + "!");
        } else if (Math.abs(lastVelocity) > ConstantsOverScroller.S_MIN_FLYWHEEL_OLDVELOCITY
                && Math.abs(velocity) > ConstantsOverScroller.S_MIN_FLYWHEEL_NEWVELOCITY) {
            count++;
            // The new fling adds the old velocity, so an old 5000 and a new 6000 make 11000; int
            // += float narrows the sum back to int.
            velocity += lastVelocity;
            satisfied = true;

            // The boost applies only at counts 8 through 13, with one rate at 8 and another for 9
            // to 13; higher counts just add the velocities.
            switch(count) {
                case 8:
                    velocity = (int)(ConstantsOverScroller.S_ACCELERATE_FIRST_RATE * velocity);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    velocity = (int)(ConstantsOverScroller.S_ACCELERATE_SECOND_RATE * velocity);
                    break;
                default:
                    break;
            }
            Logger.debug(TAG,  "Satisfied mFlywheelCount" + var + " = " + count + "!");
        } else {
            Logger.debug(TAG,  "Unsatisfied mFlywheelCount" + var + " = " + 1 + "!");
        }

        if (var.equals("X")) {
            // Any fling that fails the test starts the streak over at 1.
            if (!satisfied) count = 1;
            flywheelCountX = count;
        } else if (var.equals("Y")) {
            if (!satisfied) count = 1;
            flywheelCountY = count;
        }

        return velocity;
    }

    public void abortAnimation() {
        // Snaps both axes to their final positions and stops their solvers before the listeners
        // are released.
        this.scrollerX.finishAnimation();
        this.scrollerY.finishAnimation();
        cancelAndRemoveListeners();
    }

}
