package app.scroll.physics;

/**
 * Adds only an empty cancel; inherits setLabel and step from PhysicsBase unchanged.
 */
public class DefaultPhysics extends PhysicsBase {
    public void cancel() {
    }
}
