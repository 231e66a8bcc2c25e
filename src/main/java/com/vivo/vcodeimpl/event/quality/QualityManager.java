/*
 * Counts per-module quality data in memory and saves it to per-module, per-day files a fixed delay
 * after a change; earlier days' files are later sent as single events and cleared. The data
 * counted covers event triggers, upload successes, several failure kinds, discards with detail,
 * and traffic used. Each public recording method maps the default module id to the host id,
 * updates the module's QualityInfo or DiscardDetailInfo under lock, and queues a what=0 message
 * that QualityHandler turns into a flush on the event looper. A what=1 message calls reportEvents,
 * which reads earlier days' files on the thread pool. date and strategy are set only in init, and
 * onKillProcess and onAnotherDay use strategy.
 */
package com.vivo.vcodeimpl.event.quality;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.AnotherDayManager;
import com.vivo.vcodeimpl.process.KillProcessRegistry;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;
import com.vivo.vcodeimpl.db.single.SingleDbProvider;
import com.vivo.vcodeimpl.db.file.FileDbProvider;
import com.vivo.vcodeimpl.event.EventLooperHolder;
import com.vivo.vcodeimpl.event.alert.AlertHelper;
import com.vivo.vcodeimpl.event.alert.AlertListener;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ####################################################
 * <p>
 * 机制简介：
 * <p>
 * 1.接受各个模块质量打点，先保存到内存，延迟DELAY_MILLS后落盘
 * <p>
 * 2.进程销毁时落盘所有的质量数据
 * <p>
 * 3.质量数据与丢弃明细按模块分别保存到 {moduleId}_quality、{moduleId}_discard 文件
 */
public class QualityManager implements IKillProcess, INetworkTraffic, AnotherDayListener {

    public static final String TAG = RuleUtil.genTag(QualityManager.class);
    /**
     * 延迟落盘时长，内测模式10s，否则60s
     */
    public static final long DELAY_MILLS = TestUtil.isInnerTestMode() ? 10 * 1000L : 60 * 1000L;
    /**
     * Runs on the shared event looper, so delayed saves and report requests are handled one at a
     * time on that thread.
     */
    public final QualityHandler handler = new QualityHandler(EventLooperHolder.getInstance().getLooper());
    /**
     * Guards the four maps and the info objects in them; every read-modify-write of counters and
     * every flush happens while holding it.
     */
    public final Object lock = new Object();
    /**
     * Set to true only at the end of init.
     */
    public final AtomicBoolean inited = new AtomicBoolean(false);
    public final AlertListener alertHelper = new AlertHelper();
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile QualityManager instance;
    /**
     * Day string passed to CacheUtil.getCurrentFile, so every file opened while it holds a value
     * belongs to that day; set in init and replaced in onAnotherDay.
     */
    public static String date;
    public QualityStrategy strategy;
    /**
     * The info maps are ArrayMaps with an initial size of 30 and no upper bound. The cache maps
     * are LruCaches that keep at most 30 entries, so an evicted file handle is rebuilt from the
     * module id and date when it is next needed.
     */
    public Map<String, QualityInfo> qualityInfoMap = new ArrayMap<>(30);
    public Map<String, DiscardDetailInfo> discardInfoMap = new ArrayMap<>(30);
    public LruCache<String, ICache<QualityInfo>> qualityCacheMap = new LruCache<>(30);
    public LruCache<String, ICache<DiscardDetailInfo>> discardCacheMap = new LruCache<>(30);

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the class lock once the
     * instance exists.
     */
    public static QualityManager getInstance() {
        if (instance == null) {
            synchronized (QualityManager.class) {
                if (instance == null) {
                    instance = new QualityManager();
                }
            }
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the module's discard detail for the current day, loading it from today's discard
     * file on first use. Callers hold lock. A null id, or any exception while loading, yields a
     * new object that is not stored, so counts added to it are never saved.
     */
    private DiscardDetailInfo getDiscardDetailInfo(String moduleId) {
        if (moduleId == null) {
            return new DiscardDetailInfo();
        }

        try {
            if (discardInfoMap == null) {
                discardInfoMap = new ArrayMap<>();
            }

            DiscardDetailInfo result = discardInfoMap.get(moduleId);
            if (result != null) {
                return result;
            }

            // The handle is kept in discardCacheMap so saveModuleInfo later writes to the same
            // file it was read from.
            ICache<DiscardDetailInfo> cache = new CacheImpl<>(
                    DiscardDetailInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getDiscardFileName(moduleId), date));
            result = cache.read();

            // NPE防护，确保result不为null
            if (result == null) {
                result = new DiscardDetailInfo();
            }

            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            discardCacheMap.put(moduleId, cache);
            discardInfoMap.put(moduleId, result);
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "discard error ", e);
            // 异常情况下确保返回default值而不是null
            return new DiscardDetailInfo();
        }

    }

