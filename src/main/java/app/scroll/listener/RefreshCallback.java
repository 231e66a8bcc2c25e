/*
 * A callback with no arguments, whose single method performs a refresh.
 */
package app.scroll.listener;

public interface RefreshCallback {
    public void onRefresh();
}
