package app.monitor.callback;

/**
 * 各类监听回调的基类。
 * 各类继承自此接口
 */
public interface MonitorCallback {
}
