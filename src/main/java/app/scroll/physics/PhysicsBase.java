/*
 * The base class that DefaultPhysics extends, declaring setLabel and step.
 */
package app.scroll.physics;

public class PhysicsBase {

    public PhysicsBase()
    {
    }

    public void setLabel(String str)
    {
        throw null;
    }

    public void step()
    {
        throw null;
    }
}
