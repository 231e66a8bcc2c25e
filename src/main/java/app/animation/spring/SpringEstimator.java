/*
 * Estimates where a damped spring is, how fast it moves and how long it takes to settle, using
 * closed-form solutions of m·x'' + c·x' + k·x = 0 in place of frame-by-frame integration. start()
 * takes damping and stiffness from a Spring config, clamps them, sets the tolerances and calls
 * estimateSolution, which builds a solution in offset coordinates (position minus end position).
 * Each solution computes its settle time in its constructor by sampling, interpolating and taking
 * Newton steps. The solutions read the outer threshold, positionThreshold and DELTA_TIME_SEC and
 * write the outer currentVelocity, so those fields must be set before a solution is built. A
 * negative time argument means seconds elapsed since startTime.
 */
package app.animation.spring;

import android.content.Context;
import android.os.SystemClock;

import app.scroll.physics.Spring;
import com.vivo.ic.webview.rebound.springkit.utils.VivoUtils;
import lib.spring.kit.log.Logger;
import app.util.math.SplineCalc;

import java.lang.ref.WeakReference;

/**
 * 根据弹簧的阻尼、刚度和质量估算弹簧运动的位置、速度以及时长
 */
public class SpringEstimator {
    /**
     * Null until start() runs; the position and velocity getters then return 0.
     */
    public SpringSolution solution;
    /**
     * Written by each solution's estimateDuration: the velocity at the time where its settle
     * search starts.
     */
    public float currentVelocity;
    public float thresholdScale = 1.0f;
    /**
     * Absolute position tolerance around the target used by the settle searches; isAtEquilibrium
     * also uses it as the velocity tolerance.
     */
    public float threshold;
    /**
     * Only the underdamped estimate reads this, as a bound on velocity peaks; setThreshold makes
     * it 62.5 × threshold, and validateResult sets it directly.
     */
    public float positionThreshold;
    public float targetPosition = 0;
    public float startPosition = 0;
    public long startTime = 0;
    public float initialVelocity = 0;
    public float damping;
    public float stiffness;
    public float mass;
    /**
     * Divisor that turns a search window into the step between the 17 samples. With 16, sample 16
     * lands exactly on the window end; with 8 (120 Hz), the samples reach twice the window length.
     */
    public float DELTA_TIME_SEC;
    /**
     * Held weakly so the estimator does not keep the Context alive; refreshDeltaTimeSec gives up
     * once it has been collected.
     */
    public WeakReference<Context> mContextWeakReference = null;

    /**
     * Defaults are k = 800, c = 15, m = 1, which gives an underdamped spring. The default
     * threshold 0.75 sets positionThreshold to 46.875.
     */
    public SpringEstimator(Context context) {
        stiffness = 800;
        damping = 15;
        mass = 1;
        DELTA_TIME_SEC = 16;
        threshold = Float.MIN_VALUE;
        positionThreshold = Float.MIN_VALUE;
        solution = null;
        mContextWeakReference = new WeakReference<>(context);
        setThreshold(getDefaultThreshold());
    }

    /**
     * Maps the display refresh rate to a whole frame length in milliseconds (1000 / rate,
     * truncated). A rate not listed in the switch leaves the previous value in place.
     */
    public final void refreshDeltaTimeSec() {
        Logger.log("SpringEstimateUtils", "setMaxDeltaTimeSec");

        if (null == mContextWeakReference) {
            Logger.log("SpringEstimateUtils", "null == mContextWeakReference");
            return;
        }

        Context ctx = mContextWeakReference.get();
        if (null == ctx) {
            Logger.log("SpringEstimateUtils", "null == context");
            return;
        }

        int refreshRate = VivoUtils.getRefreshRate(ctx);

        switch (refreshRate) {
            case 60:
                DELTA_TIME_SEC = 16;
                break;
            case 30:
                DELTA_TIME_SEC = 33;
                break;
            case 72:
                DELTA_TIME_SEC = 14;
                break;
            case 90:
                DELTA_TIME_SEC = 11;
                break;
            case 144:
                DELTA_TIME_SEC = 7;
                break;
            case 120:
                DELTA_TIME_SEC = 8;
                break;
        }

        Logger.log("SpringEstimateUtils", "DELTA_TIME_SEC=" + DELTA_TIME_SEC);
    }

