/*
 * Runs one pooled step of a task chain: a subclass supplies process, and run checks the input,
 * times and logs the call, returns the task to its pool and passes the result along the next link.
 * The following task runs on the same thread when it shares this task's runner, otherwise through
 * its own runner via deliverResult. The last task in the chain recycles the Chain. deliverResult
 * needs a runner set through setRunner, and setChain fills the shared config, context, cache and
 * dispatcher fields. reset clears the per-use fields, while name, pool and timer survive it.
 */
package app.task;

import app.http.RequestConfig;
import c.e.a.h.n.warning.ParamCacheFactory;
import app.upload.core.ChainContext;
import app.util.executor.TaskRunner;
import app.log.Logger;
import app.config2.ObjectPool;
import app.handler.TaskTimer;
import app.transmit.TransmitDispatcher;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Task<T, R> extends ObjectPool.Poolable<Task<T, R>> implements Runnable {
    /**
     * The pool this instance came from; run releases the task here, and a preceding task's cancel
     * releases it here too.
     */
    public final ObjectPool<Task<T, R>> pool;

    public T params;

    public TaskRunner runner;

    public final TaskTimer timer;

    /**
     * Link to the following task; volatile so a link written by setNext or cleared by cancel on
     * one thread is seen by run on another.
     */
    public volatile Task next;

    public String key;

    public String appId;

    public ParamCacheFactory.ParamSink paramCache;

    public String name;
    public RequestConfig config;
    public TransmitDispatcher dispatcher;
    public ChainContext context;
    public TaskManager manager;
    public Chain chain;

    public Task(ObjectPool<Task<T, R>> objectPool, String str) {
        this.pool = objectPool;
        this.name = str;
        this.timer = new TaskTimer();
    }

    public void onFinished(boolean z) {
    }

    /**
     * Queues the task on its runner instead of running it here, so it throws NullPointerException
     * if setRunner was never called.
     */
    public void deliverResult(T t) {
        this.params = t;
        this.runner.execute(this);
    }

    public void cancel() {
        // As in run, a null context is logged with eventType -1.
        String format = Logger.verbose ? String.format("task: %s, appId: %s, eventType: %s", this.name, this.appId, Integer.valueOf(this.context != null ? this.context.getEventType() : -1)) : "";
        if (Logger.verbose) {
            log("interrupt()", format, false);
        }
        // Return every following task of the chain to its pool.
        Task<T, R> task = this.next;
        while (task != null) {
            // Read the link before release, which may reset the task and null its next.
            Task task2 = task.next;
            task.pool.release(task);
            task = task2;
        }
        this.next = null;
    }

    public abstract R process(T t);

    @Override
    public void run() {
        String format = Logger.verbose ? String.format("task: %s, appId: %s, eventType: %s", this.name, this.appId, Integer.valueOf(this.context != null ? this.context.getEventType() : -1)) : "";
        // A missing input stops the task without releasing it or touching the next link; only
        // verbose mode logs it.
        if (this.params == null) {
            if (Logger.verbose) {
                log("illegal state: null params!!!", format, true);
                return;
            }
            return;
        }
        if (!isValidParam(this.params)) {
            if (Logger.verbose) {
                log("illegal state, params type: " + this.params.getClass().getName() + ",require type: " + getParamType().getName(), format, true);
                return;
            }
            return;
        }
        // Timing starts here, so the elapsed time covers the appId lookup and process.
        this.timer.beginNamed(this.name);
        // appId is refreshed from the context on each run, and is empty when there is no context.
        this.appId = this.context != null ? this.context.getPolicy().getAppId() : "";
        R process = process(this.params);
        long elapsed = this.timer.end();
        if (Logger.verbose) {
            log("useTime: " + elapsed + " ms", format, false);
        }
        // Fields are cleared on release, so keep what is still needed.
        Task task = this.next;
        TaskRunner taskRunner = this.runner;
        Chain chain = this.chain;
        this.pool.release(this);
        if (task != null) {
            // Run the next task inline when it shares this runner, otherwise hand it over.
            if (task.runner == taskRunner) {
                task.params = process;
                task.run();
            } else {
                task.deliverResult(process);
            }
            return;
        }
        // Only the final task, whose next is null, recycles the chain.
        if (chain != null) {
            chain.recycle();
        }
        if (Logger.verbose) {
            log("complete", format, false);
        }
    }

    public final Class getParamType() {
        return getTypeArgument(0);
    }

    /**
     * With type checking off every input passes; with it on, the test uses the raw class from
     * getParamType, so a List<AnalyticsEvent> input is only checked for being a List.
     */
    public final boolean isValidParam(T t) {
        if (!Logger.isTypeCheckEnabled()) {
            return true;
        }
        return getParamType().isInstance(t);
    }

    public Task setChain(Chain chain) {
        this.chain = chain;
        this.config = chain.getConfig();
        this.context = chain.getContext();
        this.paramCache = chain.getDataSource();
        this.dispatcher = chain.getEventBus();
        // Unlike run, a missing context gives appId the text "null" here.
        this.appId = this.context != null ? this.context.getPolicy().getAppId() : "null";
        return this;
    }

    public Task setRunner(TaskRunner taskRunner) {
        this.runner = taskRunner;
        return this;
    }

    public void setNext(Task task) {
        this.next = task;
    }

    @Override
    public void reset() {
        this.chain = null;
        this.manager = null;
        this.timer.reset();
        this.next = null;
        this.runner = null;
        this.params = null;
        this.config = null;
        this.context = null;
        this.paramCache = null;
        this.key = null;
        this.dispatcher = null;
        this.appId = null;
    }

    public final void log(String str, String str2, boolean isError) {
        String message = str + ", " + str2;
        if (isError) {
            Logger.error("Task", message);
        } else {
            Logger.info("Task", message);
        }
    }

    // Raw class of the superclass's type argument at the given index, or Object when it can't be resolved.
    public final Class getTypeArgument(int i) {
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            // Index 0 is T and index 1 is R as declared by the direct subclass; a parameterized
            // argument such as List<AnalyticsEvent> resolves to List.class, while a plain class
            // argument such as EventRecord falls through to Object.
            Type type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[i];
            if (type instanceof ParameterizedType) {
                Type rawType = ((ParameterizedType) type).getRawType();
                if (rawType instanceof Class) {
                    return (Class) rawType;
                }
            }
        }
        return Object.class;
    }
}
