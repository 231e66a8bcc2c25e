/*
 * Chain keeps a singly linked list of Task objects together with the per-run state they read:
 * request config, chain context, parameter sink and dispatcher. A Chain comes from POOL through
 * obtain(), which fills those four references, and addTask/insertTask then append tasks, giving
 * each one its runner and a back-reference to this chain. setPayload supplies the input, and
 * start() hands it to the head task exactly once. recycle() returns the instance to the pool, and
 * reset() nulls every reference and clears started.
 */
package app.task;

import app.config2.ObjectPool;
import app.http.RequestConfig;
import app.log.Logger;
import c.e.a.h.n.warning.ParamCacheFactory;
import app.transmit.TransmitDispatcher;
import app.upload.core.ChainContext;
import app.util.executor.TaskRunner;

public final class Chain extends ObjectPool.Poolable<Chain> {
    /**
     * Shared by every Chain; the factory builds empty instances that obtain() fills before use.
     */
    public static final ObjectPool<Chain> POOL = new ObjectPool<>(1, 3, "Chain",
            new ObjectPool.Factory<Chain>() {
                @Override
                public Chain create() {
                    return new Chain();
                }
            });
    // head
    public Task head;
    /**
     * Last appended task, so insertTask can link a new task without walking the list from head.
     */
    public Task tail;
    /**
     * Set by start(); a second start() on the same chain logs and returns instead of delivering
     * the payload again.
     */
    public boolean started;
    public RequestConfig config;
    public ChainContext context;
    public String appId;
    /**
     * Value that start() delivers to the head task; start() refuses to run while this is null.
     */
    public Object payload;
    public ParamCacheFactory.ParamSink dataSource;
    public TransmitDispatcher eventBus;

    public Chain() {
    }

    public static Chain obtain(RequestConfig cfg, ChainContext ctx,
                               ParamCacheFactory.ParamSink dataSource, TransmitDispatcher eventBus) {
        // An acquired chain may be a reused one, so appId, payload and the task list start from
        // whatever reset() left, which is null.
        Chain chain = POOL.acquire();
        chain.config = cfg;
        chain.context = ctx;
        chain.eventBus = eventBus;
        chain.dataSource = dataSource;
        return chain;
    }

    public static void clearPool() {
        POOL.clear();
    }

    public static void setPoolSize(int max) {
        POOL.onTrimMemory(max);
    }

    @Override
    public void reset() {
        head = null;
        tail = null;
        payload = null;
        appId = null;
        started = false;

        config = null;
        context = null;
        dataSource = null;
        eventBus = null;
    }

    public void recycle() {
        POOL.release(this);
    }

    public ChainContext getContext() {
        return context;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public Chain addTask(Task task, TaskRunner scheduler) {
        insertTask(task, scheduler, false);
        return this;
    }

    /**
     * Tasks are always appended at the tail; onCompleted is forwarded to the task's onFinished,
     * and addTask passes false.
     */
    public Chain insertTask(Task task, TaskRunner scheduler, boolean onCompleted) {
        task.setRunner(scheduler);
        task.setChain(this);
        task.onFinished(onCompleted);

        // A null head means the list is empty, so the task becomes both head and tail; otherwise
        // it is linked after the current tail.
        if (head == null) {
            head = task;
        } else {
            tail.setNext(task);
        }
        tail = task;

        return this;
    }

    public ParamCacheFactory.ParamSink getDataSource() {
        return dataSource;
    }

    public TransmitDispatcher getEventBus() {
        return eventBus;
    }

    public void start() {
        if (started) {
            if (Logger.debugEnabled) {
                logMessage("already start", false);
            }
            return;
        }

        // A chain with no tasks or no payload cannot start, and started stays false so it can be
        // retried after setup.
        if (head == null || payload == null) {
            //启动失败
            if (Logger.debugEnabled) {
                logMessage("start failed, illegal state!!! ", true);
            }
            return;
        }

        if (Logger.debugEnabled) {
            logMessage("start", false);
        }

        // started is set before delivery, so any start() call made while the head task runs is
        // ignored.
        setStarted(true);
        head.deliverResult(payload);
    }

    public Chain setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Chain setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Reads context.getPolicy() and context.getEventType(), so it needs the context set by
     * obtain(); on a reset chain it would dereference null.
     */
    public final void logMessage(String action, boolean error) {
        StringBuilder sb = new StringBuilder();
        sb.append(action).append(",").append("Chain: ").append(appId)
                .append(",AppId: ").append(context.getPolicy().getAppId())
                .append(",EventType: ").append(context.getEventType());

        if (error) {
            Logger.warn("Chain", sb.toString());
        } else {
            Logger.info("Chain", sb.toString());
        }
    }


}