    /**
     * Sorts the spring by the discriminant c² − 4mk of m·r² + c·r + k = 0 and fits constants so
     * that x(0) = startPosition and x'(0) = startVelocity. With the defaults, 225 < 3200, so the
     * result is underdamped. Equality needs exact float agreement, for example c = 40, k = 400, m
     * = 1 (1600 = 1600). Within the clamps (c ≤ 99, k ≤ 999), 99² = 9801 > 3996, so overdamped
     * springs can occur.
     */
    public SpringSolution estimateSolution(float startPosition, float startVelocity) {

        float damping = this.damping;
        float mass = this.mass;
        float stiffness = this.stiffness;

        // r1/r2公式为:(-b±sqrt(b*b-4*a*c))/2*a
        // b=mDamping a=mMass c=mStiffness
        float dampingP2 = (damping * damping);
        float root = (4 * mass * stiffness);
        float diff = dampingP2 - root;

        int compare = Float.compare(dampingP2, root);
        Logger.log("SpringEstimateUtils", "compare=" + compare);

        if (0 == compare) {
            // Repeated root r = −c/(2m). Choosing c2 = v0 − r·x0 makes the derivative of (c1 +
            // c2·t)·e^(rt) equal v0 at t = 0. Example: c = 40 gives r = −20; x0 = 100 and v0 = 0
            // give c2 = 2000.
            float r = (float) (-damping / (2 * mass));
            float c1 = startPosition;
            float c2 = startVelocity - startPosition * r;
            return new CriticallyDampedSolution(c1, c2, r);
        } else if (compare > 0) {
            // Two real roots with r1 < r2 < 0. Solving c1 + c2 = x0 and r1·c1 + r2·c2 = v0 gives
            // the c2 here.
            float r1 = (float) ((-damping - Math.sqrt(diff)) / (2 * mass));
            float r2 = (float) ((-damping + Math.sqrt(diff)) / (2 * mass));
            float c2 = (startVelocity - r1 * startPosition) / (r2 - r1);
            float c1 = startPosition - c2;
            return new OverdampedSolution(c1, c2, r1, r2);
        } else {
            // The subtraction is done in double. The variable named dampingRatio holds the decay
            // rate −c/(2m), not the ratio ζ, and b makes the derivative equal v0 at t = 0.
            double sqrt = Math.sqrt((double) root - dampingP2);
            float omegaDamped = (float) (sqrt / (2 * mass));
            float dampingRatio = (float) (-damping / (2 * mass));
            float a = startPosition;
            float b = (startVelocity - dampingRatio * startPosition) / omegaDamped;
            return new UnderdampedSolution(a, b, omegaDamped, dampingRatio);
        }
    }

    /**
     * Adds targetPosition back to the offset the solution returns. Without a solution the result
     * is 0, not the target.
     */
    public float getPositionAt(float t) {
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        return solution != null ? (targetPosition + solution.getPositionAt(t)) : 0;
    }

