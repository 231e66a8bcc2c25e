/*
 * Estimates how far and how long a fling travels when its speed decays exponentially, v(t) =
 * v0·e^(−friction·t), until it falls to a threshold. setup stores the unsigned speed, the
 * direction sign, the threshold and the friction. The startFling helpers call setup with
 * DEFAULT_DECELERATION as the threshold. The getters only read these fields, so setup must run
 * before them. Below speed 2000 with friction under 3.2, duration and distance use 3.2 in place of
 * friction. Otherwise the plain exponential result is adjusted: the stretch from speed 2000 down
 * to the threshold is subtracted and fixed offsets are added.
 */
package app.animation.spring;

import app.util.Logger;

public class FlingEstimator {

  private static final String TAG = "FlingEstimateUtils";

  public static int DEFAULT_DECELERATION = 25;

  public float finalVelocity;

  public float startVelocity = Float.MIN_VALUE;

  public float flingDistance;

  public float threshold = Float.MIN_VALUE;

  public float sign;

  public float friction = 2.2f;

  public FlingEstimator() {
  }

  public final float getInflectionOffset() {
    return sign * 557.0f;
  }

  public final float getLogCoefficient() {
    return 1.157f ;
  }

  public final float getPhysicalCoefficient() {
    return 3.2f;
  }

  public final float getSplineDuration() {
    // Seconds for speed 2000 to decay to the threshold; with threshold 25 and friction 2.2 this is
    // |ln(0.0125)|/2.2 ≈ 1.99.
    return Math.abs((float) (Math.log(this.threshold / 2000.0d) / this.friction));
  }

  /**
   * Signed distance covered while decaying from speed 2000 over getSplineDuration,
   * (2000/friction)·(1 − e^(−friction·t)).
   */
  public final float getSplinePosition() {
    return sign * (float) (
        2000.0d / -this.friction * (Math.exp(-this.friction * getSplineDuration()) -
            1.0d));
  }

  public void setup(float start, float velocity, float threshold, float friction) {
    this.threshold = threshold;
    // The speed is kept unsigned and the direction is kept in sign, so ln(threshold/startVelocity)
    // gets a positive argument and results are signed afterwards.
    this.startVelocity = Math.abs(velocity);
    this.friction = friction;
    this.sign = Math.signum(velocity);
  }

  public void startFling(final float velocity) {
    setup(0, velocity, DEFAULT_DECELERATION, this.friction);
  }

  public void startFlingWithFriction(final float velocity, final float friction) {
    setup(0, velocity, DEFAULT_DECELERATION, friction);
  }


  public float getDistanceAtTime(float time) {
    return sign * (float) (startVelocity / -friction * (Math.exp(-friction * time) - 1.0d));
  }

  /**
   * @param time: milliseconds
   */
  public float getDistanceAtTimeWithFriction(float time, float friction) {
    return sign * (float) (startVelocity / -friction * (Math.exp(-friction * time) - 1.0d));
  }

  public float getFlingDistance() {
    if (startVelocity == 0) {
      Logger.logError(TAG, "StartVelocity shouldn't be 0");
      return 0;
    }
    if (friction == 0) {
      Logger.logError(TAG, "Friction shouldn't be 0");
      return 0;
    }
    float coefficient = this.getPhysicalCoefficient();
    if (!(startVelocity < 2000 && coefficient > friction)) {
      //Original Fling
      flingDistance = getDistanceAtTime(getFlingDuration());
      flingDistance = flingDistance - getSplinePosition() + getInflectionOffset();
    } else {
      //FlingWithFriction
      flingDistance = getDistanceAtTimeWithFriction(getFlingDuration(), coefficient);
    }
    return flingDistance;
  }

  /**
   * @return milliseconds
   */
  public float getFlingDuration() {
    if (startVelocity == 0) {
      Logger.logError(TAG, "StartVelocity shouldn't be 0");
      return 0;
    }
    if (friction == 0) {
      Logger.logError(TAG, "Friction shouldn't be 0");
      return 0;
    }
    // Solves threshold = v0·e^(−friction·t) for t; with speed 3000, threshold 25 and friction 2.2,
    // |ln(25/3000)|/2.2 ≈ 2.18 s, returned as about 2176 ms.
    finalVelocity = (float) (Math.log(threshold / startVelocity) /
        friction);
    finalVelocity = Math.abs(finalVelocity);
    return finalVelocity * 1000;
  }

  /**
   * @return milliseconds
   */
  public float getDuration() {
    if (startVelocity == 0) {
      Logger.logError(TAG, "StartVelocity shouldn't be 0");
      return 0;
    }
    if (friction == 0) {
      Logger.logError(TAG, "Friction shouldn't be 0");
      return 0;
    }
    float coefficient = this.getPhysicalCoefficient();
    if (!(startVelocity < 2000 && coefficient > friction)) {
      //Original Fling
      finalVelocity = (float) (Math.log(threshold / startVelocity) /
          friction);
      // For the same speed 3000 case, 2.176 − 1.992 + 1.157 ≈ 1.34 s, so about 1341 ms.
      finalVelocity = Math.abs(finalVelocity) - getSplineDuration() + getLogCoefficient();
    } else {
      //FlingWithFriction
      finalVelocity = (float) (Math.log(threshold / startVelocity) /
          coefficient);
      finalVelocity = Math.abs(finalVelocity);
    }
    return finalVelocity * 1000;
  }

}
