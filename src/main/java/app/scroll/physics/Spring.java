/*
 * Holds spring parameters in one of two forms: tension and friction (mode 0), or stiffness and
 * damping (mode 1). The constructor that runs decides the form. fromDampingStiffness starts from
 * stiffness and damping and fills in tension and friction through SplineCalc conversions, so all
 * four values are set. toString prints both pairs.
 */
package app.scroll.physics;

import app.util.math.SplineCalc;

public class Spring {
  public int mode;
  
  public double tension;
  
  public double friction;
  
  public double stiffness;
  
  public double damping;
  
  public double naturalFrequency;
  
  public static Spring DEFAULT_SPRING = new Spring(176.0D, 26.0D);
  
  public Spring(double tension, double friction) {
    this.mode = 0;
    this.tension = tension;
    this.friction = friction;
    this.mode = 0;
  }
  
  // The int argument only selects this overload; its value is not used.
  public Spring(double stiffness, double damping, int type) {
    this.mode = 0;
    this.stiffness = stiffness;
    this.damping = damping;
    // Marks the spring as built from stiffness and damping; the tension constructor leaves mode at
    // 0.
    this.mode = 1;
  }
  
  public static Spring fromDampingStiffness(double damping, double stiffness) {
    // The arguments are swapped to match the constructor's stiffness-then-damping order.
    Spring spring = new Spring(stiffness, damping, 1);
    spring.naturalFrequency = SplineCalc.computeNaturalFrequency(spring.stiffness, spring.damping);
    SplineCalc.computeDampedFrequency(spring.stiffness, spring.naturalFrequency);
    stiffness = spring.stiffness;
    stiffness = SplineCalc.stiffnessToTension(stiffness);
    // Tension is converted from the spring's stiffness; friction on the next line comes from
    // damping together with stiffness.
    spring.tension = stiffness;
    spring.friction = SplineCalc.dampingToFriction(spring.damping, spring.stiffness);
    return spring;
  }
  
  @Override
  public String toString() {
    return "tension,friction=[" + this.tension + "," + this.friction + "]stiffness,damping=[" + this.stiffness + "," + this.damping + "]";
  }
}
