/*
 * Buffers single and trace events in memory and writes them to storage in batches, either once a
 * list reaches batchSize or after flushIntervalSeconds pass with no new event. addSingle and
 * addTrace count quality statistics, strip the operation_type parameter, build a database entity
 * and append it to a shared static list under that list's lock. A full list calls flushBatch at
 * once; otherwise a delayed FlushRunnable is posted on a private HandlerThread, replacing any
 * earlier one. flushBatch takes a snapshot of the pending list on a VCodeThreadPool worker and
 * hands it to PowerSavingJobManager or TraceStorageManager.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.desen.DesenManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.trace.TraceStorageManager;
import com.vivo.vcodeimpl.upload.PowerSavingDbManager;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;
import com.vivo.vcodeimpl.util.ListUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventBatcher {
    public static final String TAG = RuleUtil.genTag(EventBatcher.class);
    /**
     * Static pending queues shared by every caller; each is guarded by synchronizing on the list
     * itself, and is only cleared inside that lock when a flush takes its snapshot.
     */
    public static final List<SingleDbEntity> pendingSingleEvents = new ArrayList<>();
    public static final List<TraceDbEntity> pendingTraceEvents = new ArrayList<>();
    public static int batchSize = 100; // 批处理大小
    public static int flushIntervalSeconds = 60; // 刷新间隔（秒）
    /**
     * Thread and handler that run the delayed flush; both are replaced by restartHandlerThread
     * when the thread is found dead.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    public static EventBatcher getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final EventBatcher instance = new EventBatcher();

        public static EventBatcher getInstance() {
            return instance;
        }
    }

    /**
     * Takes the interval first and the size second, and writes the static fields, so the new
     * values apply to every later add and schedule.
     */
    public void setBatchConfig(int flushIntervalSeconds, int batchSize) {
        EventBatcher.batchSize = batchSize;
        EventBatcher.flushIntervalSeconds = flushIntervalSeconds;
    }

    /**
     * Runs once, through InstanceHolder, so a single "OperationManager" thread is started for the
     * process.
     */
    private EventBatcher() {
        handlerThread = new HandlerThread("OperationManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    // 1 flushes single events only, 2 trace events only, anything else both
    private void flushBatch(final int eventType) {
        // The flush runs on a pool worker, so this method returns right away and the module
        // reports below can start before the snapshot is stored.
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (eventType != 2) {
                    flushSingleEvents();
                }
                if (eventType != 1) {
                    flushTraceEvents();
                }
            }
        });
        // In the AIE main process only the local flush happens; elsewhere each known module id is
        // then passed to EventDispatcher.reportModule, and an empty or null id list ends here.
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        List<String> moduleIds = ModuleIdManager.getModuleIds();
        if (ListUtil.isEmpty(moduleIds)) {
            return;
        }
        for (String moduleId : moduleIds) {
            EventDispatcher.getInstance().reportModule(moduleId);
        }
    }

    /**
     * Takes the pending traces as a batch and stores them, or drops them when ConfigManager
     * reports too little space.
     */
    private void flushTraceEvents() {
        List<TraceDbEntity> traceEntities;
        // Copying and clearing inside the lock lets adds keep going into a fresh list while this
        // batch is saved without the lock.
        synchronized (pendingTraceEvents) {
            if (pendingTraceEvents.size() == 0) {
                return;
            }
            traceEntities = new ArrayList<>(pendingTraceEvents);
            pendingTraceEvents.clear();
        }
        if (ListUtil.isEmpty(traceEntities)) {
            LogUtil.i(TAG, "trace entities is empty ");
            return;
        }
        // The batch has already been removed from the pending list, so on low space each entity is
        // reported with code 3 and counted as one discard for its module, then lost.
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!ListUtil.isEmpty(traceEntities)) {
                for (TraceDbEntity traceDbEntity : traceEntities) {
                    PCConnUtil.eventReport(traceDbEntity.getRid(),3,"no left space");
                    QualityManager.getInstance().onDiscard(traceDbEntity.getModuleId(),1);
                }
            }
            return;
        }
        LogUtil.i(TAG, "bulkStorageTrace count is " + traceEntities.size());
        TraceStorageManager.getInstance().saveTraces(traceEntities);
    }

    /**
     * Same steps as flushTraceEvents for single events, which go to PowerSavingJobManager instead
     * of TraceStorageManager.
     */
    private void flushSingleEvents() {
        List<SingleDbEntity> singleEvents;
        synchronized (pendingSingleEvents) {
            if (pendingSingleEvents.size() == 0) {
                return;
            }
            singleEvents = new ArrayList<>(pendingSingleEvents);
            pendingSingleEvents.clear();
        }
        if (ListUtil.isEmpty(singleEvents)) {
            LogUtil.i(TAG, "singleEvents is empty ");
            return;
        }
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!ListUtil.isEmpty(singleEvents)) {
                for (SingleDbEntity singleDbEntity : singleEvents) {
                    PCConnUtil.eventReport(singleDbEntity.getRid(),3,"no left space");
                    QualityManager.getInstance().onDiscard(singleDbEntity.getModuleId(),1);
                }
            }
            return;
        }
        LogUtil.i(TAG, "bulkStorageSingle  count is " + singleEvents.size());
        PowerSavingJobManager.getInstance().saveSingleEvents(singleEvents);
    }

    /**
     * Removes the marker only after isSingleOperation has read it, so it is not saved with the
     * event's params.
     */
    private void removeOperationType(Map<String, String> values) {
        if (null != values && !values.isEmpty()) {
            values.remove("operation_type");
        }
    }

    /**
     * True only when operation_type parses to 1; a missing, empty or non-numeric value gives false
     * through the default of -1.
     */
    public boolean isSingleOperation(Map<String, String> values) {
        if (null != values && !values.isEmpty()) {
            String operationType = values.get("operation_type");
            if (TextUtils.isEmpty(operationType)) {
                return false;
            }
            return (StringUtil.parse2Int(operationType, -1) == 1);
        }
        return false;
    }
    /**
     * True for operation_type 1 or 2, for example "2" gives true and "abc" parses to -1 and gives
     * false.
     */
    public boolean isBatchOperation(Map<String, String> values) {
        if (null != values && !values.isEmpty()) {
            String operationType = values.get("operation_type");
            if (TextUtils.isEmpty(operationType)) {
                return false;
            }
            return (StringUtil.parse2Int(operationType, -1)  == 2 ||
                    StringUtil.parse2Int(operationType, -1)  == 1);
        }
        return false;
    }

    /**
     * An event without a module id is dropped with no statistics and no queueing.
     */
    public void addTrace(TraceEvent traceEvent) {
        String moduleId = traceEvent.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        // Events marked as operation 1 add to the module's cumulative count, and also to the daily
        // count when their start time falls on the current date.
        if (isSingleOperation(traceEvent.getParams())) {
            QualityManager.getInstance().onFsCum(moduleId);
            boolean today = isToday(traceEvent.getStartTime());
            if (today) {
                QualityManager.getInstance().onFsTd(moduleId);
            }
        }
        removeOperationType(traceEvent.getParams());
        TraceDbEntity traceDbEntity = TraceStorageManager.getInstance().buildEntity(traceEvent);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "addTrace :" +  traceEvent + " --- " + pendingTraceEvents.size());
        }
        // The size is checked again below outside the lock; with a batchSize of 100, the hundredth
        // queued trace triggers flushBatch(2), which stores traces only.
        synchronized (pendingTraceEvents) {
            pendingTraceEvents.add(traceDbEntity);
        }
        if (pendingTraceEvents.size() >= batchSize) {
            flushBatch(2);
        } else {
            scheduleDelayedFlush();
        }
    }

    /**
     * Compares calendar days, not a 24-hour span: a start time at 23:59 yesterday gives false at
     * 00:01 today; a start time of zero or below is always false.
     */
    private boolean isToday(long startTime) {
        if (startTime <= 0L) {
            return false;
        }
        boolean today = true;
        try {
            // SimpleDateFormat uses the default time zone here; the locale only affects formatting
            // symbols.
            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date now = new Date(System.currentTimeMillis());
            Date startTimeDate = new Date(startTime);
            if (!yyyyMMdd.format(now).equals(yyyyMMdd.format(startTimeDate))) {
                today =  false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "today is error ", e);
            today =  false;
        }
        return today;
    }

    /**
     * Rejects an event with an empty event id, reporting it with code 3, before any statistics are
     * counted.
     */
    public void addSingle(SingleEvent singleEvent) {
        String moduleId = singleEvent.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        if (TextUtils.isEmpty(singleEvent.getEventId()) || TextUtils.isEmpty(singleEvent.getModuleId())) {
            LogUtil.e(TAG,"db entity invalid!!!");
            PCConnUtil.eventReport(singleEvent.getRid(),3,"db entity invalid!!!");
            return;
        }
        if (isSingleOperation(singleEvent.getParams())) {
            QualityManager.getInstance().onFsCum(moduleId);
            boolean today = isToday(singleEvent.getStartTime());
            if (today) {
                QualityManager.getInstance().onFsTd(moduleId);
            }
        }
        removeOperationType(singleEvent.getParams());
        // Desensitization runs before the entity is built, so the queued entity holds the
        // processed values.
        DesenManager.getInstance().deSensitization(singleEvent);
        SingleDbEntity singleDbEntity = PowerSavingDbManager.buildSingleEntity(singleEvent);
        synchronized (pendingSingleEvents) {
            pendingSingleEvents.add(singleDbEntity);
        }
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "addSingle :" + singleEvent + " --- " + pendingSingleEvents.size());
        }

        // Reaching batchSize calls flushBatch(1), which flushes single events only; otherwise the
        // delayed flush is pushed back to a full interval.
        if (pendingSingleEvents.size() >= batchSize) {
            flushBatch(1);
        } else {
            scheduleDelayedFlush();
        }
    }

    /**
     * Data events are only counted toward the module's cumulative statistic; nothing is queued or
     * flushed for them.
     */
    public void addData(DataEvent dataEvent) {
        if (TextUtils.isEmpty(dataEvent.getModuleId())) {
            return;
        }
        QualityManager.getInstance().onFsCum(dataEvent.getModuleId());
    }

    /**
     * A thread found not alive is told to quit and reported dead, so the caller builds a new one.
     */
    public boolean isHandlerThreadDead() {
        if (null == handlerThread)  {
            LogUtil.i(TAG, "The The HandlerThread is null");
            return true;
        }
        if (!handlerThread.isAlive()) {
            handlerThread.quitSafely();
            LogUtil.i(TAG, "The HandlerThread alive is" + handlerThread.isAlive() + " thread name is " + handlerThread.getName());
            return true;
        }
        return false;
    }

    /**
     * Starts a fresh "OperationManager" thread and drops any callbacks still on the old handler
     * before replacing it.
     */
    private void restartHandlerThread() {
        Looper looper = handler.getLooper();
        Thread thread = looper.getThread();
        LogUtil.d(TAG, "The handler looper is " + looper + "thread name is " + thread + " isAlive is " + thread.isAlive());
        handlerThread = new HandlerThread("OperationManager");
        handlerThread.start();
        handler.removeCallbacksAndMessages(null);
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Posting again after removing all callbacks delays the flush: with the default of 60 seconds,
     * events added at 0s and 50s flush at about 110s.
     */
    private void scheduleDelayedFlush() {
        if (isHandlerThreadDead()) {
            restartHandlerThread();
        }
        handler.removeCallbacksAndMessages(null);
        FlushRunnable flushRunnable = new FlushRunnable();
        // Multiplying by 1000L keeps the millisecond delay in long arithmetic.
        handler.postDelayed(flushRunnable, flushIntervalSeconds * 1000L); // 延迟刷新
    }

    public class FlushRunnable implements Runnable {
        private FlushRunnable() {
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "DelayRunnable batch running");
            // Type 3 matches neither 1 nor 2, so both single and trace events are flushed.
            flushBatch(3);
        }
    }
}
