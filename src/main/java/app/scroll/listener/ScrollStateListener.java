/*
 * Receives the scroll offset with drag, fling and overscroll flags, plus start and end events for
 * drags and flings.
 */
package app.scroll.listener;

public interface ScrollStateListener {
    void onScrollChanged(int offset, boolean dragging, boolean flinging, boolean overScrolled);

    void onDragStart();

    void onDragEnd();

    void onFlingStart();

    void onFlingEnd();
}
