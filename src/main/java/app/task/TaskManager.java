/*
 * Owns one ObjectPool per task kind, seventeen in all, and hands out pooled tasks already tied to
 * this manager. Each pool's factory builds its task with that same pool, so a task's release
 * returns it to the pool it came from. Because of that, acquire on a pool only yields its own
 * kind, which the casts in the obtain methods depend on. The obtain methods set manager and a few
 * kind-specific fields, leaving chain and runner to the caller through setChain and setRunner;
 * obtainDBInitTask also binds the chain and context. setPoolSize and releaseAll make one call on
 * every pool.
 */
package app.task;

import app.upload.core.ChainContext;
import app.db.EventBatch;
import app.db.EventRecord;
import app.event.AnalyticsEvent;
import app.config2.ObjectPool;
import java.util.List;

public final class TaskManager {
    /**
     * Every pool is built with the same (1, 3) pair plus a tag and a factory. Input and output
     * here are both List<AnalyticsEvent>, so Task.isValidParam tests the input only against List.
     */
    public final ObjectPool<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>> checkForbidPool = new ObjectPool<>(1, 3, "CheckForbidTask", new ObjectPool.Factory<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>>() {
        @Override
        public Task<List<AnalyticsEvent>, List<AnalyticsEvent>> create() {
            return new ForbidTask(TaskManager.this.checkForbidPool);
        }
    });
    /**
     * Object as the input type resolves to Object.class in Task.getTypeArgument, so when type
     * checking is on any non-null input passes for this kind.
     */
    public final ObjectPool<Task<Object, Object>> dbInitPool = new ObjectPool<>(1, 3, "DBInitTask", new ObjectPool.Factory<Task<Object, Object>>() {
        @Override
        public Task<Object, Object> create() {
            return new DbInitTask(TaskManager.this.dbInitPool);
        }
    });
    /**
     * The Integer input is a plain class, so the parameter check resolves to Object as well, and
     * any non-null value is accepted.
     */
    public final ObjectPool<Task<Integer, List<AnalyticsEvent>>> delayEventPopPool = new ObjectPool<>(1, 3, "DelayEventPopTask", new ObjectPool.Factory<Task<Integer, List<AnalyticsEvent>>>() {
        @Override
        public Task<Integer, List<AnalyticsEvent>> create() {
            return new DelayPopTask(TaskManager.this.delayEventPopPool);
        }
    });
    /**
     * Tasks of this kind are obtained with a key string through obtainDelayUploadTask.
     */
    public final ObjectPool<Task<EventRecord, EventRecord>> delayUploadPool = new ObjectPool<>(1, 3, "DelayUploadTask", new ObjectPool.Factory<Task<EventRecord, EventRecord>>() {
        @Override
        public Task<EventRecord, EventRecord> create() {
            return new DelayUploadTask(TaskManager.this.delayUploadPool);
        }
    });
    public final ObjectPool<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>> eventInitPool = new ObjectPool<>(1, 3, "EventInitTask", new ObjectPool.Factory<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>>() {
        @Override
        public Task<List<AnalyticsEvent>, List<AnalyticsEvent>> create() {
            return new EventInitTask(TaskManager.this.eventInitPool);
        }
    });
    /**
     * The Object output means whatever this task returns reaches the next task unconverted, where
     * that task's own isValidParam decides whether it runs.
     */
    public final ObjectPool<Task<List<AnalyticsEvent>, Object>> filterPool = new ObjectPool<>(1, 3, "FilterTask", new ObjectPool.Factory<Task<List<AnalyticsEvent>, Object>>() {
        @Override
        public Task<List<AnalyticsEvent>, Object> create() {
            return new FilterTask(TaskManager.this.filterPool);
        }
    });
    public final ObjectPool<Task<String, List<AnalyticsEvent>>> immEventPopPool = new ObjectPool<>(1, 3, "ImmEventPopTask", new ObjectPool.Factory<Task<String, List<AnalyticsEvent>>>() {
        @Override
        public Task<String, List<AnalyticsEvent>> create() {
            return new ImmediatePopTask(TaskManager.this.immEventPopPool);
        }
    });
    /**
     * Turns a list of events into one EventBatch; the same batch type flows through the retry,
     * upload and result-handling pools below.
     */
    public final ObjectPool<Task<List<AnalyticsEvent>, EventBatch>> immMergePool = new ObjectPool<>(1, 3, "ImmMergeTask", new ObjectPool.Factory<Task<List<AnalyticsEvent>, EventBatch>>() {
        @Override
        public Task<List<AnalyticsEvent>, EventBatch> create() {
            return new ImmMergeTask(TaskManager.this.immMergePool);
        }
    });
    public final ObjectPool<Task<String, EventBatch>> immRetryPool = new ObjectPool<>(1, 3, "ImmRetryTask", new ObjectPool.Factory<Task<String, EventBatch>>() {
        @Override
        public Task<String, EventBatch> create() {
            return new ImmRetryTask(TaskManager.this.immRetryPool);
        }
    });
    public final ObjectPool<Task<EventBatch, EventBatch>> immRetryUploadPool = new ObjectPool<>(1, 3, "ImmRetryUploadTask", new ObjectPool.Factory<Task<EventBatch, EventBatch>>() {
        @Override
        public Task<EventBatch, EventBatch> create() {
            return new ImmRetryUploadTask(TaskManager.this.immRetryUploadPool);
        }
    });
    public final ObjectPool<Task<EventBatch, EventBatch>> immUploadCleanupPool = new ObjectPool<>(1, 3, "ImmRetryResultHandleTask", new ObjectPool.Factory<Task<EventBatch, EventBatch>>() {
        @Override
        public Task<EventBatch, EventBatch> create() {
            return new ImmRetryResultHandleTask(TaskManager.this.immUploadCleanupPool);
        }
    });
    /**
     * Takes an EventBatch back to a list of events, the reverse of the merge pool's types.
     */
    public final ObjectPool<Task<EventBatch, List<AnalyticsEvent>>> immResultHandlePool = new ObjectPool<>(1, 3, "ImmResultHandleTask", new ObjectPool.Factory<Task<EventBatch, List<AnalyticsEvent>>>() {
        @Override
        public Task<EventBatch, List<AnalyticsEvent>> create() {
            return new ImmResultHandleTask(TaskManager.this.immResultHandlePool);
        }
    });
    public final ObjectPool<Task<EventBatch, EventBatch>> immUploadPool = new ObjectPool<>(1, 3, "ImmUploadTask", new ObjectPool.Factory<Task<EventBatch, EventBatch>>() {
        @Override
        public Task<EventBatch, EventBatch> create() {
            return new ImmUploadTask(TaskManager.this.immUploadPool);
        }
    });
    public final ObjectPool<Task<String, List<AnalyticsEvent>>> popAllCachePool = new ObjectPool<>(1, 3, "PopAllCacheTask", new ObjectPool.Factory<Task<String, List<AnalyticsEvent>>>() {
        @Override
        public Task<String, List<AnalyticsEvent>> create() {
            return new PopAllTask(TaskManager.this.popAllCachePool);
        }
    });
    /**
     * Tasks of this kind get their key through obtainQueryTask, and the Integer input resolves to
     * Object in the type check.
     */
    public final ObjectPool<Task<Integer, EventRecord>> queryPool = new ObjectPool<>(1, 3, "QueryTask", new ObjectPool.Factory<Task<Integer, EventRecord>>() {
        @Override
        public Task<Integer, EventRecord> create() {
            return new QueryTask(TaskManager.this.queryPool);
        }
    });
    public final ObjectPool<Task<List<AnalyticsEvent>, Integer>> storagePool = new ObjectPool<>(1, 3, "StorageTask", new ObjectPool.Factory<Task<List<AnalyticsEvent>, Integer>>() {
        @Override
        public Task<List<AnalyticsEvent>, Integer> create() {
            return new StorageTask(TaskManager.this.storagePool);
        }
    });
    public final ObjectPool<Task<EventRecord, Object>> updateStoragePool = new ObjectPool<>(1, 3, "UpdateStorageTask", new ObjectPool.Factory<Task<EventRecord, Object>>() {
        @Override
        public Task<EventRecord, Object> create() {
            return new UpdateStorageTask(TaskManager.this.updateStoragePool);
        }
    });