    /**
     * Unlike getDiscardDetailInfo there is no try/catch here, so an exception from building or
     * reading the cache reaches the recording method that called it. A null id gives an unstored
     * QualityInfo.
     */
    private QualityInfo getQualityInfo(String moduleId) {
        if (moduleId == null) {
            return new QualityInfo();
        }

        if (qualityInfoMap == null) {
            qualityInfoMap = new ArrayMap<>();
        }

        // On first access in a day the module's counters are loaded from today's file, so counts
        // carry on across process restarts. Callers hold lock.
        QualityInfo result = qualityInfoMap.get(moduleId);
        if (result != null) {
            return result;
        }

        // Bound to the file named moduleId_quality for the current date, e.g. module id "m1" gives
        // "m1_quality".
        ICache<QualityInfo> cache = new CacheImpl<>(
                QualityInfo.class,
                CacheUtil.getCurrentFile(
                        TrackerConfigImpl.getInstance().getContext(),
                        getQualityFileName(moduleId), date));
        result = cache.read();

        // NPE防护，确保result不为null，避免后续调用出现NPE
        if (result == null) {
            result = new QualityInfo();
        }

        if (qualityCacheMap == null) {
            qualityCacheMap = new LruCache<>(30);
        }
        qualityCacheMap.put(moduleId, cache);
        qualityInfoMap.put(moduleId, result);
        return result;
    }

