package app.scroll.physics;

/**
 * Adds nothing; inherits setLabel and step from PhysicsBase unchanged.
 */
public class DefaultPhysics extends PhysicsBase {
}
