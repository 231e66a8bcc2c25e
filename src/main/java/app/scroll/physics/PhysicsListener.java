/*
 * Lifecycle hooks for start, end, pause and resume, each receiving the SpringSolver involved.
 */
package app.scroll.physics;

public interface PhysicsListener {
  void onStart(SpringSolver solver);
  
  void onEnd(SpringSolver solver);
  
  void onPause(SpringSolver solver);
  
  void onResume(SpringSolver solver);
}
