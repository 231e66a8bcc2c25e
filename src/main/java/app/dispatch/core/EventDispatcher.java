/*
 * Routes analytics work for several appIds through one background handler thread. Callers post
 * numbered SdkMessage codes; DispatchHandler switches on each code and calls the matching method
 * on the v-dispatcher looper. Initialization (code 4, then init2, initInner and initAppId2) builds
 * shared services once, then gives each appId a RemoteDataConfig and a TrafficStats, and applies
 * any BaseConfig queued in pending before the appId existed. Events and reports go to
 * ProcessorManager instances keyed by event type, together with dataSink, through which processors
 * read per-appId state and report retry outcomes. Results and errors return as ReportResult
 * objects through a TransmitDispatcher per appId, while lifecycle, memory, network, battery and
 * Timer signals post further messages that drive automatic reports and retries.
 */
package app.dispatch.core;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import app.callback.ResultMapCallback;
import app.callback.ResultStringCallback;
import app.config.ConfigFetchTask;
import app.config.ConfigInitializer;
import app.config.ManifestParser;
import app.config.RemoteDataConfig;
import app.config.UnifyConfigTask;
import app.config.UrlManager;
import app.config2.DeviceStateObserver;
import app.config2.NetworkUtils2;
import app.config2.ProcessInfo;
import app.config2.VersionUtils;
import app.core.BatchCallback;
import app.core.ValueResolver;
import app.database.DaoFactory;
import app.database.Row;
import app.db.CacheItem;
import app.db.DbEntity;
import app.db.DbHelper;
import app.db.DbLogger;
import app.db.DbProvider;
import app.db.EventRecord;
import app.event.AnalyticsEvent;
import app.handler.NamedHandler;
import app.http.RequestBase;
import app.http.RequestConfig;
import app.http.call.HttpRequestFactory;
import app.http.util.CrashHandlers;
import app.log.Logger;
import c.e.a.h.identifier.IdentifierManagerFactory;
import c.e.a.h.identifier.IdentifierSource;
import app.process.lifecycle.ProcessLifecycleObserver;
import app.report.config.BaseConfig;
import app.report.config.ReportConfig;
import app.report.config.ReportSettings;
import app.task.Chain;
import app.task.TaskManager;
import app.transmit.TransmitDispatcher;
import app.transmit.Transmitter;
import app.upload.core.ProcessorManager;
import app.upload.core.TrafficStats;
import app.warn.EventCache;
import app.warn.WarnWorker;
import c.e.a.h.n.warning.ParamCacheFactory;
import report.callback.ReportResult;
import security.crypto.CryptoException;
import security.crypto.SecurityInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class EventDispatcher
        extends RequestBase
        implements ComponentCallbacks2, RequestConfig {

    private static final String TAG = "Dispatcher";
    /**
     * Name of the HandlerThread started in the constructor, whose looper backs mainHandler.
     */
    private static final String KEY_DISPATCHER = "v-dispatcher";
    /**
     * Placeholder appId used before a real one is known. Without force, init2 moves callbacks and
     * pending configs stored under it to the real appId, and getAppIdFromMessage maps it to the
     * manifest appId.
     */
    private static final String APP_ID_NONE = "@none@";

    /**
     * retryTimer and retryTask are both non-null only while the periodic retry timer runs.
     * isRetryTimerRunning checks both, and stopRetryTimer clears both.
     */
    public Timer retryTimer;
    public TimerTask retryTask;
    /**
     * Set true by each retry timer tick on the Timer thread and cleared by the first onSuspend
     * after it. Only one suspend per period is therefore counted, however many processors suspend.
     */
    public volatile boolean isNewRetryPeriodStart;
    public Context context;
    public UrlManager urlManager;
    /**
     * Supplies the main appId and the system-build flag. It is set only by initAppIdProvider, and
     * getPriority, getHost, initInner, isTrafficStatsReady and ConfigUpdater read it without a
     * null check, so init2 must have set it first.
     */
    public ManifestParser appIdProvider;
    public DaoFactory daoFactory;
    public Looper extraLooper;
    /**
     * Created in initInner; until then getDispatcher returns null and the lifecycle callbacks skip
     * their cache steps.
     */
    public WarnWorker warnWorker;
    public ConfigUpdater configUpdater;
    /**
     * Merged global settings. It stays null until setGlobalConfig receives a non-null config, and
     * it is handed to each new RemoteDataConfig and to the identifier source.
     */
    public BaseConfig globalConfig;
    public IdentifierSource identifierSource;
    public HttpRequestFactory httpRequestFactory;
    public ProcessInfo processInfo;
    public DeviceStateObserver deviceStateObserver;
    public ProcessLifecycleObserver lifecycleObserver;
    public TaskManager threadPool;
    /**
     * Becomes true at the end of initInner. While it is false, DispatchHandler rejects every
     * message code above 4 with result code 103.
     */
    public boolean initialized = false;
    /**
     * One ProcessorManager per event type, created on demand by getOrCreateDataProcessor and never
     * removed here.
     */
    public final SparseArray<ProcessorManager> dataProcessors;
    /**
     * Per-appId remote config. Whether an entry exists is what isAppIdConfigured and
     * rejectIfNotInit test.
     */
    public final Map<String, RemoteDataConfig> configs;
    /**
     * Configs set through setAppConfig before the appId has a RemoteDataConfig. getOrCreateConfig
     * removes and applies the entry for its appId.
     */
    public final Map<String, BaseConfig> pending;
    /**
     * One sampler per appId, created once by initTrafficStats2. processEvent2 and uploadAll reset
     * the sampler through isTrafficStatsReady.
     */
    public final Map<String, TrafficStats> trafficStats;
    public final Map<String, TransmitDispatcher> appIdCallbacks;
    /**
     * Per-appId interceptor lists returned by getTargets. Copy-on-write lists allow them to be
     * read while add or remove runs.
     */
    public final Map<String, CopyOnWriteArrayList<ValueResolver>> interceptors;
    /**
     * Turns true after the first event batch passes processEvent2. Automatic reports (codes 7 and
     * 17) do nothing until then.
     */
    public boolean processedEvent = false;
    /**
     * Counts retry periods that ended in a suspend since startRetryTimer last reset it. Reaching
     * the main config's retry count stops the timer.
     */
    public AtomicInteger currentRetryCount;

    /**
     * Registered with the ProcessLifecycleObserver in initInner. Foreground and background changes
     * become messages on mainHandler or calls into the event cache and Transmitter.
     */
    public final ProcessLifecycleObserver.ProcessStateListener mProcessStateListener
            = new ProcessLifecycleObserver.ProcessStateListener() {
        @Override
        public void onAppStart2() {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onAppStart()");
            }
        }

        @Override
        public void onAppResume2() {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onAppResume()");
            }
            // cancel timeout task
            mainHandler.removeMessages(17);
            // cancel flush timer
            EventCache dispatcher = getDispatcher();
            // Removing message 17 above cancels the 30000 ms background auto-report posted by
            // onAppPause, so returning to the foreground within that time triggers no report. The
            // cache's scheduled flush is also cancelled when a cache exists.
            if (dispatcher != null) {
                dispatcher.cancelFlush();
            }

            // The Transmitter is told of the resume only after the local timers are cancelled.
            Transmitter.getInstance().onAppResume();
        }

        @Override
        public void onAppPause() {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onAppPause()");
            }
            // report automatically if the app stays in background
            SdkMessage message = SdkMessage.obtain(17);
            // Type 1 becomes the trigger passed to manualReportAll when code 17 fires 30000 ms
            // later. Because it is not 2, the data-enabled check there is skipped and every
            // configured appId is reported.
            message.setType(1);
            message.sendDelayed(mainHandler, 30000L);
            // flush buffer events after pause.
            EventCache dispatcher = getDispatcher();
            // The event cache flushes 5000 ms after the pause. Code 14, sent next, makes every
            // ProcessorManager flushAll on the dispatcher thread right away.
            if (dispatcher != null) {
                dispatcher.scheduleFlush(5000L);
            }
            mainHandler.sendEmptyMessage(14);
            Transmitter.getInstance().onAppPause();
        }

        @Override
        public void onAppStop() {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onAppStop()");
            }
            // make sure the logs was saved to file.
            Logger.flush();
        }
    };
    /**
     * Passed with every ProcessorManager call, so processors can read configs, samplers and
     * callback holders kept here and report suspend or resume. getListener creates a holder when
     * none exists.
     */
    public final ProcessorManager.ProcessorProvider dataSink = new ProcessorManager.ProcessorProvider() {

        @Override
        public RemoteDataConfig getConfig(String appId) {
            return configs.get(appId);
        }

        @Override
        public TrafficStats getSampler(String appId) {
            return trafficStats.get(appId);
        }

        @Override
        public TransmitDispatcher getListener(String appId) {
            return getOrCreateCallbackHolder(appId);
        }

        @Override
        public void onSuspend(String appId) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onRetryFail appId: "
                        + appId + " isNewRetryPeriodStart: " + isNewRetryPeriodStart + " mCurrentRetryCount: "
                        + currentRetryCount.get());
            }

            // Only the first suspend after a timer tick counts, because the flag is cleared before
            // counting. The limit comes from the main appId's config, whichever appId suspended.
            // Example: retry count 3 and the count reset to 0; three periods that each end in a
            // suspend raise it to 3, and 3 >= 3 stops the timer.
            if (isNewRetryPeriodStart) {
                isNewRetryPeriodStart = false;
                RemoteDataConfig config = configs.get(appIdProvider.getAppId());
                if (config != null) {
                    int count = currentRetryCount.incrementAndGet();
                    if (count >= config.getRetryCount()) {
                        stopRetryTimer();
                    }
                }
            }
        }

        @Override
        public void onResume(String appId) {
            // Retry type 1 starts the retry timer only if it is idle. startImmeRetry ignores any
            // appId other than the main one.
            RemoteDataConfig config = configs.get(appId);
            if (config != null) {
                startImmeRetry(config, 1);
            }
        }
    };

    /**
     * 用于在网络状态,电量状态发生变化时  触发即时上报
     */
    public volatile long lastImmeRetryTime = -1L;
    /**
     * Handler on the v-dispatcher thread. Every SdkMessage sent by this class is processed there
     * by DispatchHandler.
     */
    public final Handler mainHandler;

    /**
     * The dispatcher thread starts here, before any init, so messages can be queued early. Codes 1
     * to 4 are handled at once, and higher codes are rejected until initInner finishes. Uncaught
     * exceptions on the thread go to the shared crash handler.
     */
    public EventDispatcher() {
        configs = new ConcurrentHashMap<>(4);
        pending = new HashMap<>(4);
        trafficStats = new HashMap<>(4);
        dataProcessors = new SparseArray<>(4);
        appIdCallbacks = new ConcurrentHashMap<>();
        interceptors = new HashMap<>();
        currentRetryCount = new AtomicInteger(0);
        HandlerThread thread = new HandlerThread(KEY_DISPATCHER);
        thread.setUncaughtExceptionHandler(CrashHandlers.getUncaughtHandler());
        thread.start();
        mainHandler = new DispatchHandler(thread.getLooper());
    }

    public final boolean isRetryTimerRunning() {
        return this.retryTimer != null && this.retryTask != null;
    }

    @Override
    public void onLowMemory() {
        if (Logger.debugEnabled) {
            Logger.info(TAG, "onLowMemory()");
        }
        SdkMessage message = SdkMessage.obtain(22);
        message.send(mainHandler);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only levels above TRIM_MEMORY_UI_HIDDEN (20) post code 21, for example
        // TRIM_MEMORY_BACKGROUND (40) or TRIM_MEMORY_COMPLETE (80). UI_HIDDEN itself and the
        // RUNNING_* levels are ignored.
        if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "onTrimMemory() level: " + level);
            }
            SdkMessage message = SdkMessage.obtain(21);
            message.setLevel(level);
            message.send(mainHandler);
        }
    }

    public final void initAppIdProvider(Context context) {
        // Keeps the first provider. Later calls and a null context leave it unchanged.
        if (appIdProvider == null) {
            if (context != null) {
                appIdProvider = ManifestParser.getInstance(context.getApplicationContext());
            }
        }
    }

    public final boolean initAppId2(String appId, String extend) {
        // The config is created or looked up first. The context and appId checks and all later
        // setup run only when getOrCreateConfig made a new config; an existing config returns true
        // at once.
        long time = SystemClock.elapsedRealtime();
        if (Logger.debugEnabled) {
            Logger.info(TAG, "starting init appId: " + appId + " detail config");
        }

        boolean createNew = getOrCreateConfig(context, appId);
        if (!createNew) {
            return true;
        }

        if (rejectIfNoContext(context, appId)) return false;
        if (rejectIfNullAppId(appId, "init")) return false;

        // The result is only logged. false means a sampler already existed for the appId.
        boolean rst = initTrafficStats2(context, appId);
        if (Logger.debugEnabled) {
            Logger.info(TAG, "initTrafficStats() of " + appId + ", result: " + rst);
        }
        identifierSource.setIdentifierIfAbsent(appId, extend);

        // Every appId except "65" posts code 20. That code builds, counts and commits the appId's
        // event cache on the dispatcher thread and reads configs.get(appId), which
        // getOrCreateConfig has already filled.
        if (!"65".equals(appId)) {
            SdkMessage message = SdkMessage.obtain(20);
            message.setAppId(appId);
            message.setContext(context);
            message.setVersion(extend);
            message.send(mainHandler);
        }
        // Runs for every newly configured appId, including "65".
        warnWorker.postWarn(appId);

        if (Logger.debugEnabled) {
            long offset = SystemClock.elapsedRealtime() - time;
            Logger.info(TAG, "config initAppId() use time: " + offset + " ms");
        }

        return true;
    }

    @Override
    public int getPriority(String appId) {
        // Bits come from the appId's own config when it allows collection, otherwise from the main
        // appId's config, otherwise from the OR of all configs. The appId's own param flags are
        // then cleared, and the result also goes to the appId's callback holder.
        String mainAppId = appIdProvider.getAppId();
        RemoteDataConfig mainConfig = configs.get(mainAppId);
        RemoteDataConfig config = configs.get(appId);

        int bitFlags = 0;
        // Only the appId's own config can disable bits; a missing config disables nothing.
        int disableFlags = config != null ? config.getParamFlags() : 0;

        if (config != null && config.isCollectAllowed()) {
            bitFlags = config.getBitFlags();
        } else if (mainConfig != null && mainConfig.isCollectAllowed()) {
            bitFlags = mainConfig.getBitFlags();
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "appId: " + appId + " not setIdentifiers() or setOverseaIdentifiers(), use main app("
                        + mainAppId + ") identifiers: 0x" + Integer.toHexString(bitFlags));
            }
        } else {
            // Any Throwable from the iteration ends the union early, keeping the bits ORed so far.
            // The method still continues with them.
            try {
                for (RemoteDataConfig i : configs.values()) {
                    if (i != null) {
                        bitFlags |= i.getBitFlags();
                    }
                }
            } catch (Throwable e) {
                if (Logger.debugEnabled) {
                    Logger.debug(TAG, "union of all configs", e);
                }
            }

            if (Logger.debugEnabled) {
                Logger.warn(TAG, "appId: " + appId + " not setIdentifiers() or setOverseaIdentifiers(), use all appId union identifiers: 0x" + Integer.toHexString(bitFlags));
            }
        }
        // Example: union 0b0111 with param flags 0b0010 gives 0b0111 & ~0b0010 = 0b0101.
        int realFlags = bitFlags & ~disableFlags;
        TransmitDispatcher dispatcher = getOrCreateCallbackHolder(appId);
        dispatcher.onCommonData(appId, this, realFlags, config);
        return realFlags;
    }

    public final boolean rejectIfNullAppId(String appId, String method) {
        // A null or empty appId produces result code 101. It goes to the "@none@" holder because
        // no holder can be keyed by the missing appId, and the true return tells callers to stop.
        if (TextUtils.isEmpty(appId)) {
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 101, method, " appId is null");
            result.setExceptionEnabled(true);
            getOrCreateCallbackHolder(APP_ID_NONE).dispatch(result);
            return true;
        }

        return false;
    }

    public final boolean isAppIdConfigured(String appId) {
        return configs.get(appId) != null;
    }

    public final void renameNoneAppId(String appId) {
        // hand callbacks registered before the appId was known over to it
        TransmitDispatcher nothing = appIdCallbacks.get(APP_ID_NONE);
        if (nothing != null) {
            appIdCallbacks.remove(APP_ID_NONE);
            appIdCallbacks.put(appId, nothing);
        }
    }

    public final TransmitDispatcher getOrCreateCallbackHolder(String appId) {
        // Creates a holder lazily, so error results for appIds that never registered a callback
        // still have a holder to go to.
        TransmitDispatcher holder = appIdCallbacks.get(appId);
        if (holder == null) {
            holder = new TransmitDispatcher();
            appIdCallbacks.put(appId, holder);
        }
        return holder;
    }

    public final int[] getEventTypes(String appId) {
        // AppId "65" maps to event type 104 only, and every other appId to 101, 102 and 103. These
        // lists decide which processors manual reports and retries touch.
        return !"65".equals(appId) ? new int[]{101, 102, 103} : new int[]{104};
    }

    @Override
    public boolean isEnabled() {
        // Reports the lifecycle observer's started state, so lifecycleObserver must exist, which
        // initInner ensures.
        return lifecycleObserver.isAppStarted();
    }

    @Override
    public boolean isRetryable() {
        // True as soon as any config allows collection. A Throwable during the iteration yields
        // false.
        try {
            for (RemoteDataConfig i : configs.values()) {
                if (i.isCollectAllowed()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "search any identifiers", e);
            }
        }
        return false;
    }

    @Override
    public TaskManager getResponseHandler() {
        return threadPool;
    }

    public final void stopRetryTimer() {
        // Safe to call repeatedly. Cancelling the Timer discards its scheduled tasks and ends its
        // thread once any running task finishes. Clearing both fields lets startRetryTimer build a
        // new timer.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }

        if (Logger.debugEnabled) {
            Logger.info(TAG, "imm events retry report timer stop !!!");
        }
    }

    public final boolean rejectIfNotInit(String appId, String method) {
        // A missing config produces result code 102 to the appId's own holder.
        if (configs.get(appId) == null) {
            String body = " failed!! " + appId + " not init!!!";
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 102, method, body);
            result.setExceptionEnabled(true);
            getOrCreateCallbackHolder(appId).dispatch(result);
            return true;
        }

        return false;
    }

    public final boolean initTrafficStats2(Context context, String appId) {
        // Returns true only when this call created the sampler.
        TrafficStats exist = trafficStats.get(appId);
        if (exist == null) {
            TrafficStats sampler = new TrafficStats(context, processInfo, appId);
            trafficStats.put(appId, sampler);
            return true;
        }

        return false;
    }

    @Override
    public ProcessInfo getConfig() {
        return processInfo;
    }

    public final void retryImmeFailedEvents() {
        // With no network the method returns early and leaves the timer running, so a later tick
        // can try again. Only the no-flush case at the end stops the timer.
        if (!NetworkUtils2.isNetworkReady()) {
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "retry upload imme failed events need to retry cancel !!!, Network is unAvailable!!!!");
            }
            return;
        }

        // With no configs the method also returns early without stopping the timer.
        if (configs.isEmpty()) {
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "upload imme failed events need to retry cancel !!!, mConfigImpls isEmpty!!!!");
            }
            return;
        }

        // Stays true unless at least one processor flushes for at least one appId. A tick that
        // hands off no work therefore stops the timer.
        boolean needStopRetry = true;
        for (String appId : configs.keySet()) {
            if (TextUtils.isEmpty(appId)) {
                if (Logger.debugEnabled) {
                    Logger.warn(TAG, "\'retry upload failure !!!," + "appId is null");
                }
                continue;
            }

            RemoteDataConfig appidConfig = configs.get(appId);
            // AppIds with remote upload disabled or retry off are skipped, and they do not keep
            // the timer alive.
            if (appidConfig.isRemoteDisabled()) {
                if (Logger.debugEnabled) {
                    Logger.warn(TAG, "upload imme failed events need to retry cancel !!!, Upload is Disable!!!!");
                }
                continue;
            }

            if (!appidConfig.isRetryEnabled()) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "appid = " + appId + "  not open retry report!");
                }
                continue;
            }

            int[] types = getEventTypes(appId);
            if (Logger.debugEnabled) {
                Logger.info(TAG, "appid = " + appId + " open retry report!!!!");
            }
            // Processors for the appId's event types are created here if they are missing.
            SparseArray<ProcessorManager> array = getDataProcessorsFor(types);
            int n = array.size();
            if (n == 0) continue;

            for (int i = 0; i < n; i++) {
                ProcessorManager dataProcessor = array.valueAt(i);
                if (dataProcessor == null) continue;
                // A rate-limited processor is skipped for this tick. If every processor is
                // limited, no flush happens and the timer stops.
                if (dataProcessor.isRateLimited(appId)) {
                    continue;
                }
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "upload imme failed events:" + "appid:" + appId);
                }
                dataProcessor.flushEvents(appId, dataSink);
                needStopRetry = false;
            }
        }
        if (needStopRetry) {
            stopRetryTimer();
        }
    }

    @Override
    public String getHost() {
        // The host reported to request code is the main appId from the manifest provider.
        return appIdProvider.getAppId();
    }

    @Override
    public IdentifierSource getCallbacks() {
        return identifierSource;
    }

    public void flushToDatabase(String appId) {
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "flush data to database for appId:" + appId);
        }
        // For a non-empty appId, calls cancelDelay for it on each ProcessorManager that already
        // exists. No processor is created here.
        if (!TextUtils.isEmpty(appId)) {
            for (int i = 0; i < dataProcessors.size(); i++) {
                ProcessorManager processor = dataProcessors.valueAt(i);
                if (processor != null) {
                    processor.cancelDelay(appId);
                }
            }
        }
    }

    @Override
    public List<ValueResolver> getTargets(String appId) {
        // Returns null for an appId that never had an interceptor added.
        return interceptors.get(appId);
    }

    @Override
    public Looper getLooper() {
        return mainHandler.getLooper();
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public final void init2(Context context, String appId, String extend, boolean force) {
        if (Logger.debugEnabled) {
            Logger.info(TAG, "init(context, appId, version), appId: " + appId + ", version: " + extend);
        }

        // Order of checks: context first (code 104), then appId (code 101). Both send their error
        // result and return without touching state.
        if (rejectIfNoContext(context, appId)) {
            return;
        }
        if (rejectIfNullAppId(appId, "init")) {
            return;
        }
        initAppIdProvider(context);
        // The placeholder resolves to the manifest appId, so initializing with "@none@" configures
        // the main appId.
        if (APP_ID_NONE.equals(appId)) {
            appId = appIdProvider.getAppId();
        }
        // An already configured appId returns without sending any callback result.
        if (isAppIdConfigured(appId)) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "current appId:" + appId + " is initialled!!");
            }
            return;
        }

        // Without force the appId becomes the provider's main appId, and callbacks and pending
        // configs queued under "@none@" move to it. With force all three stay as they are.
        if (!force) {
            appIdProvider.setAppId(appId);
            renameNoneAppId(appId);
            BaseConfig config = pending.get(APP_ID_NONE);
            if (config != null) {
                pending.remove(APP_ID_NONE);
                pending.put(appId, config);
            }
        }

        // initInner runs once. Afterwards appId "65" is configured first with a fixed version
        // string and its result ignored, then the caller's appId with extend or the package
        // version name. Success code 100 is sent only when that second initAppId2 returns true.
        if (initInner(context)) {
            String version = TextUtils.isEmpty(extend) ? VersionUtils.getVersionName(context) : extend;
            initAppId2("65", "3.2.1.3");
            if (initAppId2(appId, version)) {
                String body = "init appId " + appId + " successfully";
                TransmitDispatcher dispatcher = getOrCreateCallbackHolder(appId);
                ReportResult result = ReportResult.obtain();
                result.initWithEventName(appId, 100, "init", body);
                dispatcher.dispatch(result);
            }
        }
    }

    public void popTraceEvent(String appId, String traceId) {
        if (rejectIfInvalid(appId, "popTraceEvent")) {
            return;
        }
        // Trace operations always use the event type 101 processor, created if needed.
        ProcessorManager processor = getOrCreateDataProcessor(101);
        processor.uploadDelay(appId, dataSink, traceId);
    }

    public void removeInterceptor(String appId, ValueResolver interceptor) {
        // Removing from an appId with no list, or an interceptor not in it, changes nothing.
        if (interceptors.containsKey(appId) && interceptors.get(appId) != null) {
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "remove interceptor:" + interceptor);
            }
            interceptors.get(appId).remove(interceptor);
        }
    }

    public final ProcessorManager getOrCreateDataProcessor(int type) {
        ProcessorManager target = null;
        // Type -1 returns null without creating anything. Any other type gets a cached processor,
        // built with this.context, which is null until initInner has run.
        if (type != -1) {
            target = dataProcessors.get(type);
            if (target == null) {
                target = new ProcessorManager(this.context, this, type);
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "getDataProcessor() eventType: " + type);
                }
                dataProcessors.put(type, target);
            }
        }

        return target;
    }

    public void refreshId(String appId) {
        if (rejectIfNullAppId(appId, "refreshId")) return;
        if (rejectIfNoContext(context, appId)) return;
        RemoteDataConfig config = configs.get(appId);
        boolean ret = false;
        // A missing config counts as version status 0. Only when bit 0 of the status is set is ret
        // taken from isSupported. Example: status 3 gives 3 & 1 = 1, so the check runs; status 2
        // gives 0, so ret stays false. The result is only logged.
        if (((config != null ? config.getVersionStatus() : 0) & 1) != 0) {
            ret = identifierSource.isSupported();
        }
        if (Logger.debugEnabled) {
            Logger.info(TAG, "refresh id result: " + ret);
        }
    }

    public final boolean rejectIfInvalid(String appId, String method) {
        // Short-circuit: a null appId reports only code 101; otherwise a missing config reports
        // code 102.
        return rejectIfNullAppId(appId, method) || rejectIfNotInit(appId, method);
    }

    @Override
    public HttpRequestFactory getStorage() {
        return httpRequestFactory;
    }

    @Override
    public DaoFactory getCache() {
        return daoFactory;
    }

    public void unregisterCallback(String appId, BatchCallback callback) {
        if (rejectIfNullAppId(appId, "unRegisterCallback")) {
            return;
        }
        // A null callback removes the appId's whole holder with all its listeners; a non-null one
        // removes just that listener.
        if (callback == null) {
            appIdCallbacks.remove(appId);
        } else {
            TransmitDispatcher target = appIdCallbacks.get(appId);
            if (target != null) {
                target.removeListener(callback);
            }
        }
    }

    public final boolean rejectIfNoContext(Context context, String appId) {
        // A null context, or one whose application context is null, reports code 104 to the
        // appId's holder.
        if (context == null || context.getApplicationContext() == null) {
            String body = "context is null!!!";
            ReportResult result = ReportResult.obtain();
            result.initWithEventName(appId, 104, "init", body);
            result.setExceptionEnabled(true);
            getOrCreateCallbackHolder(appId).dispatch(result);
            return true;
        }

        return false;
    }

    public final void observeSystemChanges(BaseConfig config) {
        // The network listener is always registered. The screen and battery receivers depend on
        // config, and a null config stops after the network step. The method runs from initInner
        // and again from setGlobalConfig once deviceStateObserver exists.
        DeviceStateObserver.Callback<Boolean> callback = new DeviceStateObserver.Callback<Boolean>() {
            @Override
            public boolean onResult(Boolean info) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "current network available: " + info);
                }
                // A null or false availability does nothing and returns false. Only regaining the
                // network schedules a report.
                if (info == null || !info) {
                    return false;
                }

                // Network return uses trigger 2, so manualReportAll later skips appIds whose data
                // upload is disabled. Example: with no trigger in the last 60000 ms, code 7 is
                // posted after a random 0 to 59 s.
                long delay = TimeUnit.MINUTES.toMillis(1L);
                scheduleReportWithDelay(2, false, delay, "network change");
                return true;
            }
        };

        boolean enabled = deviceStateObserver.registerNetworkListener(callback);
        if (enabled && Logger.debugEnabled) {
            Logger.info(TAG, "observe network change success");
        }

        if (config == null) {
            return;
        }
        // When reporting is allowed with the screen off, the screen receiver is removed. Otherwise
        // a receiver is registered that only logs the state.
        if (config.isReportEnableScreenOff()) {
            boolean removed = deviceStateObserver.unregisterScreenReceiver();
            if (removed && Logger.debugEnabled) {
                Logger.info(TAG, "unObserve screen change success");
            }
        } else {
            callback = new DeviceStateObserver.Callback<Boolean>() {
                @Override
                public boolean onResult(Boolean info) {
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "current screenOn: " + info);
                    }
                    return true;
                }
            };
            boolean registed = deviceStateObserver.registerScreenReceiver(callback);
            if (registed && Logger.debugEnabled) {
                Logger.info(TAG, "observe screen change success");
            }
        }
        // The battery receiver is dropped only when low-power reporting is allowed and charging
        // reporting is not. Every other combination registers it.
        if (config.isReportEnableLowPower() && !config.isReportEnableBatteryCharging()) {
            boolean removed = deviceStateObserver.unregisterBatteryReceiver();
            if (removed && Logger.debugEnabled) {
                Logger.info(TAG, "unObserve battery change success");
            }
        } else {
            final BaseConfig final_config = config;
            DeviceStateObserver.Callback<DeviceStateObserver.BatteryState> batteryStateCallback = new DeviceStateObserver.Callback<DeviceStateObserver.BatteryState>() {
                @Override
                public boolean onResult(DeviceStateObserver.BatteryState info) {
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "current battery info: " + info);
                    }

                    // Any health other than BATTERY_HEALTH_GOOD skips scheduling but still returns
                    // true.
                    if (info.health != BatteryManager.BATTERY_HEALTH_GOOD) {
                        return true;
                    }
                    long delay = -1L;
                    // report while charging with enough power, or when full
                    if (info.status == BatteryManager.BATTERY_STATUS_CHARGING
                            && info.level >= 50) {
                        delay = TimeUnit.MINUTES.toMillis(3L);
                    } else if (info.status == BatteryManager.BATTERY_STATUS_FULL) {
                        delay = TimeUnit.MINUTES.toMillis(3L);
                    }

                    // delay stays -1 when the battery is discharging or charging below 50%, and
                    // then nothing is scheduled. Example: charging at 72% gives 180000 ms, so a
                    // trigger within the last 3 minutes suppresses this one.
                    if (delay > 0L) {
                        // Whether the battery trigger needs Wi-Fi comes from the config captured
                        // when the receiver was registered, not from later changes to
                        // globalConfig.
                        boolean wifi = final_config.isBatteryChargingOnlyWifi();
                        scheduleReportWithDelay(3, wifi, delay, "battery charging status change");
                    }
                    return true;
                }
            };
            boolean registed = deviceStateObserver.registerBatteryReceiver(batteryStateCallback);
            if (registed && Logger.debugEnabled) {
                Logger.info(TAG, "observe battery change success");
            }
        }
    }

    @Override
    public EventCache getDispatcher() {
        // Returns null before initInner creates the worker. The lifecycle callbacks check for
        // that.
        WarnWorker worker = this.warnWorker;
        if (worker != null) {
            return worker.getCacheManager();
        }
        return null;
    }

    public final boolean initInner(Context context) {
        // A second call returns true at once, so services are built only once per dispatcher.
        if (initialized) {
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "initInner() already init");
            }
            return true;
        }

        if (Logger.debugEnabled) {
            Logger.debug(TAG, "initInner() protocolType: " + 1);
        }

        // The context must be non-null; init2 checks it with rejectIfNoContext first. The
        // application context is kept from here on.
        this.context = context.getApplicationContext();
        long time = SystemClock.elapsedRealtime();
        // The logger is set up before the other services, so their timing and debug output are
        // available.
        Logger.init(this.context, false);
        if (Logger.debugEnabled) {
            Logger.info(TAG, "DLog init() use time: " + (SystemClock.elapsedRealtime() - time) + " ms");
        }

        processInfo = new ProcessInfo(this.context);
        configUpdater = new ConfigUpdater();
        // The identifier source receives globalConfig as it is now, which is null if
        // setGlobalConfig has not run yet. setGlobalConfig later re-initializes it.
        identifierSource = IdentifierManagerFactory.create(this.context, globalConfig, processInfo, this, 2);
        urlManager = new UrlManager(context);

        // lifecycle observer to manage reports of all appIds
        ProcessLifecycleObserver observer = new ProcessLifecycleObserver();
        // The listener is attached before register, so the first lifecycle callback already
        // reaches mProcessStateListener.
        observer.setListener(mProcessStateListener);
        observer.register(this.context);
        lifecycleObserver = observer;

        // save events in database
        DaoFactory.Builder builder = new DaoFactory.Builder(this.context);
        // The database name is the main appId, so appIdProvider must be set, which init2 does
        // through initAppIdProvider.
        builder.setDbName(appIdProvider.getAppId());
        builder.setLogger(Logger.debugEnabled ? new DbLogger() : null);
        builder.enableDebug();
        daoFactory = builder.build();

        // The DbHelper proxy needs the built DaoFactory. Each row it creates is a DbEntity, and
        // WarnWorker gets this helper.
        DbHelper dbHelper = daoFactory.createProxy(DbHelper.class, new DbProvider(this.context, processInfo), new Row.Creator() {
            @Override
            public Row create() {
                return DbEntity.create();
            }
        });

        // A second thread, v-extra-work, is started before WarnWorker receives its looper.
        HandlerThread extra = new HandlerThread("v-extra-work");
        extra.setUncaughtExceptionHandler(CrashHandlers.getUncaughtHandler());
        extra.start();
        extraLooper = extra.getLooper();
        warnWorker = new WarnWorker(this.context, dbHelper, extraLooper, processInfo);

        // secret stays false when SecurityInit throws or returns false. The value decides how
        // HttpRequestFactory is built.
        boolean secret = false;
        try {
            secret = SecurityInit.initialize(this.context);
        } catch (CryptoException e) {
            Logger.debug(TAG, "SecurityInit.initialize() exception!", e);
        }
        if (Logger.debugEnabled) {
            Logger.info(TAG, "SecurityInit.initialize() result: " + secret);
        }

        httpRequestFactory = new HttpRequestFactory(this.context, secret);

        // The observer must exist before observeSystemChanges runs, since that method dereferences
        // it.
        deviceStateObserver = new DeviceStateObserver(this.context);
        observeSystemChanges(globalConfig);

        threadPool = new TaskManager();
        // From here on the system delivers onTrimMemory and onLowMemory to this object.
        this.context.registerComponentCallbacks(this);
        // The flag flips only after every service above exists, so handler codes above 4 never see
        // partly built state.
        initialized = true;

        Transmitter.getInstance().init(this.context);
        return true;
    }

    /**
     * 初始化配置 同步执行 注意耗时!
     *
     * @return 创建配置结果
     */
    public boolean getOrCreateConfig(Context context, String appId) {
        // Returns true only when this call inserted the config. In both cases the pending entry
        // for the appId is removed and applied; setAppIdConfig gets null when nothing was pending.
        boolean create;

        RemoteDataConfig config = configs.get(appId);
        if (config == null) {
            // The new config captures globalConfig, the URL manager and the identifier source as
            // they are now, which is why initInner must run first.
            config = new RemoteDataConfig(context, appId, urlManager, globalConfig, processInfo, identifierSource, this);
            if (Logger.debugEnabled) {
                Logger.info(TAG, "old config: " + config.toString());
            }

            configs.put(appId, config);
            create = true;
        } else {
            create = false;
        }

        // commit pending config of the appId
        BaseConfig added = pending.remove(appId);
        config.setAppIdConfig(added);

        return create;
    }

    public void setGlobalConfig(BaseConfig config) {
        // The first non-null config is copied through its builder, and later ones are merged into
        // that copy. A ReportSettings value uses its own builder. A null config with no global
        // leaves globalConfig null.
        if (globalConfig != null) {
            globalConfig.mergeFrom(config);
        } else if (config instanceof ReportSettings) {
            globalConfig = ((ReportSettings) config).toBuilder().build();
        } else if (config != null) {
            globalConfig = config.toBuilder().build();
        }

        // Every existing RemoteDataConfig and the identifier source are re-initialized with the
        // merged result, even when nothing changed.
        for (ConfigInitializer task : configs.values()) {
            task.init(context, globalConfig);
        }
        ConfigInitializer identifiers = identifierSource;
        if (identifiers != null) {
            identifiers.init(context, globalConfig);
        }

        // Device observers are refreshed only after initInner has created deviceStateObserver.
        if (deviceStateObserver != null) {
            observeSystemChanges(globalConfig);
        }

        if (Logger.debugEnabled) {
            Logger.debug(TAG, "setGlobalConfig: " + config);
        }
    }

    public void setAppConfig(String appId, BaseConfig config) {
        // An initialized appId gets the config at once. Otherwise a builder copy waits in pending,
        // and later calls merge into that pending copy until getOrCreateConfig applies it.
        RemoteDataConfig target = configs.get(appId);
        if (target != null) {
            target.setAppIdConfig(config);
        } else {
            // keep as pending until the appId is initialized
            BaseConfig existed = pending.get(appId);
            if (existed != null) {
                existed.mergeFrom(config);
            } else if (config instanceof ReportConfig) {
                // ReportConfig values are copied with build2, other configs with build.
                ReportConfig o = ((ReportConfig) config).toBuilder().build2();
                pending.put(appId, o);
            } else if (config != null) {
                BaseConfig toAdd = config.toBuilder().build();
                pending.put(appId, toAdd);
            }
        }
    }

    public void setUserTag2(String appId, String userTag) {
        // identifierSource exists only after initInner. This runs from code 8, which
        // DispatchHandler accepts only when initialized.
        identifierSource.setIdentifier(appId, userTag);
        if (Logger.debugEnabled) {
            Logger.info(TAG, "setUserTag() appId: " + appId);
        }
    }

    public void onEvent2(String appId, List<AnalyticsEvent> events) {
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "onEvent:" + appId
                    + ", count: " + (events != null ? events.size() : "-1") + ", events:" + events);
        }

        if (rejectIfInvalid(appId, "onEvent")) {
            return;
        }
        // A null or empty list reports code 210 to the appId's holder and processes nothing.
        if (events == null || events.isEmpty()) {
            TransmitDispatcher dispatcher = getOrCreateCallbackHolder(appId);
            ReportResult r = ReportResult.obtain();
            r.initWithEventName(appId, 210, "onEvent", "null event!!!");
            dispatcher.dispatch(r);
            return;
        }
        // using first event to get dataProcessor
        AnalyticsEvent first = events.get(0);
        // The processor is chosen from the first event's category only, so a mixed list goes
        // wholly to that category's processor. A category of -1 yields a null processor, and
        // processEvent2 then returns false.
        ProcessorManager dataProcessor = getOrCreateDataProcessor(first.getCategory());
        boolean rst = processEvent2(dataProcessor, appId, events);
        if (!rst) {
            Logger.debug(TAG, "onEvent() process result is false!");
        }
    }

    public void manualReport2(String appId) {
        // Reports every event type of the appId: 104 for "65", otherwise 101 to 103.
        manualReportByTypes(appId, getEventTypes(appId));
    }

    public final boolean manualReportByTypes(String appId, int[] types) {
        if (rejectIfInvalid(appId, "manualReport")) {
            return false;
        }

        // Processors for the requested types are created if missing before the upload.
        SparseArray<ProcessorManager> array = getDataProcessorsFor(types);
        boolean rst = uploadAll(array, appId);
        if (!rst) {
            Logger.debug(TAG, "manualReport(appId, eventTypes) process result is false!");
        }
        return rst;
    }

    public final void manualReportAll(int eventType) {
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "manualReportAllAppId()");
        }

        for (String appId : configs.keySet()) {
            RemoteDataConfig config = configs.get(appId);
            // Only trigger 2 checks the data-enabled flag. Example: trigger 2 with
            // config.isDataEnabled() false skips that appId, while trigger 1 reports it anyway.
            boolean isNetTypeError = eventType == 2 && config != null && !config.isDataEnabled();
            if (!isNetTypeError) {
                manualReport2(appId);
            }
        }
    }

    public void requestCurrentPierceParams(String appId, ResultMapCallback callback) {
        if (rejectIfInvalid(appId, "requestCurrentPierceParams")) {
            return;
        }

        // A null callback is only logged; no result is sent to the appId's holder.
        if (callback == null) {
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "requestCurrentPierceParams of callback is null!!!");
            }
            return;
        }
        ProcessorManager pool = getOrCreateDataProcessor(101);
        pool.fetchMap(appId, dataSink, callback);
    }

    public void requestCurrentTraceId(String appId, ResultStringCallback callback) {
        if (rejectIfInvalid(appId, "requestCurrentTraceId")) {
            return;
        }

        if (callback == null) {
            if (Logger.debugEnabled) {
                Logger.warn(TAG, "requestCurrentTraceId of callback is null!!!");
            }
            return;
        }
        // The trace id comes from the event type 101 processor, as do the other trace operations.
        ProcessorManager pool = getOrCreateDataProcessor(101);
        pool.fetchString(appId, dataSink, callback);
    }

    public void cacheTraceEvent(String appId, String key, String value) {
        if (rejectIfInvalid(appId, "cacheTraceEvent")) {
            return;
        }
        ProcessorManager dataProcessor = getOrCreateDataProcessor(101);
        // Stores the key and value for the appId in the type 101 processor.
        dataProcessor.setProperty(appId, dataSink, key, value);
    }

    public void addInterceptor(String appId, ValueResolver interceptor) {
        // The list is created on first use. Adding the same interceptor twice keeps two entries.
        if (!interceptors.containsKey(appId)) {
            interceptors.put(appId, new CopyOnWriteArrayList<ValueResolver>());
        }
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "add interceptor:" + interceptor);
        }
        interceptors.get(appId).add(interceptor);
    }

    public final boolean processEvent2(ProcessorManager processor, String appId, List<AnalyticsEvent> event) {
        // Any invalid argument returns false before state changes. onEvent2 has already ensured
        // the appId has a config, which updateConfig below needs.
        if (processor == null || event == null || event.isEmpty() || TextUtils.isEmpty(appId)) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "processEvent() failed!! dataDispatcher: " + processor
                        + ", events: " + event.size() + ", appId: " + appId);
            }
            return false;
        }

        // check update
        RemoteDataConfig config = configs.get(appId);
        // The remote config is refreshed before the events are processed, so the processors see
        // any newly fetched settings. The refresh may perform a synchronous HTTP fetch.
        boolean updated = configUpdater.updateConfig(config);
        if (updated && Logger.debugEnabled) {
            Logger.info(TAG, "updateConfig() of appId: " + appId + " is success!!!");
        }

        // reset traffic stats
        TrafficStats stats = trafficStats.get(appId);
        // The traffic sampler must exist; initTrafficStats2 created it during initAppId2.
        updated = isTrafficStatsReady(stats);
        if (updated && Logger.debugEnabled) {
            Logger.info(TAG, "TrafficStats.reset() of appId: " + appId + ", result: " + updated);
        }

        // Set before the hand-off, which enables automatic reports from codes 7 and 17 from now
        // on.
        processedEvent = true;
        // The warn worker gets the chance to upload using appId "65"'s config, whichever appId
        // sent the events.
        warnWorker.tryUpload(appIdProvider.isSystemBuild(), configs.get("65"));

        return processor.processEvents(appId, dataSink, event);
    }

    public final boolean uploadAll(SparseArray<ProcessorManager> dataDispatcher, String appId) {
        int count = dataDispatcher.size();
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "upload:" + appId + ", dataProcessor size: " + count);
        }
        // After a non-empty appId passes, the method always returns true. Processor outcomes are
        // not collected.
        if (rejectIfNullAppId(appId, "manualReport")) return false;

        // check update
        RemoteDataConfig config = configs.get(appId);
        boolean rst = configUpdater.updateConfig(config);
        if (rst && Logger.debugEnabled) {
            Logger.info(TAG, "updateConfig() of appId: " + appId + ", result: " + rst);
        }

        // reset traffic stats
        TrafficStats stats = trafficStats.get(appId);
        rst = isTrafficStatsReady(stats);
        if (rst && Logger.debugEnabled) {
            Logger.info(TAG, "TrafficStats.reset() of appId: " + appId + ", result: " + rst);
        }

        // Each processor in the set uploads the appId's events through dataSink after the config
        // and sampler refresh above.
        for (int i = 0; i < count; i++) {
            ProcessorManager processor = dataDispatcher.valueAt(i);
            if (processor != null) {
                processor.manualReport(appId, dataSink);
            }
        }
        return true;
    }

    public final boolean isTrafficStatsReady(TrafficStats trafficStats) {
        // On non-system builds, a true resolveFileName returns false without any reset. Otherwise
        // the result is whether resetIfExpired reset the sampler.
        if (!appIdProvider.isSystemBuild() && trafficStats.resolveFileName()) {
            return false;
        }

        return trafficStats.resetIfExpired();
    }

    public final SparseArray<ProcessorManager> getDataProcessorsFor(int[] types) {
        // Processors are created for the listed types if missing. Type -1 yields none and is left
        // out of the array.
        SparseArray<ProcessorManager> array = new SparseArray<>();
        for (int type : types) {
            ProcessorManager processor = getOrCreateDataProcessor(type);
            if (processor != null) {
                array.put(type, processor);
            }
        }
        return array;
    }

    public final boolean rejectIfNotInitialized(int type, String method) {
        // Before initInner completes, result code 103 carrying the message type goes to the
        // "@none@" holder. The appId field is empty when no provider is set.
        if (!initialized) {
            String body = method + " failed!! must call after init()!!!";
            ManifestParser provider = appIdProvider;
            String appId = provider != null ? provider.getAppId() : "";
            TransmitDispatcher dispatcher = getOrCreateCallbackHolder(APP_ID_NONE);
            ReportResult result = ReportResult.obtain();
            result.initWithEventType(appId, 103, type, body);
            dispatcher.dispatch(result);
            return true;
        }

        return false;
    }

    @Override
    public ParamCacheFactory.ParamSink buildRequest(String appId, int type, boolean force) {
        // Delegates to the warn worker, so it needs initInner to have run.
        return warnWorker.getParamCache(context, appId, type, force);
    }

    public void registerAppIdCallback(String appId, BatchCallback callback) {
        if (rejectIfNullAppId(appId, "registerAppIdCallback")) {
            return;
        }
        // A null callback is ignored, unlike unregisterCallback, where null removes the holder.
        if (callback == null) {
            return;
        }

        TransmitDispatcher target = appIdCallbacks.get(appId);
        if (target == null) {
            target = new TransmitDispatcher();
            appIdCallbacks.put(appId, target);
        }

        target.addListener(callback);
    }

    public final void startImmeRetry(RemoteDataConfig config, int retryType) {
        if (Logger.debugEnabled) {
            Logger.info(TAG, "startImmeRetryTask appId: " + config.getAppId() + " retryType: " + retryType);
        }

        // only the main appId drives the retry timer
        if (!config.getAppId().equals(appIdProvider.getAppId())) {
            return;
        }

        // Type 1 (resume) starts the timer when idle. Type 2 (config parsed) restarts it only when
        // already running, so it picks up the new interval. With retry off or a retry count of 0,
        // the timer stops.
        if (config.isRetryEnabled() && config.getRetryCount() > 0) {
            if (retryType == 2 && isRetryTimerRunning()) {
                stopRetryTimer();
                startRetryTimer(config);
            } else if (retryType == 1) {
                startRetryTimer(config);
            }
        } else {
            stopRetryTimer();
        }
    }

    public final void scheduleReportWithDelay(int type, boolean wifiOnly, long delay, String reason) {
        // With Wi-Fi required, only Wi-Fi counts; otherwise any ready network. With no qualifying
        // network, nothing is scheduled and the timestamp is unchanged.
        boolean reporting = wifiOnly ? NetworkUtils2.isWifi() : NetworkUtils2.isNetworkReady();
        if (reporting) {
            // lastImmeRetryTime is shared by the network and battery triggers. Example: with delay
            // 60000 and the last trigger 45000 ms ago, this call is skipped; after 70000 ms it
            // proceeds.
            if (lastImmeRetryTime != -1L && SystemClock.elapsedRealtime() - lastImmeRetryTime < delay) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, reason + ", but time is not due!");
                }
                return;
            }

            lastImmeRetryTime = SystemClock.elapsedRealtime();
            // send report request after a random delay
            int rand = new Random().nextInt(60);
            if (Logger.debugEnabled) {
                Logger.info(TAG, reason + ", try send data after " + rand + "s");
            }
            SdkMessage report = SdkMessage.obtain(7);
            report.setType(type);
            report.sendDelayed(mainHandler, TimeUnit.SECONDS.toMillis(rand));
        }
    }

    public final void startRetryTimer(RemoteDataConfig config) {
        // A running timer is left as it is, and its count is not reset.
        if (!isRetryTimerRunning()) {
            // reset for new period
            currentRetryCount.set(0);

            // The interval in seconds is raised to at least 5. Example: getRetryTimes() of 3
            // becomes 5, so the first tick comes after 5000 ms and later ticks every 5000 ms.
            int timeCycle = config.getRetryTimes();
            if (timeCycle < 5) {
                if (Logger.debugEnabled) {
                    Logger.warn(TAG, "timeCycle is less then 5s!!!!");
                }
                timeCycle = 5;
            }

            retryTimer = new Timer();
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    isNewRetryPeriodStart = true;
                    SdkMessage message = SdkMessage.obtain(23);
                    message.send(mainHandler);
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "retry report schedule run...");
                    }
                }
            };

            retryTimer.schedule(retryTask, timeCycle * 1000, timeCycle * 1000);
            if (Logger.debugEnabled)
                Logger.info(TAG, "imm failure events retry report timer  started !!!,timeCycle : " + timeCycle);

        } else {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "imm failure events retry report timer is running now!!!");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Runs on the v-dispatcher looper and maps each message code to one method of the outer class.
     * Codes up to 4 (callback registration, global config, app config, init) are handled before
     * initInner. Messages that reach the switch are recycled afterwards, including unknown codes.
     */
    public class DispatchHandler extends NamedHandler<SdkMessage> {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public boolean onHandle(int msgType, SdkMessage args) {
            boolean result = false;
            // Only codes above 4 need initialization. A rejected message returns false at once.
            if (msgType > 4 && rejectIfNotInitialized(msgType, "handleMessage:" + msgType)) {
                return false;
            }
            switch (msgType) {
                case 1: {
                    String appId = getAppIdFromMessage(args);
                    registerAppIdCallback(appId, args.getCallback());
                    result = true;
                    break;
                }
                case 2:
                    setGlobalConfig(args.getListener());
                    result = true;
                    break;
                case 3: {
                    String appId = getAppIdFromMessage(args);
                    setAppConfig(appId, args.getListener());
                    result = true;
                    break;
                }
                case 4:
                    // The message's enabled flag is passed to init2 as force.
                    init2(args.getContext(), args.getAppId(), args.getVersion(), args.isEnabled());
                    result = true;
                    break;
                case 5: {
                    String appId = getAppIdFromMessage(args);
                    onEvent2(appId, args.getBeans());
                    result = true;
                    break;
                }
                case 6: {
                    String appId = getAppIdFromMessage(args);
                    int eventType = args.getEventType();
                    // An event type of -1 reports all the appId's types; any other value reports
                    // just that one type.
                    if (eventType == -1) {
                        manualReport2(appId);
                    } else {
                        manualReportByTypes(appId, new int[]{eventType});
                    }
                    result = true;
                    break;
                }
                case 7:
                // Code 7 (scheduled network, battery or other trigger) and code 17 (background
                // timeout) share this path. The message type is the trigger passed on, and nothing
                // is reported before the first event.
                case 17: {
                    int trigger = args.getType();
                    if (processedEvent) {
                        manualReportAll(trigger);
                    } else if (Logger.debugEnabled) {
                        Logger.info(TAG, "auto report failed!!! type: " + trigger + ", the processedEvent is false.");
                    }
                    result = true;
                    break;
                }
                case 8: {
                    String appId = getAppIdFromMessage(args);
                    setUserTag2(appId, args.getUserTag());
                    result = true;
                    break;
                }
                case 9: {
                    String appId = getAppIdFromMessage(args);
                    refreshId(appId);
                    result = true;
                    break;
                }
                case 10: {
                    String appId = getAppIdFromMessage(args);
                    requestCurrentPierceParams(appId, args.getExtra());
                    result = true;
                    break;
                }
                case 11: {
                    String appId = getAppIdFromMessage(args);
                    requestCurrentTraceId(appId, args.getInfo());
                    result = true;
                    break;
                }
                case 12: {
                    String appId = getAppIdFromMessage(args);
                    cacheTraceEvent(appId, args.getKey(), args.getValue());
                    result = true;
                    break;
                }
                case 13: {
                    String appId = getAppIdFromMessage(args);
                    popTraceEvent(appId, args.getKey());
                    result = true;
                    break;
                }
                case 14: {
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "app enter background");
                    }
                    // Code 14 is posted by onAppPause and makes every existing processor flush
                    // everything.
                    for (int i = 0; i < dataProcessors.size(); i++) {
                        dataProcessors.valueAt(i).flushAll();
                    }
                    result = true;
                    break;
                }
                case 15: {
                    String appId = getAppIdFromMessage(args);
                    BatchCallback callback = args.getCallback();
                    unregisterCallback(appId, callback);
                    result = true;
                    break;
                }
                case 16: {
                    String appId = getAppIdFromMessage(args);
                    flushToDatabase(appId);
                    result = true;
                    break;
                }
                case 18: {
                    String appId = getAppIdFromMessage(args);
                    ValueResolver interceptor = args.getConfig();
                    addInterceptor(appId, interceptor);
                    result = true;
                    break;
                }
                case 19: {
                    String appId = getAppIdFromMessage(args);
                    ValueResolver interceptor = args.getConfig();
                    removeInterceptor(appId, interceptor);
                    result = true;
                    break;
                }
                case 20: {
                    String appId = getAppIdFromMessage(args);
                    String token = args.getVersion();
                    Context context = args.getContext();
                    // Code 20 is posted by initAppId2 only after the appId's config was created,
                    // so configs.get(appId) is present here.
                    warnWorker.getEventCache(context, appId, token, configs.get(appId).isDataEnabled())
                            .countSuccess()
                            .commitAll();
                    result = true;
                    break;
                }
                case 21: {
                    // The trim level sets the size of the thread pool and the object pools used by
                    // this code.
                    int level = args.getLevel();
                    threadPool.setPoolSize(level);
                    SdkMessage.recycleType(level);
                    ReportResult.initPool(level);
                    CacheItem.trimByLevel(level);
                    DbEntity.trimByLevel(level);
                    EventRecord.trimByLevel(level);
                    Chain.setPoolSize(level);
                    result = true;
                    break;
                }
                case 22: {
                    // Code 22 releases the thread pool and empties the same object pools
                    // completely.
                    threadPool.releaseAll();
                    SdkMessage.recyclePool();
                    ReportResult.releasePool();
                    CacheItem.clearAll();
                    DbEntity.clearAll();
                    EventRecord.clearAll();
                    Chain.clearPool();
                    result = true;
                    break;
                }
                case 23: {
                    // Code 23 comes from the retry timer task.
                    retryImmeFailedEvents();
                    result = true;
                    break;
                }
                default:
                    break;
            }

            if (args != null) {
                args.recycle();
            }
            return result;
        }

        public final String getAppIdFromMessage(SdkMessage args) {
            // Maps the "@none@" placeholder to the manifest appId once a provider exists; any
            // other appId passes through unchanged.
            String appId = args.getAppId();
            return APP_ID_NONE.equals(appId) && appIdProvider != null ?
                    appIdProvider.getAppId() : appId;
        }

        @Override
        public String getTag() {
            return "DispatcherHandler";
        }
    }

    /**
     * Uses the outer dispatcher's context, appIdProvider and startImmeRetry, and is created in
     * initInner.
     */
    public class ConfigUpdater {

        public ConfigUpdater() {
        }

        public boolean updateConfig(RemoteDataConfig config) {
            // Returns true only when a config fetch actually ran. Disabled remote upload, no
            // network or an expired persistent state each return false before any request.
            if (config.isRemoteDisabled()) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "disabled report event, don't update config of http!");
                }
                return false;
            }

            if (!NetworkUtils2.isNetworkReady()) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "network is unavailable, don't update config of http!");
                }
                return false;
            }

            boolean isSystemBuild = appIdProvider.isSystemBuild();
            // When isPersistentExpired reports true, no update is attempted in this call.
            if (config.isPersistentExpired(isSystemBuild)) {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "updateConfig isUpdated\uff1a " + config.isPersistentExpired(isSystemBuild));
                }
                return false;
            }

            // 0: config unchanged, 1: new version available, 2: version unknown, request api config
            int versionStatus;
            long versionId;
            // Only for one fixed Build.BRAND value, compared case-insensitively, with push not
            // forbidden and force time not expired, is the unify version query used. Every other
            // device goes straight to status 2.
            if ("examplebrand".equalsIgnoreCase(Build.BRAND) && !config.isPushForbid() && !config.isForceTimeExpired()) {
                if (config.isPushExpired()) {
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "push refresh expired, request unify config");
                    }

                    // The unify query runs synchronously on this thread. A null result counts as
                    // version 0.
                    Long unifyVersionId = new UnifyConfigTask(context, config.getAppId(),
                            appIdProvider.getAppId()).call();
                    if (unifyVersionId != null) {
                        versionId = unifyVersionId;
                    } else {
                        versionId = 0L;
                    }
                    long lastVersionId = config.getVidValue();
                    if (Logger.debugEnabled) {
                        Logger.info(TAG, "query unify config versionId: "
                                + versionId
                                + ", last versionId: " + lastVersionId);
                    }
                    // The push update time is stamped and committed whatever the query returned.
                    config.setLastPushUpdateTime(System.currentTimeMillis());
                    config.commitAll();
                    // Example: version 0 gives status 2; 1200 against a last value of 1100 gives
                    // status 1; equal values give status 0.
                    if (versionId <= 0L) {
                        versionStatus = 2;
                    } else if (versionId != lastVersionId) {
                        versionStatus = 1;
                    } else {
                        versionStatus = 0;
                    }
                } else {
                    versionStatus = 0;
                    versionId = 0L;
                }
            } else {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "brand: " + Build.BRAND + ", request api config");
                }
                versionId = 0L;
                versionStatus = 2;
            }

            // Every call that gets past the guards reaches this point, including status 0 with no
            // fetch.
            config.setPersistentTime(true);

            if (versionStatus != 0) {
                // Status 2 fetches only once the refresh window has expired. Status 1 always
                // fetches.
                if (versionStatus == 2 && !config.isRefreshExpired()) {
                    return false;
                }
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "api config real request!");
                }
                // The fetch runs synchronously through run(). Once the config is parsed,
                // startImmeRetry with type 2 restarts a running retry timer with the new interval.
                ConfigFetchTask task = new ConfigFetchTask(config, versionId, EventDispatcher.this, new ConfigFetchTask.ConfigCallback() {

                    @Override
                    public void onParsed(RemoteDataConfig config) {
                        super.onParsed(config);
                        startImmeRetry(config, 2);
                    }
                });
                task.run();
                return true;
            }

            return false;
        }
    }
}
