/*
 * A listener with no arguments, whose single method handles a refresh.
 */
package app.scroll.listener;

public interface PullRefreshListener {
    void onRefresh();
}