    /**
     * 根据指定的弹簧信息以及初速度,位置,判断位置和速度的结束条件重新计算弹簧的参数
     *
     * @param startPosition     起始位置
     * @param endPosition       结束位置
     * @param velocity          速度
     * @param springType        弹簧的类型
     * @param targetPosition    计算位置结果的选择的为断条件
     * @param targetVelocity    计算速度结果所选择的判断的条件
     */
    public void start(float startPosition, float endPosition, int velocity, Spring springType, float targetPosition, float targetVelocity) {
        // Refreshes the frame divisor first because building the solution below already samples
        // with it.
        refreshDeltaTimeSec();

        this.mass = 1;
        // Mode 0 uses friction and tension as c and k directly. Any other mode converts the
        // damping value to a friction through SplineCalc.
        if (springType.mode == 0) {
            damping = (float) springType.friction;
            stiffness = (float) springType.tension;
        } else {
            damping = (float) SplineCalc.dampingToFriction((double) springType.damping, springType.stiffness);
            stiffness = (float) springType.stiffness;
            SplineCalc.checkStiffness(springType.stiffness);
        }

        // Clamps k to [1, 999] and c to [1, 99] after the conversion, so any input mode ends up in
        // these ranges.
        stiffness = Math.min(Math.max(1, stiffness), 999);
        damping = Math.min(Math.max(1, damping), 99);
        this.solution = null;

        this.startPosition = startPosition;
        // The field gets endPosition; the parameter of the same name is only a tolerance for
        // validateResult.
        this.targetPosition = endPosition;
        this.initialVelocity = velocity;
        this.startTime = 0;
        // Tolerances are set before estimateSolution because each solution constructor computes
        // its settle time against them.
        validateResult(targetPosition, targetVelocity);

        // The solution works on the offset from endPosition, so settling means the offset returns
        // within threshold of 0.
        this.solution = estimateSolution(startPosition - endPosition, velocity);
        // Stamped after the solution is built, so elapsed-time queries start from here.
        this.startTime = SystemClock.elapsedRealtime();
    }


    /**
     * 弹簧运动时的速度以及位置的界限
     */
    public SpringEstimator validateResult(float valueThreshold, float positionThreshold) {
        // Only the first argument is made absolute; the second is stored exactly as passed.
        threshold = Math.abs(valueThreshold);
        this.positionThreshold = positionThreshold;
        return this;
    }

    /**
     * The value comes straight from the solution in offset coordinates; targetPosition is not
     * added, unlike getPositionAt.
     */
    public float getFinalPosition() {
        return solution != null ? solution.getSettlePosition() : 0;
    }

