package lib.motion.spring.animation;

/**
 * Runs the last stretch of a snap: moves the list by the given distance, starting with the given
 * velocity.
 */
public interface SnapCallback {
    void start(int distance, int velocity);

    void startWithSpring(int distance, int velocity, double tension, double friction);
}
