/*
 * A callback with no arguments and no result, run on stop.
 */
package app.scroll.listener;

public interface StopCallback {
    public void onStop();
}
