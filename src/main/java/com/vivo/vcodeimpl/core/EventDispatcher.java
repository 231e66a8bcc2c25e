/*
 * Routes each incoming single, trace and data event to one of four outcomes chosen by
 * getReportType from cached module and event configs: store for delayed upload, upload at once,
 * sync only, or drop. Stored events go through EventReporter, and then the current ReportCallback
 * strategy is notified so it can decide when the module's stored data gets uploaded. The strategy
 * is a PowerSavingReporter or a DelayedReportScheduler. It is chosen at construction and can be
 * swapped at runtime by setPowerSaving. Every strategy-dependent query is answered by checking its
 * concrete type. init registers modules, loads configs, opens databases and then calls the
 * strategy's onFinish.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.job.JobScheduler;
import com.vivo.vcodeimpl.trace.TraceStorageManager;
import com.vivo.vcodeimpl.util.ContextProvider;
import com.vivo.vcodeimpl.util.EventPreprocessor;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;
import com.vivo.vcodetransfer.EventTransfer;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用来管理所有上报事件
 */
public final class EventDispatcher {
    public static final String TAG = RuleUtil.genTag(EventDispatcher.class);
    /**
     * Shared EventReporter singleton that does the actual storing and uploading on its worker
     * pool.
     */
    public EventReporter reporter;
    /**
     * Replaced wholesale by setPowerSaving, which releases the old instance before the new one's
     * onFinish runs.
     */
    public ReportCallback strategy;
    /**
     * 省电策略开关
     * true: 省电策略
     * false: 延时上报策略
     */
    public boolean enabled = true;

    private EventDispatcher() {
        reporter = EventReporter.getInstance();
        // Field initializers run before this body, so enabled is already true here. Power saving
        // is chosen only when the tracker config allows it on API 21 or higher; otherwise the
        // delayed scheduler is used.
        if (TrackerConfigImpl.getInstance().isPowerSavingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && enabled) {
            strategy = new PowerSavingReporter();
        } else {
            strategy = new DelayedReportScheduler();
        }
    }

    public static EventDispatcher getInstance() {
        return EventDispatcher.Holder.getInstance();
    }

    /**
     * Screen changes only matter to DelayedReportScheduler; PowerSavingReporter receives screen
     * state through its own setScreenOn callback.
     */
    public void onScreenOn() {
        if (strategy instanceof DelayedReportScheduler) {
            ((DelayedReportScheduler) strategy).cancelBackground();
        }
    }

    /**
     * Screen off asks a delayed scheduler to schedule its background work, which onScreenOn
     * cancels again.
     */
    public void onScreenOff() {
        if (strategy instanceof DelayedReportScheduler) {
            ((DelayedReportScheduler) strategy).scheduleBackground();
        }

    }

