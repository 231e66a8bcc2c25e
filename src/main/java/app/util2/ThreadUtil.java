/*
 * init() lazily creates process-wide threading resources: a main-thread Handler, one started
 * HandlerThread with its Handler, and a scheduled pool. postToWorker and getWorkerHandler read the
 * static fields without checks, so before init() postToWorker throws NullPointerException.
 */
package app.util2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程工具类
 * 调用{@link #init()}，初始化线程池
 * 当调用者需要一个Handler时，使用{@link #postToWorker(Runnable)}方法进行post
 * 当调用者需要多个Handler时，可使用 {@link #getWorkerHandler()}来获取Handler对象
 * 需要注意，请先执行init()方法后才可以获取下面的对象方法。
 */
public class ThreadUtil {

    /**
     * 主线程
     */
    public static android.os.Handler mainHandler;

    /**
     * 工作线程
     */
    public static HandlerThread workerThread;

    /**
     * 工作 handler
     */
    public static Handler workerHandler;

    /**
     * 工作线程池
     */
    public static ScheduledExecutorService scheduledExecutor;

    /**
     * 初始化工作线程和主线程
     * 执行到此步骤后，主线程和工作线程就可以使用了
     * <p>
     * {@link #workerHandler} :工作handler，通过{@link #getWorkerHandler()} 获取，或者通过{@link #postToWorker(Runnable)}方法将任务post至工作线程
     * {@link #scheduledExecutor}: 线程池，为16个线程的线程池
     */
    public static synchronized void init() {
        // Each resource is created only if its field is null, so repeated init() calls reuse the
        // existing resources, and synchronized stops two threads from creating duplicates.
        if (mainHandler == null) {
            mainHandler = new android.os.Handler(Looper.getMainLooper());
        }

        if (workerThread == null) {
            workerThread = new HandlerThread("Car-HeavyWorkerThread");
            // The thread must be started before getLooper(), which otherwise returns null; once
            // started, getLooper() waits until the looper exists.
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper());
        }

        if (scheduledExecutor == null) {
            // The pool has 16 core threads, and nothing in this class shuts it down.
            scheduledExecutor = Executors.newScheduledThreadPool(16);
        }
    }

    /**
     * 执行到此步骤后，r将在工作线程执行。而工作线程由HandlerThread构建初始化
     *
     * @param r 要在工作线程执行的任务
     */
    public static void postToWorker(Runnable r) {
        // Runs r later on the single worker thread, so posted tasks execute one at a time in post
        // order.
        workerHandler.post(r);
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }
}
