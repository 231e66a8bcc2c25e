/*
 * A callback with no arguments and no result, run on finish.
 */
package app.scroll.listener;

public interface FinishCallback {
    public void onFinish();
}
