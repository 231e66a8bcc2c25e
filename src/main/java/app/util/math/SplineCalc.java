package app.util.math;

/**
 * Spring conversions for a unit mass: tension is the spring constant, friction the damping
 * coefficient, so friction = 2 * dampingRatio * sqrt(tension).
 */
public final class SplineCalc {
    private SplineCalc() {
    }

    public static double stiffnessToTension(double stiffness) {
        return stiffness;
    }

    public static double dampingToFriction(double dampingRatio, double stiffness) {
        return 2.0 * dampingRatio * Math.sqrt(stiffness);
    }

    /** Undamped angular frequency in rad/s; the damping ratio does not change it. */
    public static double computeNaturalFrequency(double stiffness, double dampingRatio) {
        return Math.sqrt(stiffness);
    }

    /** Angular frequency of the damped oscillation, 0 at or past critical damping. */
    public static double computeDampedFrequency(double dampingRatio, double naturalFrequency) {
        return naturalFrequency * Math.sqrt(Math.max(0.0, 1.0 - dampingRatio * dampingRatio));
    }

    public static boolean checkStiffness(double stiffness) {
        return stiffness > 0;
    }
}