    /**
     * Forwards the same value to onTrimMemory on every pool, seventeen calls. A pool added to the
     * fields must be added here and in releaseAll as well, or neither method reaches it.
     */
    public void setPoolSize(int i2) {
        this.checkForbidPool.onTrimMemory(i2);
        this.dbInitPool.onTrimMemory(i2);
        this.delayEventPopPool.onTrimMemory(i2);
        this.delayUploadPool.onTrimMemory(i2);
        this.eventInitPool.onTrimMemory(i2);
        this.filterPool.onTrimMemory(i2);
        this.immEventPopPool.onTrimMemory(i2);
        this.immMergePool.onTrimMemory(i2);
        this.immResultHandlePool.onTrimMemory(i2);
        this.immUploadPool.onTrimMemory(i2);
        this.popAllCachePool.onTrimMemory(i2);
        this.queryPool.onTrimMemory(i2);
        this.storagePool.onTrimMemory(i2);
        this.updateStoragePool.onTrimMemory(i2);
        this.immRetryPool.onTrimMemory(i2);
        this.immRetryUploadPool.onTrimMemory(i2);
        this.immUploadCleanupPool.onTrimMemory(i2);
    }

    /**
     * The cast holds because this pool's factory only builds ForbidTask. The caller still has to
     * call setChain and setRunner before the task can run or receive a result.
     */
    public ForbidTask obtainCheckForbidTask() {
        ForbidTask forbidTask = (ForbidTask) this.checkForbidPool.acquire();
        forbidTask.manager = this;
        return forbidTask;
    }