    public SpringEstimator setThreshold(float k) {
        threshold = Math.abs(k);
        // Example: the default 0.75 gives 46.875.
        positionThreshold = (float) (threshold * 62.5);
        return this;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getDefaultThreshold() {
        return thresholdScale * 0.75f;
    }

    public float getTargetPosition() {
        return targetPosition;
    }

    /**
     * 位置在目标位置附近且速度接近0时视为静止
     */
    public boolean isAtEquilibrium(float t) {
        // t is resolved once here and passed on non-negative, so both getters see the same
        // instant. The bounds are strict: with threshold 0.75, the offset and the velocity must
        // both lie strictly inside (−0.75, 0.75).
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        return isAround(getPositionAt(t), targetPosition, threshold) && isNearZero(getVelocityAt(t), threshold);
    }

    /**
     * Returns milliseconds; start() must have run first, or the null solution fails with a
     * NullPointerException. The −1 sentinel from a capped search maps to 500 ms; a settle time of
     * 0.42 s gives 420.
     */
    public float getDuration() {
        float settleTime = solution.getSettleTime();
        if (Float.compare(settleTime, -1f) == 0) {
            return 500;
        }
        return settleTime * 1000.0f;
    }

    public final boolean isNearZero(float value, float tolerance) {
        return isAround(value, 0.0f, tolerance);
    }

    public float getVelocityAt(float t) {
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        return solution != null ? solution.getVelocityAt(t) : 0;
    }

    public float getCurrentVelocity() {
        return currentVelocity;
    }

    /**
     * Both ends are exclusive, so a value exactly at target ± tolerance is not counted as near.
     */
    public final boolean isAround(float value, float target, float tolerance) {
        return value > target - tolerance && value < target + tolerance;
    }

    /**
     * Every caller passes tolerance 0, which makes this a plain value > target.
     */
    public boolean isGreaterThan(float value, float target, float tolerance) {
        return value > target - tolerance;
    }

    /**
     * Subtracts the tolerance just as isGreaterThan does; with the tolerance 0 that callers pass,
     * it is a plain value < target.
     */
    public boolean isLessThan(float value, float target, float tolerance) {
        return value < target - tolerance;
    }

    /**
     * Inner, non-static class, so it reads the estimator's threshold and DELTA_TIME_SEC fields.
     * lastPosition and lastVelocity keep the most recent evaluation.
     */
    public abstract class SpringSolution {
        public float lastVelocity;
        public float settleTime;
        public float lastPosition;
        /**
         * Shared buffer: estimateSettleTime fills it, and findCrossing reads what was last filled,
         * so it must be filled for the same window before each findCrossing call.
         */
        public float[] samples;

        public SpringSolution() {
            lastVelocity = 0;
            settleTime = 0;
            lastPosition = 0;
            samples = new float[17];
        }

        public abstract float getSettlePosition();

        public abstract float getVelocityAt(float t);

        public abstract float getPositionAt(float t);

        public abstract float getSettleTime();

        /**
         * Finds when the offset last enters the ±threshold band inside [timeStart, timeEnd]. If no
         * sample pair crosses either edge, it returns timeStart. Otherwise it interpolates the
         * crossing, shrinks the window toward earlier crossings and finishes with Newton steps. It
         * returns −1 when the Newton steps hit their cap.
         */
        public float estimateSettleTime(float timeStart, float timeEnd) {
            float deltaTimeSec = (timeEnd - timeStart) / DELTA_TIME_SEC;
            float thresholdVal = threshold;

            for (int i = 0; i < 17; i++) {
                samples[i] = getPositionAt((i * deltaTimeSec) + timeStart);
            }

            boolean flag = false;
            // A negative product of the shifted neighbours means the curve crosses +threshold
            // (first test) or −threshold (second test) between them; the sign found picks which
            // edge findCrossing targets.
            for (int i = 1; i < 17; i++) {
                float lastPos = samples[i - 1] - threshold;
                float curPos = samples[i] - threshold;
                if (lastPos * curPos < 0) {
                    flag = true;
                    break;
                }

                lastPos = samples[i - 1] + threshold;
                curPos = samples[i] + threshold;
                if (lastPos * curPos < 0) {
                    thresholdVal = -threshold;
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                return timeStart;
            }

            // 使用线性插值寻找交点
            float k = findCrossing(thresholdVal, timeStart, timeEnd);
            float posInKMillis = 0.0625f;

            while (true) {
                float preKMillis = timeEnd;
                float curKMillis = k;
                timeEnd = curKMillis;
                float curValue = Math.abs(getPositionAt(curKMillis));

                // Continues only while the crossing point is already inside the band and the
                // window shrank by at least 0.0625 s. Otherwise the last crossing is kept.
                if (!(curValue < threshold) || !(preKMillis - curKMillis >= posInKMillis)) {
                    break;
                }

                // 取样以及插值
                deltaTimeSec = (curKMillis - timeStart) / DELTA_TIME_SEC;
                for (int i = 0; i < 17; i++) {
                    samples[i] = getPositionAt((deltaTimeSec * i) + timeStart);
                }

                k = findCrossing(thresholdVal, timeStart, curKMillis);
            }

            float position = getPositionAt(k);
            float velocity = getVelocityAt(k);
            float num = 0;
            // 牛顿迭代逼近位置阈值
            while (!(Math.abs(position) <= threshold)) {
                // After 999 steps num becomes 1000, which checkIterations turns into −1.
                float nextNum = num + 1.0f;
                if (num >= 999.0f) {
                    num = nextNum;
                    break;
                }

                // Newton step toward the zero of x(t); the loop stops as soon as |x| is within
                // threshold, not at the zero itself.
                k -= position / velocity;
                position = getPositionAt(k);
                velocity = getVelocityAt(k);
                num = nextNum;
            }

            return checkIterations(num, k);
        }

        /**
         * Walks the samples from index 1 and interpolates linearly at the first pair that reaches
         * target. Rising if the velocity at the midpoint is positive, falling otherwise. Example
         * (rising): samples 0.5 and 1.0 at indices 3 and 4 with target 0.75 give 3.5, and a 0.16 s
         * window with divisor 16 yields start + 0.035. If no pair qualifies, it returns
         * endXMillis.
         */
        public final float findCrossing(float target, float startXMillis, float endXMillis) {
            float deltaXMillis = (endXMillis - startXMillis) / DELTA_TIME_SEC;
            Logger.log("SpringEstimateUtils", "delta=" + deltaXMillis);
            float heightDelta = getVelocityAt((endXMillis + startXMillis) / 2) > 0 ? 1 : 0;
            for (int endPos = 1; endPos < 17; endPos++) {
                float smallInterval;
                float y0 = samples[endPos];
                float y1 = samples[endPos - 1];
                float delta = y0 - y1;
                // Falling case: skips until a sample is at or below target, then steps back from
                // endPos by the overshoot fraction; a zero delta falls back to endPos − 1.
                if (heightDelta == 0 || samples[endPos] < target) {
                    if (heightDelta != 0) {
                        continue;
                    }
                    if (samples[endPos] > target) {
                        continue;
                    }
                    smallInterval = delta != 0.0f ? endPos - ((samples[endPos] - target) / delta) : endPos - 1;
                } else if (delta != 0.0f) {
                    // Rising case: moves forward from endPos − 1 by the fraction of the rise
                    // needed to reach target.
                    smallInterval = (endPos - 1) + ((target - samples[endPos - 1]) / delta);
                } else {
                    smallInterval = endPos - 1;
                }

                return startXMillis + (smallInterval * deltaXMillis);
            }

            return endXMillis;
        }

        /**
         * Turns an exhausted iteration count into the −1 sentinel that getDuration maps to 500 ms.
         */
        public final float checkIterations(float iterations, float result) {
            return iterations <= 999.0f ? result : -1.0f;
        }
    }

    public class CriticallyDampedSolution extends SpringSolution {
        public float r;
        public float c1;
        public float c2;

        public CriticallyDampedSolution(float c1, float c2, float r) {
            Logger.log("SpringEstimateUtils", "Solution3 c1=" + c1 + " , c2=" + c2 + " , r=" + r);
            this.c1 = c1;
            this.c2 = c2;
            this.r = r;
            estimateDuration();
        }

        /**
         * 获取速度 CriticallyDamped阻尼模型为一重根的情况,根据速度的函数:v(t) = ((r*c1 + c2)*e^(r*t) + r*c2*t*e^(r*t)
         * 获得指定时间t的速度值
         */
        @Override
        public float getVelocityAt(float t) {
            // Math.pow(Math.E, x) is e^x. Multiplying out gives c2·e^(rt) + r·(c1 + c2·t)·e^(rt),
            // the derivative of the position formula.
            float d = (float) Math.pow(Math.E, (r * t));
            lastVelocity = (r * ((c2 * t) + c1) * d) + (c2 * d);
            return lastVelocity;
        }

        @Override
        public float getPositionAt(float t) {
            /*
             * CriticallyDamped阻尼模型为一重根的情况,根据坐标：x(t) = e^(r * t)(c2 * t + c1) ;
             * 获取指定时间的坐标值
             */
            lastPosition = (float) ((c1 + (c2 * t)) * Math.pow(Math.E, (r * t)));
            return lastPosition;
        }

        /**
         * Starts at the inflection point of x(t), where x'' = 0, found from c1 + c2·t + 2c2/r = 0.
         * Example: r = −20, c1 = 100, c2 = 2000 give t = 0.05, and x(0.05) = 200·e^(−1) ≈ 73.6. If
         * the offset there is already inside the band, t is halved toward 0 to move back out; then
         * Newton steps move t forward until |x| ≤ threshold.
         */
        public final void estimateDuration() {
            float t = -((c2 * 2.0f) / r + c1) / c2;
            int count = 0;
            if (!(t < 0.0f) && !Float.isInfinite(t) && !Float.isNaN(t)) {
                float position = getPositionAt(t);
                int halvings = 0;
                for (; isLessThan(Math.abs(position), threshold, 0.0f); position = getPositionAt(t)) {
                    halvings++;
                    if (halvings > 999.0f) {
                        break;
                    }
                    t = (t + 0.0f) / 2.0f;
                }
                // When 999 halvings never leave the band, the current tiny t is accepted as the
                // settle time.
                if (halvings > 999.0f) {
                    settleTime = t;
                    return;
                }
            } else {
                t = 0.0f;
            }

            float position = getPositionAt(t);
            float velocity = getVelocityAt(t);
            // The velocity at the search start point is written to the outer estimator's
            // currentVelocity.
            currentVelocity = velocity;
            Logger.log("SpringEstimateUtils", "Solution1 curVelocity=" + currentVelocity);

            // 牛顿迭代逼近位置阈值
            while (isGreaterThan(Math.abs(position), threshold, 0.0f)) {
                count++;
                if (count > 999.0f) {
                    break;
                }
                t -= position / velocity;
                // A Newton step that leaves the valid time range ends the search with settle time
                // 0.
                if (t < 0.0f || Float.isNaN(t) || Float.isInfinite(t)) {
                    settleTime = 0.0f;
                    return;
                }
                position = getPositionAt(t);
                velocity = getVelocityAt(t);
            }

            // More than 999 Newton steps give the −1 sentinel.
            if (count > 999.0f) {
                settleTime = -1.0f;
            } else {
                settleTime = t;
            }
        }

        @Override
        public float getSettlePosition() {
            // Solves x'(t) = 0, giving t = −(c1 + c2/r)/c2, the turning point of the offset. With
            // the example constants, t = 0, so the result is x(0) = 100. A negative or infinite t
            // falls back to 0.
            float t = (-((c2 / r) + c1)) / c2;
            return getPositionAt(t < 0 || Float.isInfinite(t) ? 0 : t);
        }

        @Override
        public float getSettleTime() {
            return settleTime;
        }
    }

    public class OverdampedSolution extends SpringSolution {
        public float r1;
        public float r2;
        public float c1;
        public float c2;

        public OverdampedSolution(float c1, float c2, float r1, float r2) {
            Logger.log("SpringEstimateUtils", "Solution2 c1=" + c1 + " , c2=" + c2 + " , r1=" + r1 + " , r2=" + r2);
            this.c1 = c1;
            this.c2 = c2;
            this.r1 = r1;
            this.r2 = r2;
            estimateDuration();
        }

        /**
         * 获取速度 Overdamped阻尼模型为两个实跟的情况 ；并且这个速度的方程 为v(t)= r1c1e^(r1t)+r2c2e^(r2t) ;
         * 获取指定时间的速度值
         */
        @Override
        public float getVelocityAt(float t) {
            // Derivative of c1·e^(r1·t) + c2·e^(r2·t), term by term.
            lastVelocity = this.c1 * this.r1 * ((float) Math.pow(Math.E, this.r1 * t)) + this.c2 * this.r2 * ((float) Math.pow(Math.E, this.r2 * t));
            return lastVelocity;
        }

        @Override
        public float getPositionAt(float t) {
            lastPosition = this.c1 * ((float) Math.pow(Math.E, this.r1 * t)) + this.c2 * ((float) Math.pow(Math.E, this.r2 * t));
            return lastPosition;
        }

        public final void estimateDuration() {
            Logger.log("SpringEstimateUtils", "Solution2 doEstimateDuration");
            // Time where |c1·r1²·e^(r1·t)| equals |c2·r2²·e^(r2·t)|, which is the inflection point
            // x'' = 0. The search after it matches the critically damped one.
            float t = ((float) Math.log(Math.abs(c1 * r1 * r1)) - ((float) Math.log(Math.abs(-c2 * r2 * r2)))) / (r2 - r1);
            int count = 0;
            if (!(t < 0.0f) && !Float.isInfinite(t) && !Float.isNaN(t)) {
                float position = getPositionAt(t);
                int halvings = 0;
                for (; isLessThan(Math.abs(position), threshold, 0.0f); position = getPositionAt(t)) {
                    halvings++;
                    if (halvings > 999.0f) {
                        break;
                    }
                    t = (t + 0.0f) / 2.0f;
                }
                if (halvings > 999.0f) {
                    settleTime = t;
                    return;
                }
            } else {
                t = 0.0f;
            }

            float position = getPositionAt(t);
            float velocity = getVelocityAt(t);
            currentVelocity = velocity;
            Logger.log("SpringEstimateUtils", "Solution2 curVelocity=" + currentVelocity);

            // 牛顿迭代逼近位置阈值
            while (isGreaterThan(Math.abs(position), threshold, 0.0f)) {
                count++;
                if (count > 999.0f) {
                    break;
                }
                t -= position / velocity;
                if (t < 0.0f || Float.isNaN(t) || Float.isInfinite(t)) {
                    settleTime = 0.0f;
                    return;
                }
                position = getPositionAt(t);
                velocity = getVelocityAt(t);
            }

            if (count > 999.0f) {
                settleTime = -1.0f;
            } else {
                settleTime = t;
            }
        }

        @Override
        public float getSettleTime() {
            return settleTime;
        }

        @Override
        public float getSettlePosition() {
            // Same balance with r in place of r², so it finds where the two velocity terms cancel,
            // the turning point of the offset, or t = 0 if that time is negative or infinite.
            float t = ((float) Math.log(Math.abs(c1 * r1)) - ((float) Math.log(Math.abs(-c2 * r2)))) / (r2 - r1);
            return getPositionAt(t < 0 || Float.isInfinite(t) ? 0 : t);
        }
    }

    /**
     * Position is e^(σt)·(c1·cos ωt + c2·sin ωt), with σ held in dampingRatio and ω in
     * omegaDamped.
     */
    public class UnderdampedSolution extends SpringSolution {
        public float c1;
        public float c2;
        public float omegaDamped;
        public float dampingRatio;

        public UnderdampedSolution(float c1, float c2, float omegaDamped, float dampingRatio) {
            super();
            this.c1 = c1;
            this.c2 = c2;
            this.omegaDamped = omegaDamped;
            this.dampingRatio = dampingRatio;
            estimateDuration();
        }

        @Override
        public float getVelocityAt(float t) {
            // Product rule on the position formula: the oscillating derivative times the
            // exponential, plus σ times the position.
            float exp = (float) Math.pow(Math.E, this.dampingRatio * t);
            float cos = (float) Math.cos(this.omegaDamped * t);
            float sin = (float) Math.sin(this.omegaDamped * t);
            lastVelocity = (this.c2 * this.omegaDamped * cos - this.omegaDamped * this.c1 * sin) * exp
                    + this.dampingRatio * exp * (this.c2 * sin + this.c1 * cos);
            return lastVelocity;
        }

        /**
         * UnderDamped模型是欠定根的情况,所以此时的坐标函数为x(t) = e^(r * t) * (C1*cos(Wt) + c2sin(wt));
         * 根据指定的时间值获取当下的坐标值
         */
        @Override
        public float getPositionAt(float t) {
            lastPosition = ((this.c1 * ((float) Math.cos(this.omegaDamped * t)) + (this.c2 * ((float) Math.sin(this.omegaDamped * t)))) *
                    ((float) Math.pow(Math.E, this.dampingRatio * t)));
            return lastPosition;
        }

        public final void estimateDuration() {
            Logger.log("SpringEstimateUtils", "Solution3 doEstimateDuration");

            // a is the damping ratio ζ = c/(2√(mk)); k is the natural frequency √(k/m). With the
            // defaults, ζ ≈ 0.265, k ≈ 28.28, viscoD ≈ 27.27 (equal to omegaDamped) and halfPeriod
            // ≈ 0.1152 s.
            float a = (float) Math.sqrt((damping * damping) / (mass * 4.0f * stiffness));
            float k = (float) Math.sqrt(stiffness / mass);
            float viscoD = (float) Math.sqrt(1.0f - a * a) * k;
            float halfPeriod = 3.1415927f / viscoD;
            float phase = (float) Math.atan(c2 / c1);

            // The result is NaN when c1 and c2 are both 0, that is, starting at rest on the
            // target; settle time is then 0.
            if (Float.isNaN(phase)) {
                settleTime = 0.0f;
                return;
            }

            // 速度极值出现的时刻
            float velocityTime = (((float) Math.acos(0.0)) + phase) % 3.1415927f / omegaDamped;
            float velocityAtVal = getVelocityAt(velocityTime);
            currentVelocity = velocityAtVal;
            Logger.log("SpringEstimateUtils", "Solution3 curVelocity=" + currentVelocity);

            // 位置极值出现的时刻
            float thresholdVelocity = (((float) Math.acos(0.0)) + ((float) Math.atan(viscoD / (a * k))) + phase) % 3.1415927f / viscoD;

            int count = 0;
            float curTime = 0.0f;
            // Jumps whole half periods until the speed at these zero crossings drops to
            // positionThreshold, moving the turning-point time and curTime along in step. The 999
            // cap yields the −1 sentinel.
            while (!(Math.abs(velocityAtVal) <= positionThreshold)) {
                int nextCount = count + 1;
                if (count >= 999.0f) {
                    count = nextCount;
                    break;
                }
                velocityTime += halfPeriod;
                velocityAtVal = getVelocityAt(velocityTime);
                curTime += halfPeriod;
                thresholdVelocity += halfPeriod;
                count = nextCount;
            }

            float result = -1.0f;
            if (count >= 999.0f) {
                settleTime = -1.0f;
                return;
            }
            // Picks the half period after the turning point when that turning point comes no later
            // than the matching zero crossing. It picks the half period before it (not earlier
            // than 0) when the zero crossing comes first. Otherwise the result stays −1.
            if ((curTime <= thresholdVelocity && thresholdVelocity < velocityTime) || curTime == velocityTime) {
                result = estimateSettleTime(thresholdVelocity, halfPeriod + thresholdVelocity);
                Logger.log("SpringEstimateUtils", "res=" + result);
            } else if (curTime < velocityTime && velocityTime < thresholdVelocity) {
                result = estimateSettleTime(Math.max(0.0f, thresholdVelocity - halfPeriod), thresholdVelocity);
            }
            settleTime = result;
        }

        @Override
        public float getSettlePosition() {
            float a = (float) Math.sqrt((damping * damping) / (mass * 4.0f * stiffness));
            float k = (float) Math.sqrt(stiffness / mass);
            float viscoD = (float) (k * Math.sqrt(1.0f - a * a));
            float phase = (float) Math.atan(c2 / c1);
            // Evaluates the offset at the first turning point, where the velocity is zero, using
            // the outer spring constants as they are at call time.
            return getPositionAt((float) ((Math.acos(0.0) + ((float) Math.atan(viscoD / (a * k))) + phase) % Math.PI / viscoD));
        }

        @Override
        public float getSettleTime() {
            return settleTime;
        }
    }
}
