package app.badge.model;

/**
 * @desc : 状态监听器
 */
public interface StateListener {
    // 状态改变
    void onStateChanged(boolean state);
}