    public DelayPopTask obtainDelayEventPopTask() {
        DelayPopTask delayPopTask = (DelayPopTask) this.delayEventPopPool.acquire();
        delayPopTask.manager = this;
        return delayPopTask;
    }

    public EventInitTask obtainEventInitTask() {
        EventInitTask eventInitTask = (EventInitTask) this.eventInitPool.acquire();
        eventInitTask.manager = this;
        return eventInitTask;
    }

    public FilterTask obtainFilterTask() {
        FilterTask filterTask = (FilterTask) this.filterPool.acquire();
        filterTask.manager = this;
        return filterTask;
    }

    /**
     * Like the other plain obtain methods, only manager is set; chain, context and runner stay
     * null until the caller sets them.
     */
    public ImmMergeTask obtainImmMergeTask() {
        ImmMergeTask immMergeTask = (ImmMergeTask) this.immMergePool.acquire();
        immMergeTask.manager = this;
        return immMergeTask;
    }

    public ImmRetryTask obtainImmRetryTask() {
        ImmRetryTask immRetryTask = (ImmRetryTask) this.immRetryPool.acquire();
        immRetryTask.manager = this;
        return immRetryTask;
    }

    public ImmRetryUploadTask obtainImmRetryUploadTask() {
        ImmRetryUploadTask immRetryUploadTask = (ImmRetryUploadTask) this.immRetryUploadPool.acquire();
        immRetryUploadTask.manager = this;
        return immRetryUploadTask;
    }

    public ImmRetryResultHandleTask obtainImmUploadCleanupTask() {
        ImmRetryResultHandleTask immRetryResultHandleTask = (ImmRetryResultHandleTask) this.immUploadCleanupPool.acquire();
        immRetryResultHandleTask.manager = this;
        return immRetryResultHandleTask;
    }

