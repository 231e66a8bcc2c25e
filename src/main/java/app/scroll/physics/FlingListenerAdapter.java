/*
 * Gives empty onStart, onEnd and onPause, so concrete subclasses must still implement onResume and
 * can override only the hooks they need.
 */
package app.scroll.physics;

public abstract class FlingListenerAdapter implements PhysicsListener {
    @Override
    public void onStart(final SpringSolver solver) {}

    @Override
    public void onEnd(final SpringSolver solver) {}

    @Override
    public void onPause(final SpringSolver solver) {}
}
