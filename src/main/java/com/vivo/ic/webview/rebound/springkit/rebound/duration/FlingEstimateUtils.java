/*
 * Estimates how long and how far a fling with exponentially decaying velocity travels. setParams
 * stores the speed, its sign, the rest threshold and the friction. getEstimatedDuration caches the
 * time, in seconds, for the speed to decay to the threshold. getEstimatedValue passes that cached
 * time to getX, so the duration must be computed first.
 */
package com.vivo.ic.webview.rebound.springkit.rebound.duration;

import com.vivo.ic.webview.LogUtils;

public class FlingEstimateUtils {
    public static final String TAG = "FlingEstimateUtils";

    public float mVelocityThreshold = Float.MIN_VALUE;
    public float mFriction = 2.2f;

    public float mSignum;
    public float mStartVelocity = Float.MIN_VALUE;
    public float mStartValue = 0f;

    public static int sRestThresholdVelocity = 25;

    public static int sRestDisplacementThreshold = 5;

    public float mEstimateDuration;
    public float mEstimateValue;

    public FlingEstimateUtils() {
    }

    public float getEstimatedDuration() {
        if (mStartVelocity == 0) {
            LogUtils.e(TAG, "StartVelocity shouldn't be 0");
            return 0f;
        } else if (mFriction == 0) {
            LogUtils.e(TAG, "Friction shouldn't be 0");
            return 0f;
        }

        // time = [ln(v1) - ln(v0)]/µ
        mEstimateDuration = (float) (Math.log(mVelocityThreshold / mStartVelocity) / mFriction);
        // With the speed above the threshold the log is negative; abs yields the elapsed time.
        // E.g. 2500, 25, 2.2 gives |ln(0.01)/2.2| ≈ 2.093 s.
        mEstimateDuration = Math.abs(mEstimateDuration);

        // Only the return value is in milliseconds; the cached field stays in seconds for getX.
        return mEstimateDuration * 1000; // s -> ms
    }

    public float getEstimatedValue() {
        if (mStartVelocity == 0) {
            LogUtils.e(TAG, "StartVelocity shouldn't be 0");
            return 0f;
        } else if (mFriction == 0) {
            LogUtils.e(TAG, "Friction shouldn't be 0");
            return 0f;
        }

        // If no duration has been computed yet, the cached value is 0 and this returns 0.
        mEstimateValue = getX(mEstimateDuration);

        return mEstimateValue;
    }

    public float getX(float estimatedDuration) {
        // x(t) = (v0/µ) * (1 - e^-µt)
        // µ = mFriction
        // v0 = mStartVelocity
        return mSignum * (float) ((mStartVelocity / -mFriction) * (Math.exp(-mFriction * estimatedDuration) - 1));
    }

    public void setParams(float startVelocity) {
        setParams(0f, startVelocity, sRestThresholdVelocity, mFriction);
    }

    public void setParams(float startVelocity, float friction) {
        setParams(0f, startVelocity, sRestThresholdVelocity, friction);
    }

    public void setParams(float startValue, float startVelocity, float velocityThreshold, float friction) {
        mVelocityThreshold = velocityThreshold;
        // Splitting off the sign keeps the log argument positive.
        mStartVelocity = Math.abs(startVelocity);
        mFriction = friction;
        mSignum = Math.signum(startVelocity);
        mStartValue = startValue;
    }
}