    private String getQualityFileName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "quality");
    }

    private String getDiscardFileName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "discard");
    }

    /**
     * 读取之前保存的质量数据文件，作为单事件上报后清除
     *
     * @param reason 上报的原因
     */
    private void reportQualityFiles(String reason) {
        // Reads at most 10000 files; any files beyond that are cleared without being read. A file
        // is left on disk when its read gives null or when its module id cannot be resolved,
        // because those paths continue before clear.
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Files of type "quality" from earlier days, looked up through CacheUtil.getPreviousFile
        // with the process pattern name; today's file is still being written and is not meant to
        // be here.
        final File[] ssFiles =
                CacheUtil.getPreviousFile(context, "quality",
                        SystemUtil.getPatternName(context));
        if (ssFiles == null) {
            LogUtil.e(TAG, "QualityEvent end caused by no previous files" + reason);
            return;
        }

        int count = 0;
        for (File file : ssFiles) {
            // Checked before each file, so power saving stops the run midway and the files not yet
            // processed stay for a later report.
            if (EventDispatcher.getInstance().isPowerSaving()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                return;
            }

            if (file == null) {
                continue;
            }

            // count is incremented before the comparison, so files 1 to 10000 are reported and the
            // 10001st onward are only cleared.
            boolean reachThreshold = ++count > 10000;
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(),
                    " reachThreshold:", reachThreshold));

            ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class, file);
            if (!reachThreshold) {
                QualityInfo qInfo;
                qInfo = cache.read();
                if (qInfo == null) {
                    LogUtil.w(TAG, "Read qInfo is null" + reason);
                    continue;
                }

                Map<String, String> params;
                // Every QualityInfo field becomes a string parameter; the report reason is added
                // as one more parameter named "reason".
                params = JsonUtil.toMap(qInfo);
                if (params != null && params.size() != 0) {
                    params.put("reason", reason);
                    String moduleId = getModuleIdFromFile(file);
                    // Files whose name yields no module id, or whose module has no loaded info,
                    // are skipped and kept.
                    if (TextUtils.isEmpty(moduleId)
                            || ModuleIdManager.getOrLoadModuleInfo(moduleId) == null) {
                        LogUtil.d(TAG, moduleId + " is not process , continue");
                        continue;
                    }
                    String qualityEvent = CommonEventUtil.getQualityEventId(moduleId);
                    long eventTime = System.currentTimeMillis();
                    SingleEvent qualitySingleEvent = new SingleEvent(moduleId, qualityEvent,
                            eventTime, 0, params);
                    // Passed to the tracker as an ordinary single event whose id comes from
                    // CommonEventUtil.getQualityEventId, so it follows the normal upload path.
                    TrackerImpl.getInstance().onSingleEvent(qualitySingleEvent);
                } else {
                    LogUtil.w(TAG, "params size is zero, skip" + reason);
                }
            }
            // Reached after a report, when the file is over the threshold, or when the map was
            // empty; the file's contents are not kept after this.
            cache.clear();
        }
    }

    // 网络类型为1时上报丢弃事件
    private void reportDiscardFiles(String reason) {
        // Follows the same loop rules as reportQualityFiles: a 10000-file limit, a power-saving
        // break, and files kept when the read gives null or the module is unknown.
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (NetworkUtils.getNetWorkType(context) != 1) {
            return;
        }
        final File[] ssFiles =
                CacheUtil.getPreviousFile(context, "discard",
                        SystemUtil.getPatternName(context));
        if (ssFiles == null) {
            LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous files" + reason);
            return;
        }

        int count = 0;
        for (File file : ssFiles) {
            if (EventDispatcher.getInstance().isPowerSaving()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                return;
            }
            if (file == null) {
                continue;
            }

            boolean reachThreshold = ++count > 10000;
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(),
                    " dis reachThreshold:", reachThreshold));

            ICache<DiscardDetailInfo> cache = new CacheImpl<>(DiscardDetailInfo.class, file);
            if (!reachThreshold) {
                DiscardDetailInfo dInfo;
                dInfo = cache.read();
                if (dInfo == null) {
                    LogUtil.w(TAG, "Read disInfo is null" + reason);
                    continue;
                }

                Map<String, String> params = new HashMap<>();
                // The trigger and upload-success sums are sent as JSON under the keys "ts" and
                // "uss".
                params.put("ts", FastJsonUtils.toJsonString(dInfo.getEventTriggerSum()));
                params.put("uss", FastJsonUtils.toJsonString(dInfo.getUploadSuccessSum()));

                // Each detail key packs its fields with "&". Failure entries are rebuilt into
                // ParamFailureDetailInfo objects and sent as the JSON list "lsp".
                Map<String, Long> failureParamsMap = dInfo.getParams();
                if (failureParamsMap != null && failureParamsMap.size() > 0) {
                    List<ParamFailureDetailInfo> list = new ArrayList<>();
                    Iterator<Map.Entry<String, Long>> it = failureParamsMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Long> entry = it.next();
                        String key = entry.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            // The split keeps at most 4 parts. "a&b&c" gives 3 parts and the
                            // three-field constructor. "a&b&c&d&e" gives a, b, c and "d&e", so the
                            // four-field constructor is used. Keys with 1 or 2 parts are dropped.
                            String[] params1 = key.split("&", 4);
                            if (params1.length == 3) {
                                list.add(new ParamFailureDetailInfo(params1[0], params1[1], params1[2], entry.getValue()));
                            }
                            if (params1.length == 4) {
                                list.add(new ParamFailureDetailInfo(params1[0], params1[1], params1[2], params1[3], entry.getValue()));
                            }

                        }
                    }
                    params.put("lsp", FastJsonUtils.toJsonString(list));
                }
                // 这3个上报参数无需，置为null
                dInfo.setEventTriggerSum(null);
                dInfo.setUploadSuccessSum(null);
                dInfo.setParams(null);
                // After the three fields are cleared, the remaining fields of the same object are
                // serialized into "d". Clearing must happen before this call, or those values
                // would be sent twice.
                params.put("d", FastJsonUtils.toJsonString(dInfo));
                if (params.size() != 0) {
                    String moduleId = getModuleIdFromFile(file);
                    if (TextUtils.isEmpty(moduleId)
                            || ModuleIdManager.getOrLoadModuleInfo(moduleId) == null) {
                        LogUtil.d(TAG, moduleId + " is not process , continue");
                        continue;
                    }
                    // Uses the discard event id for the module rather than the quality event id.
                    String qualityEvent = CommonEventUtil.getDiscardEventId(moduleId);
                    long eventTime = System.currentTimeMillis();
                    SingleEvent qualitySingleEvent = new SingleEvent(moduleId, qualityEvent,
                            eventTime, 0, params);
                    TrackerImpl.getInstance().onSingleEvent(qualitySingleEvent);
                } else {
                    LogUtil.w(TAG, "params size is zero, skip" + reason);
                }
            }
            cache.clear();
        }
    }

    /**
     * Writes one module's in-memory QualityInfo, and then its DiscardDetailInfo if it has one, to
     * today's files. Before writing, it stamps the module id, the host id when the module is not
     * the host, the current stored-event count and the module's current config values. Runs under
     * lock through flushModules. A module with no QualityInfo in memory writes nothing, including
     * its discard detail.
     */
    private void saveModuleInfo(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo == null) {
            return;
        }
        // The handle may have been evicted from the 30-entry LruCache; if so, it is rebuilt for
        // the same file name and the current date.
        ICache<QualityInfo> qualityInfoCache = qualityCacheMap.get(moduleId);
        if (qualityInfoCache == null) {
            qualityInfoCache = new CacheImpl<>(
                    QualityInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getQualityFileName(moduleId), date));
            if (qualityCacheMap == null) {
                qualityCacheMap = new LruCache<>(30);
            }
            qualityCacheMap.put(moduleId, qualityInfoCache);
        }
        qualityInfo.setModuleId(moduleId);
        // 非宿主模块时记录宿主模块ID
        String selfModuleId = ModuleIdManager.getSelfModuleId();
        if (selfModuleId != null && !TextUtils.equals(moduleId, selfModuleId)) {
            qualityInfo.setAppModuleId(selfModuleId);
        }
        // A snapshot taken at save time: the module's rows in the trace, single and file stores
        // added together.
        qualityInfo.setCurrentStorageSum(getStorageSum(moduleId));
        // 上报配置数据
        qualityInfo.setDelayUploadTime(ConfigSwitch.getDelayUploadTime(moduleId));
        qualityInfo.setTriggerUploadSize(ConfigSwitch.getTriggerUploadSize(moduleId));
        qualityInfo.setSaveNumThreshold(ConfigSwitch.getSaveNumThreshold(moduleId));
        qualityInfo.setFrequent(ConfigSwitch.getFrequent(moduleId));
        qualityInfo.setDataThreshold(ConfigSwitch.getDataThreshold(moduleId));
        qualityInfo.setWifiThreshold(ConfigSwitch.getWifiThreshold(moduleId));
        qualityInfo.setFileDataThreshold(ConfigSwitch.getFileDataThreshold(moduleId));
        qualityInfo.setFileWifiThreshold(ConfigSwitch.getFileWifiThreshold(moduleId));

        // The whole object is rewritten each time, so the file always holds the running totals for
        // the day rather than deltas.
        qualityInfoCache.write(qualityInfo);
        DiscardDetailInfo discard = discardInfoMap.get(moduleId);
        if (discard == null) {
            return;
        }

        ICache<DiscardDetailInfo> discardCache = discardCacheMap.get(moduleId);
        if (discardCache == null) {
            discardCache = new CacheImpl<>(
                    DiscardDetailInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getDiscardFileName(moduleId), date));
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            discardCacheMap.put(moduleId, discardCache);
        }
        discardCache.write(discard);
    }

    /**
     * With a module id, only that module is saved; with null, every module in qualityInfoMap is
     * saved. Modules that appear only in discardInfoMap are not iterated.
     */
    private void flushModules(String moduleId) {
        synchronized (lock) {
            if (moduleId != null) {
                saveModuleInfo(moduleId);
                return;
            }

            for (String id : qualityInfoMap.keySet()) {
                saveModuleInfo(id);
            }
        }
    }

    /**
     * If a what=0 message for this module is already pending, none is added. A burst of records is
     * therefore saved once, DELAY_MILLS after the first one: for example, ten events within 5 s
     * give one write 60 s after the first event outside test mode.
     */
    private void scheduleSave(String moduleId) {
        if (handler == null) {
            return;
        }

        if (!handler.hasMessages(0, moduleId)) {
            Message msg;
            msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = moduleId;
            handler.sendMessageDelayed(msg, DELAY_MILLS);
        }
    }

    /**
     * On Android the main thread's thread id equals the process id.
     */
    private boolean isMainThread() {
        return android.os.Process.myPid() == android.os.Process.myTid();
    }

    private long getStorageSum(String moduleId) {
        return TraceDbManager.getInstance().getCount(moduleId) +
                SingleDbProvider.getInstance().getCount(moduleId) +
                FileDbProvider.getInstance().getCount(moduleId);
    }

    /**
     * Power-saving mode on API 21 and above uses QualityJobTrigger; otherwise a
     * DelayedReportTrigger is given this handler. The manager then registers for process kill and
     * day change so that onKillProcess and onAnotherDay are called.
     */
    public void init() {
        date = CacheUtil.getFormatDate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
            strategy = new QualityJobTrigger();
        } else {
            strategy = new DelayedReportTrigger(handler);
        }

        strategy.start();

        KillProcessRegistry.getInstance().register(this);
        AnotherDayManager.getInstance().registerListener(this);
        inited.set(true);
        LogUtil.d(TAG, "QualityManager inited");
    }

    /**
     * 线程计数增加
     *
     * @param moduleId module ID
     */
    public void onThreadCountIncrease(String moduleId) {
        // The pattern shared by the recording methods: reject illegal ids, replace the default id
        // with the host module id, update counters under lock, then schedule a save outside the
        // lock.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qInfo = getQualityInfo(moduleId);
                qInfo.onThreadCountIncrease();
            }
        } else {
            synchronized (lock) {
                getQualityInfo(moduleId).onThreadCountIncrease();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 事件触发
     */
    public void onEventTrigger(String moduleId, String eventName) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (lock) {
            // The event name is also added to the discard detail under code 101.
            getQualityInfo(moduleId).onEventTriggerIncrease();
            getDiscardDetailInfo(moduleId).onIncrease(101, new String[]{eventName});
        }
        scheduleSave(moduleId);
    }

    /**
     * module上报成功
     */
    public void onUploadSuccess(String moduleId, int successCount, String[] params) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            // Adds the batch size to the running total; the params go to the discard detail under
            // code 102.
            qualityInfo.setUploadSuccessSum(qualityInfo.getUploadSuccessSum() + successCount);
            getDiscardDetailInfo(moduleId).onIncrease(102, params);
        }
        scheduleSave(moduleId);
    }

    /**
     * 记录 FsCum 次数
     */
    public void onFsCum(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsCum moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            getQualityInfo(moduleId).onFsCum();
        }
        scheduleSave(moduleId);
    }

    /**
     * 记录 FsTd 次数
     */
    public void onFsTd(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsTd moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            getQualityInfo(moduleId).onFsTd();
        }
        scheduleSave(moduleId);
    }

    /**
     * 数据加密失败
     */
    public void onCryptFailed(String moduleId, final int event) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            // When onIncrease returns false, no save is scheduled, since nothing changed that
            // needs writing.
            if (!getQualityInfo(moduleId).getCryptFailureInfo().onIncrease(event, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 上传失败
     */
    public void onUploadFailed(String moduleId, final int event) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            if (!getQualityInfo(moduleId).getUploadFailureInfo().onIncrease(event, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 配置失败
     */
    public void onConfigFailed(String moduleId, final int event) {
        // No legality check is done here. A null id therefore gets an unstored QualityInfo, and
        // scheduleSave(null) leads flushModules(null) to save every module.
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            if (!getQualityInfo(moduleId).getConfigFailureInfo().onIncrease(event, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 模块上报失败
     */
    public void onModuleFailed(String moduleId, final int event) {
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            if (!getQualityInfo(moduleId).getModuleFailureInfo().onIncrease(event, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 参数失败的数量及明细
     */
    public void onParamFailed(String moduleId, final int eventTriggerCount, final String[] params) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            // params must be non-null, because its length is the failure count; detail is added
            // under code 20 only while the detail object is not over its size limit.
            if (!getQualityInfo(moduleId).getParamFailureInfo().onIncrease(eventTriggerCount, params.length)) {
                return;
            }
            final DiscardDetailInfo dInfo = getDiscardDetailInfo(moduleId);
            if (!dInfo.sizeOver()) {
                dInfo.onIncrease(20, params);
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 参数失败的数量及明细（列表形式）
     */
    public void onParamFailedList(String moduleId, final int eventTriggerCount, final List<String> params) {
        LogUtil.d(TAG, "onParamFailed = " + params.size());
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            if (!getQualityInfo(moduleId).getParamFailureInfo().onIncrease(eventTriggerCount, params.size())) {
                return;
            }
            final DiscardDetailInfo dInfo = getDiscardDetailInfo(moduleId);
            if (!dInfo.sizeOver()) {
                // The list form records detail under code 19 instead of 20.
                dInfo.onIncrease(19, params.toArray(new String[0]));
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 统计丢弃总数
     */
    public void onDiscard(String moduleId, int discardReason) {
        // Every discard overload routes to onDiscardWithParams: a single discard counts 1, a batch
        // counts params.length, and a plain discard adds no detail.
        onDiscardWithParams(moduleId, discardReason, 1L, null);
    }

    /**
     * 统计丢弃总数
     */
    public void onDiscard(String moduleId, final int discardReason, final long increaseCount) {
        onDiscardWithParams(moduleId, discardReason, increaseCount, null);
    }

    /**
     * 统计丢弃数量及明细
     */
    public void onDiscardDetail(String moduleId, final int discardReason, final String param) {
        onDiscardWithParams(moduleId, discardReason, 1, new String[]{param});
    }

    /**
     * 批量统计丢弃数量及明细
     */
    public void onDiscardBatch(String moduleId, final int discardReason, final String[] params) {
        onDiscardWithParams(moduleId, discardReason, params.length, params);
    }

    /**
     * The discard count always goes to QualityInfo. Detail is added under the discard reason only
     * when the count increase was accepted, params is non-empty, and the detail object is not over
     * its size limit.
     */
    public void onDiscardWithParams(String moduleId, final int discardReason,
                                    final long increaseCount, final String[] params) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qInfo = getQualityInfo(moduleId);
            if (qInfo.getDiscardInfo().onIncrease(discardReason, increaseCount) &&
                    params != null && params.length > 0) {
                final DiscardDetailInfo dInfo = getDiscardDetailInfo(moduleId);
                if (!dInfo.sizeOver()) {
                    dInfo.onIncrease(discardReason, params);
                }
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * 质量数据上报
     */
    public synchronized void reportEvents(final String reason) {
        TraceUtil.begin(TAG, "QualityEvent " + reason);
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                reportQualityFiles(reason);
            }
        });

        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                reportDiscardFiles(reason);
            }
        });
        TraceUtil.end(TAG, "QualityEvent " + reason);
    }

    @Override
    public void onKillProcess() {
        // Stops the strategy and drops every pending delayed save (what=0, any module), then saves
        // all modules on this thread so nothing waits for DELAY_MILLS. Pending what=1 report
        // messages are not removed.
        if (handler == null) {
            return;
        }
        strategy.stop();
        handler.removeMessages(0);
        // 落盘所有的质量数据
        flushModules(null);
    }

    //**********************************    流量监控部分     **********************************//

    /**
     * 流量使用情况回调
     *
     * @param usedBytes 使用的字节数
     * @param type      流量类型
     * @param isWifi    是否为wifi使用
     */
    @Override
    public void onTrafficUsed(final long usedBytes, final int type, final boolean isWifi) {
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", usedBytes, ", type:", type, ", isWifi:", isWifi));
        // The bytes are counted against the module currently active; with none, the usage is
        // ignored.
        final String moduleId = ModuleIdManager.getCurrentModuleId();
        if (moduleId == null) {
            return;
        }
        onTrafficUsed(moduleId, usedBytes, type, isWifi);
    }

    /**
     * 流量使用情况回调
     *
     * @param moduleId  模块ID
     * @param usedBytes 使用的字节数
     * @param type      流量类型
     * @param isWifi    是否为wifi使用
     */
    public void onTrafficUsed(String moduleId, final long usedBytes, final int type, final boolean isWifi) {
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed moduleId ", moduleId
                , " usedBytes:", usedBytes, ", type:", type, ", isWifi:", isWifi));
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isDefaultModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        // When the module is not the host, the usage is counted twice, once for the module and
        // once for the host, so the host's totals include traffic from all modules.
        synchronized (lock) {
            QualityInfo selfQInfo = getQualityInfo(moduleId);
            checkTrafficAlert(moduleId, selfQInfo, usedBytes, type, isWifi);

            String selfId = ModuleIdManager.getSelfModuleId();
            if (selfId != null && !TextUtils.equals(moduleId, selfId)) {
                QualityInfo appQInfo = getQualityInfo(selfId);
                checkTrafficAlert(selfId, appQInfo, usedBytes, type, isWifi);
            }
        }
    }

    /**
     * people carries the used byte count. Wi-Fi usage is checked against the Wi-Fi thresholds, and
     * other usage against the data thresholds.
     */
    private void checkTrafficAlert(String moduleId, QualityInfo qualityInfo, final long people, final int type,
                                   final boolean isWifi) {
        NetworkUsedInfo usedInfo;
        final long dataThreshold;
        final long dataFileThreshold;

        boolean increased;
        if (isWifi) {
            usedInfo = qualityInfo.getWifiUsed();
            dataThreshold = ConfigSwitch.getWifiThreshold(moduleId);
            dataFileThreshold = ConfigSwitch.getFileWifiThreshold(moduleId);
        } else {
            usedInfo = qualityInfo.getDataUsed();
            dataThreshold = ConfigSwitch.getDataThreshold(moduleId);
            dataFileThreshold = ConfigSwitch.getFileDataThreshold(moduleId);
        }

        // When onIncrease returns false, no alert check is made and no save is scheduled.
        increased = usedInfo.onIncrease(type, people);
        if (!increased) {
            return;
        }

        // The total threshold is checked first, then the file-only threshold. For example, mobile
        // data with a total of 5000000 and a data threshold of 4000000 sets alert reason 0; Wi-Fi
        // under its total threshold but over its file threshold sets reason 3. The check runs
        // after every accepted increase.
        if (usedInfo.getTotal() >= dataThreshold) {
            qualityInfo.setAlertReason(isWifi ? 1 : 0);
            alertHelper.onAlert(qualityInfo, moduleId);
        } else if (usedInfo.getFile() >= dataFileThreshold) {
            qualityInfo.setAlertReason(isWifi ? 3 : 2);
            alertHelper.onAlert(qualityInfo, moduleId);
        }
        scheduleSave(moduleId);
    }

    @Override
    public void onAnotherDay(String newDay) {
        // Order matters here. Saving first writes yesterday's counts into yesterday's files while
        // date still names that day; only then is date moved on. Clearing the maps makes the next
        // record load from the new day's file.
        flushModules(null);
        date = CacheUtil.getFormatDate();
        strategy.onNewDay(newDay);
        synchronized (lock) {
            if (qualityCacheMap != null && qualityCacheMap.size() > 0) {
                qualityCacheMap.evictAll();
            }

            if (qualityInfoMap != null && qualityInfoMap.size() > 0) {
                qualityInfoMap.clear();
            }

            if (discardInfoMap != null && discardInfoMap.size() > 0) {
                discardInfoMap.clear();
            }

            if (discardCacheMap != null && discardCacheMap.size() > 0) {
                discardCacheMap.evictAll();
            }
        }

        // Sizes are logged after the clear, so in test mode they show how much state survived the
        // day change.
        if (TestUtil.isInnerTestMode()) {
            LogUtil.i(TAG, " update day , mCacheMap size : " + qualityCacheMap.size()
                    + " mQualityInfoMap size : " + qualityInfoMap.size()
                    + " mDisCardInfoMap size : " + discardInfoMap.size()
                    + " mDiscardCacheMap size : " + discardCacheMap.size());
        }
    }

    /**
     * Takes the module id by position in the file name. "m1_quality_x" splits into 3 parts and
     * gives "m1"; "p_m1_quality_x" splits into 4 and gives "m1". Any other part count gives null,
     * and callers skip such files.
     */
    private String getModuleIdFromFile(File file) {
        String filename = file.getName();
        String[] params = filename.split("_");
        int index = filename.indexOf("_");
        if (params.length == 3) {
            return filename.substring(0, index);
        } else if (params.length == 4) {
            int start = index + 1;
            int end = filename.indexOf("_", start);
            return filename.substring(start, end);
        }
        return null;
    }

    /**
     * start is called from init, onNewDay on each day change, and stop when the process is killed.
     */
    public interface QualityStrategy {

        void start();

        void onNewDay(String newDay);

        void stop();

    }

    /**
     * what=0 carries a module id, or null, to save; what=1 carries a report reason. Any Throwable
     * is passed to JavaExceptionHandler instead of leaving handleMessage on the shared looper.
     */
    public class QualityHandler extends Handler {

        private QualityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                String reason;
                switch (msg.what) {
                    case 0:
                        String moduleId = (String) msg.obj;
                        flushModules(moduleId);
                        break;
                    case 1:
                        reason = (String) msg.obj;
                        // A message sent without a reason is still reported, with "unknown" as its
                        // reason.
                        if (reason == null) {
                            reason = "unknown";
                        }
                        synchronized (lock) {
                            // Holding lock here only covers queuing the two file scans, which then
                            // run on pool threads without it.
                            reportEvents(reason);
                        }
                        break;
                    default:
                        LogUtil.e(getTag(), "forever reach");
                }
            } catch (Throwable t) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), t, false);
            }
        }
    }
}