    /**
     * 初始化job、配置和模块
     */
    public void init() {
        //启动job
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Started before initModules, so it is already running when strategy.onFinish at the
            // end of initModules schedules a periodic job on it.
            JobScheduler.getInstance().start();
        }
        //清理无用配置
        ConfigSpManager.clearOldConfigs();
        initModules();
        LogUtil.i(TAG, "init: complete");
    }

    /**
     * The own module is fully registered: id list, config and databases. For other cached module
     * ids, and only in the AIE main process, the config is loaded alone, without adding the module
     * or creating databases.
     */
    private void initModules() {
        ModuleInfo moduleInfo = ModuleIdManager.getSelfModule();
        if (moduleInfo != null) {
            //初始化本模块
            initModule(moduleInfo);
        }
        //注册其他模块
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            List<String> initModuleIds = ModuleIdManager.getInitModuleIds();
            if (initModuleIds != null && initModuleIds.size() != 0) {
                for (String moduleId : initModuleIds) {
                    ModuleInfo module = ModuleIdManager.getCachedModuleInfo(moduleId);
                    if (module != null) {
                        ConfigManager.getInstance().initConfig(module);
                    }
                }
            }
        }

        // Runs last so the strategy sees configs already loaded. For PowerSavingReporter this
        // seeds the power-saving flag from the module's minimum battery level and schedules its
        // periodic job.
        strategy.onFinish();
    }

    /**
     * 返回power saving状态
     *
     * @return the power saving
     */
    public boolean isPowerSaving() {
        // Only a PowerSavingReporter can report power saving; a delayed scheduler or a null
        // strategy yields false.
        if (strategy == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (strategy instanceof PowerSavingReporter) {
                return ((PowerSavingReporter) strategy).isPowerSaving();
            }
        }
        return false;
    }

    /**
     * 返回是否允许上报
     *
     * @return the report allowed
     */
    public boolean isReportAllowed() {
        // Only the delayed scheduler can veto reporting; with the power-saving strategy this
        // returns true.
        if (strategy != null && (strategy instanceof DelayedReportScheduler)) {
            return ((DelayedReportScheduler) strategy).isEnabled();
        }
        return true;
    }

    /**
     * 遍历所有moduleId，取消延时任务并上报
     */
    public void scheduleTasks() {
        // For each known module, the pending delayed upload is cancelled first, so it does not
        // fire again right after the direct upload that follows.
        for (String module : ModuleIdManager.getModuleIds()) {
            LogUtil.d(TAG, "schedule " + module + " task！");
            strategy.onEvent(module);
            reporter.uploadModule(module);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The own module is uploaded and flushed before the strategy drops its pending timers and
        // the job scheduler stops.
        reporter.reportAll();
        strategy.release();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler.getInstance().stop();
        }
    }

    /**
     * Copies the event into a storage entity stamped with the current time and the module's
     * version info, and gives it a random upload delay in milliseconds.
     */
    public static TraceDbEntity buildTraceEntity(TraceEvent event) {

        TraceDbEntity entity;
        // An empty rid uses the no-arg entity constructor; otherwise the event's rid is kept.
        if (TextUtils.isEmpty(event.getRid())) {
            entity = new TraceDbEntity();
        } else {
            entity = new TraceDbEntity(event.getRid());
        }

        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setstartTime(event.getStartTime());
        entity.setEventTime(System.currentTimeMillis());
        entity.setParams(event.getParams());
        entity.setPierceParams(event.getPierceParams());
        Map<String, String> params = event.getParams();
        entity.setVersionInfo(ContextProvider.getVersionInfo(event.getModuleId()));

        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
        // delayTime holds hours until the random draw below turns it into milliseconds.
        int delayTime = 0;

        // The parameter _vcode_regular_report gives the delay in hours; an unparseable value is
        // logged and leaves 0.
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                delayTime = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        // A positive randomDelay in the event config overrides the parameter.
        if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
            delayTime = eventConfig.getRandomDelay();
        }
        // 延时小时数限制在 0 ~ 12
        if (delayTime < 0) {
            delayTime = 0;
        } else if (delayTime > 12) {
            delayTime = 12;
        }

        // Picks a uniform delay in [0, hours × 3,600,000) ms. For example, 3 hours gives
        // nextInt(10,800,000), and the 12-hour cap keeps the bound at 43,200,000, within int
        // range. Zero hours skips the draw, since nextInt(0) would throw.
        if (delayTime > 0) {
            delayTime = new java.util.Random().nextInt((int) delayTime * 60 * 60 * 1000);
        }

        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + delayTime);
        entity.setDelayTime(delayTime);

        return entity;
    }

    /**
     * 上报模块的数据
     *
     * @param moduleId 模块id
     */
    public void reportModule(String moduleId) {
        // delay false means that with PowerSavingReporter an already pending timer for the module
        // is left as it is, not restarted.
        strategy.onReport(moduleId, null, false);
    }

    private void reportFileEvent(DataEvent event) {
        reporter.reportFileImmediate(event);
    }

    /**
     * 使用power saving 上报支持动态切换开关
     *
     * @param powerSaving 是否打开省电上报
     */
    public void setPowerSaving(boolean powerSaving) {
        // The strategy is switched only when the current one is of the other type, so repeated
        // calls with the same value do nothing. Turning power saving on also needs the tracker
        // config to allow it and API 21 or higher.
        if (powerSaving) {
            if (TrackerConfigImpl.getInstance().isPowerSavingEnabled() && strategy instanceof DelayedReportScheduler) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //打开powersaving
                    strategy.release();
                    strategy = new PowerSavingReporter();
                    strategy.onFinish();
                }
            }
        } else {
            if (strategy instanceof PowerSavingReporter) {
                //关闭powersaving
                strategy.release();
                strategy = new DelayedReportScheduler();
                strategy.onFinish();
                LogUtil.w(TAG, "server force powerSaving off");
            }
        }
    }

    public void initDb(String moduleId) {
        // Illegal ids and default module ids are skipped. Otherwise the single-event, trace and
        // data-event stores each open storage for the module.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "is invalid moduleId, not init db");
            return;
        }
        //不为模块id创建db
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            LogUtil.w(TAG, "is init module, do not create db " + moduleId);
            return;
        }

        LogUtil.d(TAG, "init Db " + moduleId);
        PowerSavingJobManager.getInstance().initDb(moduleId);
        TraceStorageManager.getInstance().initDb(moduleId);
        DataEventStore.getInstance().initDb(moduleId);
    }

    /**
     * 初始化模块
     *
     * @param moduleInfo 模块信息
     */
    public void initModule(ModuleInfo moduleInfo) {
        // Registers the id, loads its config, then opens the module's stores through initDb.
        LogUtil.d(TAG, "initModule: " + moduleInfo.getModuleId());
        ModuleIdManager.addModule(moduleInfo);
        ConfigManager.getInstance().initConfig(moduleInfo);
        initDb(moduleInfo.getModuleId());
    }


    /**
     * 文件上报
     *
     * @param moduleInfo 模块信息
     * @param event      文件事件
     */
    public void onDataEvent(@NonNull ModuleInfo moduleInfo, DataEvent event) {
        // Data events have no case for type 3 (sync only), so that outcome is logged as
        // unsupported and the event goes nowhere; -1 is dropped silently.
        int reportType = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        switch (reportType) {
            case 1:
                saveDataEvent(event);
                break;
            case 2:
                reportFileEvent(event);
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onDataEvent not support reportType " + reportType);
                break;
        }
    }

    /**
     * 保存文件事件，延迟上报
     */
    private void saveDataEvent(DataEvent event) {
        // The event is queued for storage, then the strategy starts, or restarts, the module's
        // delayed upload timer.
        reporter.delayFileEvent(event);
        strategy.onReport(event.getModuleId(), event.getEventId(), true);
    }

    /**
     * 单次事件的上报，包括立即上报和延时上报
     *
     * @param moduleInfo 模块信息
     * @param event      单次事件
     */
    public void onSingleEvent(@NonNull ModuleInfo moduleInfo, SingleEvent event) {
        int reportType = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        switch (reportType) {
            case 1:
                // Events whose serialized params are oversize are discarded with quality reason 2
                // before any preprocessing.
                if (ConfigSwitch.isOversize(JsonUtil2.toJson(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityManager.getInstance().onDiscardDetail(event.getModuleId(), 2, event.getEventId());
                    return;
                }
                EventPreprocessor.preprocess(event);
                // Batch-marked params go to EventBatcher instead of being stored, and in that case
                // the strategy is not notified here.
                if (EventBatcher.getInstance().isBatchOperation(event.getParams())) {
                    EventBatcher.getInstance().addSingle(event);
                } else {
                    reporter.delaySingleEvent(event);
                    strategy.onReport(event.getModuleId(), event.getEventId(), true);
                }
                // Independently of uploading, events whose config has the sync switch on are also
                // forwarded by syncSingleEvent.
                ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
                if (eventConfig != null && eventConfig.isSynSwitchOn()) {
                    syncSingleEvent(event);
                }
                break;
            case 2:
                if (ConfigSwitch.isOversize(JsonUtil2.toJson(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityManager.getInstance().onDiscardDetail(event.getModuleId(), 2, event.getEventId());
                    return;
                }
                EventPreprocessor.preprocess(event);
                reporter.reportSingleImmediate(event);
                ModuleConfig.EventConfig eventConfig1 = ConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
                if (eventConfig1 != null && eventConfig1.isSynSwitchOn()) {
                    syncSingleEvent(event);
                }
                break;
            case 3:
                // Type 3 means posting is off but sync is on: the event is only forwarded, with no
                // size check or preprocessing.
                syncSingleEvent(event);
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onSingleEvent not support reportType " + reportType);
        }
    }


    /**
     * The sync flag is reset first. It is set true only when this package is not the AIE package,
     * and then the event is passed to EventTransfer; inside that package nothing is forwarded.
     */
    private void syncSingleEvent(SingleEvent singleEvent) {
        singleEvent.setNeedSync2AIE(false);
        if (!SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())) {
            singleEvent.setNeedSync2AIE(true);
            EventTransfer.getInstance().singleEvent(
                    singleEvent.getModuleId(), singleEvent.getEventId(),
                    singleEvent.getStartTime(), singleEvent.getDuration(),
                    singleEvent.getAllParams());
        }
    }

    /**
     * trace的事件上报
     *
     * @param moduleInfo 模块信息
     * @param event      trace事件
     */
    public void onTraceEvent(@NonNull ModuleInfo moduleInfo, TraceEvent event) {
        // Unlike single events, trace events get no size check and no sync. The entity, including
        // its random delay, is built on both upload paths.
        int reportType = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        switch (reportType) {
            case 2:
                EventPreprocessor.preprocess(event);
                TraceDbEntity entity1 = buildTraceEntity(event);
                reporter.reportTraceImmediate(entity1);
                break;
            case 1:
                EventPreprocessor.preprocess(event);
                TraceDbEntity entity = buildTraceEntity(event);
                // A batched trace goes to EventBatcher as the raw event, so the entity built above
                // is used only when the trace is not batched.
                if (EventBatcher.getInstance().isBatchOperation(event.getParams())) {
                    EventBatcher.getInstance().addTrace(event);
                } else {
                    reporter.delayTraceEvent(entity);
                    strategy.onReport(entity.getModuleId(), entity.getEventId(), true);
                }
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onTraceEvent not support reportType " + reportType);
        }
    }


    /**
     * 判断事件上报方式：1 延迟上报、2 直接上报、3 仅同步、-1 不上报
     *
     * @param moduleInfo 模块信息
     * @param moduleId   模块Id
     * @param eventId    事件Id
     * @return 上报方式
     */
    private int getReportType(@NonNull ModuleInfo moduleInfo, @NonNull String moduleId, @NonNull String eventId) {
        // Every call first asks ConfigManager to request the module's config, passing whether it
        // has never been updated.
        boolean isFirstCloudRule = !ConfigManager.getInstance().hasUpdateTime(moduleId);
        ConfigManager.getInstance().requestConfig(moduleInfo, isFirstCloudRule, 1);

        // Before any cloud config has arrived, events are kept for delayed upload rather than
        // dropped.
        if (isFirstCloudRule) {
            LogUtil.i(TAG, "never updated config before, do save event as delay");
            return 1;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "getReportType config is null, abandon!");
            return -1;
        }
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);

        if (eventConfig == null) {
            LogUtil.w(TAG, "eventConfig is null. eventId = " + eventId);
            // A missing event config is treated as a possibly new event only when the cached
            // config's version differs from the module's version code. For example, config "3"
            // against module "4" gives 1. With matching versions the event is discarded with
            // reason 11.
            if (!TextUtils.equals(config.getVersion(), moduleInfo.getVersionCode())) {
                LogUtil.i(TAG, "may be new event, do save event as delay");
                return 1;
            } else {
                QualityManager.getInstance().onDiscardDetail(moduleId, 11, eventId);
                return -1;
            }
        } else if (!eventConfig.isPostSwitchOn()) {
            LogUtil.i(TAG, "event postSwitch close. eventId = " + eventId);
            //记录上报异常
            QualityManager.getInstance().onDiscardDetail(moduleId, 12, eventId);
            // Reason 12 is recorded even when the event still goes out through sync as type 3.
            if (eventConfig.isSynSwitchOn()) {
                return 3;
            }
            return -1;
        }

        // With posting on, isPostTypeOne selects delayed (1); otherwise the event is sent
        // immediately (2).
        return eventConfig.isPostTypeOne() ? 1 : 2;
    }


    /**
     * The instance is created when Holder is first initialized, which the JVM does lazily and
     * once, on the first getInstance call.
     */
    public static class Holder {
        public static final EventDispatcher INSTANCE = new EventDispatcher();

        public static EventDispatcher getInstance() {
            return INSTANCE;
        }
    }


}