    public ImmResultHandleTask obtainImmResultHandleTask() {
        ImmResultHandleTask immResultHandleTask = (ImmResultHandleTask) this.immResultHandlePool.acquire();
        immResultHandleTask.manager = this;
        return immResultHandleTask;
    }

    public ImmUploadTask obtainImmUploadTask() {
        ImmUploadTask immUploadTask = (ImmUploadTask) this.immUploadPool.acquire();
        immUploadTask.manager = this;
        return immUploadTask;
    }

    /**
     * The flag is written on every acquire, so a reused task never keeps the previous caller's
     * allowPopAll value.
     */
    public PopAllTask obtainPopAllCacheTask(boolean z) {
        PopAllTask popAllTask = (PopAllTask) this.popAllCachePool.acquire();
        popAllTask.manager = this;
        popAllTask.allowPopAll = z;
        return popAllTask;
    }

    /**
     * limitReportEnabled is likewise overwritten on each acquire rather than left from an earlier
     * use.
     */
    public StorageTask obtainStorageTask(boolean z) {
        StorageTask storageTask = (StorageTask) this.storagePool.acquire();
        storageTask.manager = this;
        storageTask.limitReportEnabled = z;
        return storageTask;
    }

    /**
     * The key goes into Task's shared key field, which Task.reset sets back to null.
     */
    public QueryTask obtainQueryTask(String str) {
        QueryTask queryTask = (QueryTask) this.queryPool.acquire();
        queryTask.manager = this;
        queryTask.key = str;
        return queryTask;
    }

    public UpdateStorageTask obtainUpdateStorageTask(String str) {
        UpdateStorageTask updateStorageTask = (UpdateStorageTask) this.updateStoragePool.acquire();
        updateStorageTask.manager = this;
        updateStorageTask.key = str;
        return updateStorageTask;
    }

    /**
     * Calls clear on all seventeen pools, in the same order as setPoolSize; tasks already handed
     * out and not yet released are not reached by this method.
     */
    public void releaseAll() {
        this.checkForbidPool.clear();
        this.dbInitPool.clear();
        this.delayEventPopPool.clear();
        this.delayUploadPool.clear();
        this.eventInitPool.clear();
        this.filterPool.clear();
        this.immEventPopPool.clear();
        this.immMergePool.clear();
        this.immResultHandlePool.clear();
        this.immUploadPool.clear();
        this.popAllCachePool.clear();
        this.queryPool.clear();
        this.storagePool.clear();
        this.updateStoragePool.clear();
        this.immRetryPool.clear();
        this.immRetryUploadPool.clear();
        this.immUploadCleanupPool.clear();
    }

    /**
     * setChain runs first, and the explicit context and appId then overwrite what it took from the
     * chain, so the passed chainContext wins even if chain.getContext differs. A null chain throws
     * inside setChain, and a null chainContext throws at getPolicy.
     */
    public DbInitTask obtainDBInitTask(ChainContext chainContext, Chain chain, String str) {
        DbInitTask dbInitTask = (DbInitTask) this.dbInitPool.acquire();
        dbInitTask.setChain(chain);
        dbInitTask.manager = this;
        dbInitTask.context = chainContext;
        dbInitTask.key = str;
        dbInitTask.appId = chainContext.getPolicy().getAppId();
        return dbInitTask;
    }

    public DelayUploadTask obtainDelayUploadTask(String str) {
        DelayUploadTask delayUploadTask = (DelayUploadTask) this.delayUploadPool.acquire();
        delayUploadTask.manager = this;
        delayUploadTask.key = str;
        return delayUploadTask;
    }

    /**
     * The boolean is stored in popped on every acquire, so a reused ImmediatePopTask never carries
     * the previous value.
     */
    public ImmediatePopTask obtainImmEventPopTask(boolean z) {
        ImmediatePopTask immediatePopTask = (ImmediatePopTask) this.immEventPopPool.acquire();
        immediatePopTask.manager = this;
        immediatePopTask.popped = z;
        return immediatePopTask;
    }
}
