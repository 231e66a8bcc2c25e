/*
 * Delivers an integer result to one shared ResultCallback on the Android main thread, whichever
 * thread calls notifyListener. A single process-wide instance, created through the holder class,
 * owns a Handler bound to the main Looper.
 */
package rtc.report;

import android.os.Handler;
import android.os.Looper;

import rtc.callback.ResultCallback;

/**
 * 主线程事件分发器
 * 用于将回调事件切换到主线程执行
 * 使用Handler机制确保回调在主线程中执行
 */
public class MainThreadDispatcher {

    // 单例持有者
    public static class SingletonHolder {
        public static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();

        public static MainThreadDispatcher getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例实例
     * @return MainThreadDispatcher实例
     */
    public static MainThreadDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    // 结果回调监听器
    public ResultCallback listener;

    // 主线程Handler，用于在主线程中执行回调
    public Handler mainHandler;

    /**
     * 构造函数，初始化主线程Handler
     */
    public MainThreadDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 通知监听器执行结果回调
     * 将回调执行切换到主线程进行
     * @param result 执行结果代码
     */
    public void notifyListener(int result) {
        // The listener is read inside run(), not when the task is posted, so the listener set at
        // the moment the main thread runs the task receives the result; if none is set, the result
        // is dropped.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 在主线程中执行回调
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
