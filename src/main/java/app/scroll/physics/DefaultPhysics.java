package app.scroll.physics;

/**
 * Adds nothing; inherits setLabel and step from PhysicsBase unchanged.
 */
public class DefaultPhysics extends PhysicsBase {
    /** Nothing runs on this class, so there is nothing to cancel. */
    public void cancel() {
    }
}
