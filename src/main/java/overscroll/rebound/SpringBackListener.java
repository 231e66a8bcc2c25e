package overscroll.rebound;

/**
 * Told by an axis whose fling has left its range, just before the bounce back starts.
 */
public interface SpringBackListener {
    void continueToSpringBack();
}
