/*
 * Performs the storage and upload work chosen by EventDispatcher and the report strategies, mostly
 * by submitting tasks to VCodeThreadPool. Single events go to PowerSavingJobManager, traces to
 * TraceStorageManager and data events to DataEventStore. The delay methods store an event for
 * later and the immediate methods send one now. uploadModule pushes everything stored for a module
 * from all three stores.
 */
package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.log.Logger;
import com.vivo.vcodeimpl.trace.TraceStorageManager;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;

/**
 * 上传控制类
 *
 * @see PowerSavingReporter
 */

public final class EventReporter {

    public static final String TAG = RuleUtil.genTag(EventReporter.class);

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return Holder.getInstance();
    }

    /**
     * 上传本模块数据
     */
    public void reportAll() {
        // Only the own module is handled. The flush runs on the caller's thread and does not wait
        // for the queued upload.
        String moduleId = ModuleIdManager.getSelfModuleId();
        uploadModule(moduleId);
        TraceStorageManager.getInstance().flush(moduleId);
    }

    /**
     * 上传指定的模块数据
     *
     * @param moduleId 模块id
     */
    public void uploadModule(final String moduleId) {
        // The network check runs on the caller's thread before anything is queued. When offline
        // nothing is submitted, and stored data waits for a later call.
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            LogUtil.i(TAG, "network unavailable! do not upload!");
            return;
        }
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(getTag(), "start report " + moduleId);
                // The three stores are uploaded one after another inside a single pool task, so a
                // slow store delays the ones after it.
                PowerSavingJobManager.getInstance().upload(moduleId, true);
                DataEventStore.getInstance().upload(moduleId, true);
                TraceStorageManager.getInstance().upload(moduleId, true);
            }
        });
    }

    /**
     * 立即上报单次事件
     *
     * @param event 待上报的单次事件
     */
    public void reportSingleImmediate(final SingleEvent event) {
        Logger.debug(TAG, "onSingleImmediateEvent: moduleId = " + event.getModuleId() + ", " + event.getEventId() + "------" + Thread.currentThread().getName());
        // Calls from threads whose name starts with TrackerCore are moved to the pool. Any other
        // thread, including pool threads, runs the immediate report itself.
        if (Thread.currentThread().getName().startsWith("TrackerCore")) {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    PowerSavingJobManager.getInstance().reportImmediately(event);
                }
            });
        } else {
            PowerSavingJobManager.getInstance().reportImmediately(event);
        }
    }


    /**
     * 延迟上报单次事件
     *
     * @param event 待上报的单次事件
     */
    public void delaySingleEvent(final SingleEvent event) {
        Logger.debug(TAG, "doSingleDelayEvent: moduleId = " + event.getModuleId() + "-" + event.getEventId());
        // Storing is always done on the pool, so the caller never blocks on the write.
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PowerSavingJobManager.getInstance().saveDelay(event);
            }
        });
    }

    /**
     * 延迟上报Trace事件
     *
     * @param entity 待上报Trace事件数据
     */
    public void delayTraceEvent(final TraceDbEntity entity) {
        Logger.debug(TAG, "onTraceDelayEvent eventId: " + entity.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                TraceStorageManager.getInstance().saveDelay(entity);
            }
        });
    }


    /**
     * 延迟上报File事件
     *
     * @param event 待上报File事件数据
     */
    public void delayFileEvent(final DataEvent event) {
        Logger.debug(TAG, "onFileDelayEvent: eventId = " + event.getModuleId() + "-" + event.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                DataEventStore.getInstance().save(event, false);
            }
        });
    }

    /**
     * 立即上报Trace事件
     *
     * @param entity 待上报Trace事件数据
     */
    public void reportTraceImmediate(final TraceDbEntity entity) {
        Logger.debug(TAG, "onTraceImmediateEvent eventId: " + entity.getEventId());
        // This is the opposite test to reportSingleImmediate: the report runs inline only on a
        // thread already named with the VCodeThreadPool prefix, and is queued otherwise.
        if (!Thread.currentThread().getName().startsWith("VCodeThreadPool")) {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    TraceStorageManager.getInstance().reportImmediately(entity);
                }
            });
        } else {
            TraceStorageManager.getInstance().reportImmediately(entity);
        }
    }


    /**
     * 立即上报 File事件
     *
     * @param event 待上报File事件数据
     */
    public void reportFileImmediate(final DataEvent event) {
        // Data events are always queued, whatever the calling thread.
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                DataEventStore.getInstance().reportImmediately(event);
            }
        });
    }

    /**
     * Created lazily and once, on first getInstance, through JVM class initialization.
     */
    public static class Holder {
        public static final EventReporter INSTANCE = new EventReporter();

        public static EventReporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Lets the anonymous tasks in uploadModule log under this class's tag.
     */
    public static String getTag() {
        return TAG;
    }
}
