/*
 * Drives one app's event pipeline by building Chain objects from TaskManager tasks and starting
 * them on three runners: the shared serial runner, the storage runner and the default pool. Events
 * wait in three in-memory queues, immediate, delayed and white-list, and the ChainContext
 * accessors give the chain tasks access to those queues, the counters, storage, sampler and rate
 * limiter. A Handler on the request config's looper turns results into deferred work: a delayed
 * upload, a flush of cached events to storage, or a scheduled upload. Each chain's dispatcher may
 * start a follow-up chain and then forwards the result to the callback supplied at construction.
 */
package app.upload.core;

import android.os.Handler;
import android.os.Looper;

import app.callback.ResultMapCallback;
import app.callback.ResultStringCallback;
import app.config2.CommonUtils;
import app.config2.NetworkUtils2;
import app.config.RemoteDataConfig;
import app.core.Topics;
import app.db.CacheStore;
import app.db.EventQueue;
import app.db.Delivery;
import c.e.a.h.n.warning.ParamCacheFactory;
import app.event.AnalyticsEvent;
import app.event.convert.EventConverter;
import app.handler.NamedHandler;
import app.http.RequestConfig;
import app.log.Logger;
import app.task.Chain;
import app.task.TaskManager;
import app.trace.stash.NullTraceStash;
import app.trace.stash.TraceStash;
import app.trace.stash.TraceStashApi;
import app.transmit.TransmitDispatcher;
import app.util.executor.TaskRunner;
import app.util.executor.ThreadPools;
import report.callback.ReportResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadProcessor implements ChainContext {

    public TransmitDispatcher callback;
    public final CacheStore storage;
    public final EventConverter cacheStrategy;
    public int eventType;
    public TraceStashApi dataHandler;
    public Handler handler;
    public final RemoteDataConfig appConfig;
    public final TrafficStats filter;
    public final Delivery rateLimiter;
    /**
     * executor is the serial runner and uploadExecutor the storage runner handed in by the
     * manager; each chain places its tasks on one of these or on the default pool.
     */
    public final TaskRunner executor, uploadExecutor;
    public final TaskManager requestFactory;
    public final RequestConfig sdkConfig;
    /**
     * Exposed as the sending count; uploadDelay starts a new chain only while it is zero, unless
     * the call is a continuation.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Returned by getCounter for type 10 and for any unknown type; it starts at the pool size
     * rather than at zero.
     */
    public AtomicInteger immediateCount = new AtomicInteger(CommonUtils.POOL_SIZE);
    public AtomicInteger delayCount = new AtomicInteger(0);
    public EventQueue<AnalyticsEvent> immeQueue;
    public EventQueue<AnalyticsEvent> delayQueue;
    public EventQueue<AnalyticsEvent> whiteQueue;

    public UploadProcessor(RequestConfig config, TaskRunner executor, RemoteDataConfig appConfig,
                           CacheStore storage, EventConverter cacheStrategy, TrafficStats filter, int eventType,
                           TransmitDispatcher callback, TaskRunner uploadExecutor) {
        this.sdkConfig = config;
        this.storage = storage;
        this.cacheStrategy = cacheStrategy;
        this.filter = filter;
        this.executor = executor;
        this.appConfig = appConfig;
        this.eventType = eventType;
        this.requestFactory = config.getResponseHandler();
        // Messages are handled on the looper taken from the request config, so the dispatchers
        // below can post to it from any thread.
        this.handler = new ProcessorHandler(config.getLooper());
        this.callback = callback;
        // Queue names combine the app id with the mode name of the event type and a suffix, giving
        // each app and type three distinct queues.
        this.immeQueue = new EventQueue<>(this.appConfig.getAppId(), CommonUtils.getModeName(this.eventType) + "-imme");
        this.delayQueue = new EventQueue<>(this.appConfig.getAppId(), CommonUtils.getModeName(this.eventType) + "-delay");
        this.whiteQueue = new EventQueue<>(this.appConfig.getAppId(), CommonUtils.getModeName(this.eventType) + "-white");
        this.uploadExecutor = uploadExecutor;
        // Built from the app config; the manager's isRateLimited reads it through getDelivery.
        this.rateLimiter = new Delivery(this.appConfig);
        // Only event type 101 keeps real trace data; other types get a NullTraceStash.
        if(this.eventType == 101){
            dataHandler = new TraceStash();
        }else{
            dataHandler = new NullTraceStash();
        }
    }

    /**
     * Removing the pending flush message first keeps the flush done here from running again when
     * that message would have fired.
     */
    public void cancelAndFlush() {
        if (this.handler.hasMessages(3)) {
            this.handler.removeMessages(3);
        }
        flushCacheToDb();
    }

    /**
     * Unlike flushCacheToDb, results go straight to the external callback, so a limitReport result
     * here does not start a delayed upload.
     */
    public void flushAllCache() {
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), this.callback);
        chain.setAppId("flushAllCacheToDb");
        chain.addTask(requestFactory.obtainPopAllCacheTask(true), executor);
        chain.insertTask(requestFactory.obtainStorageTask(false), uploadExecutor, true);
        chain.setPayload("");
        chain.start();
    }

    public boolean manualReport() {
        return uploadDelay("manualReport");
    }

    /**
     * Runs on the serial runner, so it is ordered after any property writes queued before it; the
     * string is passed on to removeFirstTrace.
     */
    public void uploadDelayAsync(final String appid) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                dataHandler.removeFirstTrace(appid);
            }
        });
    }

    public void setProperty(final String k, final String v) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                dataHandler.cacheTraceEvent(k, v);
            }
        });
    }

    /**
     * The lookup runs on the serial runner and the callback is invoked on that thread; with a null
     * callback the lookup still runs and its result is discarded.
     */
    public void fetchMap(final ResultMapCallback resultCallback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = dataHandler.getCommitPierceParams2();
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Same threading and null handling as fetchMap, asking the stash for the trace id with true.
     */
    public void fetchString(final ResultStringCallback resultCallback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = dataHandler.getTraceId2(true);
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Type 10 counts immediate plus white-list events, 11 counts delayed events, and any other
     * type counts zero.
     */
    public int countCached(int type) {
        switch (type) {
            case 10:
                return this.immeQueue.size() + this.whiteQueue.size();
            case 11:
                return this.delayQueue.size();
            default:
                return 0;
        }
    }

    /**
     * Drains the immediate and white-list queues into one list and hands it to a storage-only
     * chain; when both are empty, no chain is started.
     */
    public void releaseMemory() {
        List<AnalyticsEvent> imme = this.immeQueue.takeAll();
        int size = 0;
        if (imme != null) {
            size += imme.size();
        }
        List<AnalyticsEvent> white = this.whiteQueue.takeAll();
        if (white != null) {
            size += white.size();
        }
        if (size <= 0) {
            return;
        }
        List<AnalyticsEvent> merged = new ArrayList<>(size);
        if (imme != null) {
            merged.addAll(imme);
        }
        if (white != null) {
            merged.addAll(white);
        }
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
            @Override
            public void dispatch(ReportResult result) {
                String name = result.getEventName();
                // A limitReport result either unsubscribes the app's topic, when the strategy flag
                // is set, or starts a delayed upload labelled limitReport.
                if ("limitReport".equals(name)) {
                    if (getPolicy().isStrategyEnabled()) {
                        if (Logger.debugEnabled) {
                            Logger.info("DataProcessor", "manualReport from cross report");
                        }
                        Topics.unsubscribe(getPolicy().getAppId());
                    } else {
                        uploadDelay(name);
                    }
                }
                getCallback(UploadProcessor.this).dispatch(result);
            }
        });
        chain.setAppId("releaseMem");
        chain.insertTask(requestFactory.obtainStorageTask(true), uploadExecutor, true);
        chain.setPayload(merged);
        chain.start();
    }

    /**
     * The return value only says whether a chain was started; a null or empty list is rejected
     * before any work.
     */
    public boolean processEvents(List<AnalyticsEvent> events) {
        if (events == null || events.size() == 0) {
            return false;
        }
        if (Logger.debugEnabled) {
            Logger.info("DataProcessor", "processEvent() appId " + this.appConfig.getAppId() + ", count: " +
                    events
                            .size() + ", events:" + events);
        }
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
            @Override
            public void dispatch(ReportResult result) {
                // On code 2000 an immediate upload starts at once if the network is ready;
                // otherwise a flush is scheduled 500 ms later.
                if (2000 == result.getCode()) {
                    if (NetworkUtils2.isNetworkReady()) {
                        markImmeUpload(false);
                    } else {
                        // The hasMessages guards keep at most one pending message of each kind, so
                        // a burst of results cannot stack duplicate flushes or uploads.
                        if (!getHandler(UploadProcessor.this).hasMessages(3)) {
                            getHandler(UploadProcessor.this).sendEmptyMessageDelayed(3, 500L);
                        }
                    }

                } else if (1000 == result.getCode()) {
                    // On code 1000 a delayed upload is scheduled after the app's delay interval,
                    // except for app id "65", and a flush is scheduled 500 ms later in every case.
                    if (!"65".equals(getAppConfig(UploadProcessor.this).getAppId())) {
                        long delayInterval = getAppConfig(UploadProcessor.this).getDelayMillis();
                        if (!getHandler(UploadProcessor.this).hasMessages(2)) {
                            getHandler(UploadProcessor.this).sendEmptyMessageDelayed(2, delayInterval);
                        }
                    }
                    if (!getHandler(UploadProcessor.this).hasMessages(3)) {
                        getHandler(UploadProcessor.this).sendEmptyMessageDelayed(3, 500L);
                    }
                }
                getCallback(UploadProcessor.this).dispatch(result);
            }
        });
        chain.setAppId("processEvent");
        // The check, init and filter tasks all run on the serial runner, in the order they are
        // added.
        chain.addTask(requestFactory.obtainCheckForbidTask(), executor);
        chain.addTask(requestFactory.obtainEventInitTask(), executor);
        chain.addTask(requestFactory.obtainFilterTask(), executor);
        chain.setPayload(events);
        chain.start();
        return true;
    }

    /**
     * Returns false without starting anything when the request config is not retryable.
     */
    public boolean uploadDelay(String method) {
        if (!sdkConfig.isRetryable()) {
            if (Logger.debugEnabled) {
                Logger.error("DataProcessor", "uploadDelay() failed!!! has not setIdentifiers() or" +
                        " setOverseaIdentifiers(), eventType: " + this.eventType + ", appId: " + this.appConfig.getAppId
                        ());
            }
            return false;
        }
        int size = this.delayCount.get();
        int sendingSize = this.pendingCount.get();
        // Example: with pendingCount at 2, a call labelled delayReport is ignored and returns
        // false, while uploadDelayContinue still starts a chain.
        if (0 == sendingSize || "uploadDelayContinue".equals(method)) {
            if (Logger.debugEnabled) {
                Logger.debug("DataProcessor", "uploadDelay , action : " + method + ", appid " + this.appConfig
                        .getAppId() + " , eventType :  " + this.eventType + " current has delay connection : " + size);
            }
            Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
                @Override
                public void dispatch(ReportResult result) {
                    // A continuation result with code 1001 starts another continuation chain that
                    // bypasses the pending check, and this repeats until a result no longer
                    // matches.
                    if ("uploadDelayContinue".equals(result.getEventName()) && result.getCode() == 1001) {
                        uploadDelay("uploadDelayContinue");
                    }
                    getCallback(UploadProcessor.this).dispatch(result);
                }
            });
            chain.setAppId("uploadDelay");
            // Only the upload step runs on the default pool; the pop runs on the serial runner,
            // and the storage, query and update steps run on the storage runner.
            chain.addTask(requestFactory.obtainDelayEventPopTask(), executor);
            chain.insertTask(requestFactory.obtainStorageTask(false), uploadExecutor, true);
            chain.insertTask(requestFactory.obtainQueryTask(method), uploadExecutor, true);
            chain.insertTask(requestFactory.obtainDelayUploadTask(method), ThreadPools.getDefault(), true);
            chain.insertTask(requestFactory.obtainUpdateStorageTask(method), uploadExecutor, true);
            // The payload is the app config's upload size, read when the chain is built.
            chain.setPayload(getPolicy().getUpSize());
            chain.start();
            return true;
        }
        if (Logger.debugEnabled) {
            Logger.debug("DataProcessor", "uploadDelay , action : " + method + ", appid " + this.appConfig
                    .getAppId() + " , eventType :  " + this.eventType + " ,this action ignore , still has delay " +
                    "sending count :" + sendingSize);
        }
        return false;
    }

    public final void flushCacheToDb() {
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
            @Override
            public void dispatch(ReportResult result) {
                String name = result.getEventName();
                // Handles limitReport results the same way the releaseMemory dispatcher does.
                if ("limitReport".equals(name)) {
                    if (getPolicy().isStrategyEnabled()) {
                        if (Logger.debugEnabled) {
                            Logger.info("DataProcessor", "manualReport from cross report");
                        }
                        Topics.unsubscribe(getPolicy().getAppId());
                    } else {
                        uploadDelay(name);
                    }
                }
                getCallback(UploadProcessor.this).dispatch(result);
            }
        });
        chain.setAppId("flushCacheToDb");
        // Pops with false and stores with true, the reverse of the flags flushAllCache uses.
        chain.addTask(requestFactory.obtainPopAllCacheTask(false), executor);
        chain.insertTask(requestFactory.obtainStorageTask(true), uploadExecutor, true);
        chain.setPayload("");
        chain.start();
    }

    /**
     * did is passed only to the pop task that opens the chain.
     */
    public final void immeUpload(boolean did) {
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
            @Override
            public void dispatch(ReportResult result) {
                int code = result.getCode();
                // Example: code 200 or 204 starts another immediate upload with true, while 199 or
                // 210 does not.
                boolean switchToDelay = 200 == code || (code >= 201 && code <= 209);
                if (switchToDelay) {
                    markImmeUpload(true);
                }
                getCallback(UploadProcessor.this).dispatch(result);
            }
        });
        chain.setAppId("immeUpload");
        chain.addTask(requestFactory.obtainImmEventPopTask(did), executor);
        chain.addTask(requestFactory.obtainImmMergeTask(), uploadExecutor);
        // Only the network upload uses the default pool; merge, result handling and storage stay
        // on the storage runner.
        chain.insertTask(requestFactory.obtainImmUploadTask(), ThreadPools.getDefault(), true);
        chain.insertTask(requestFactory.obtainImmResultHandleTask(), uploadExecutor, true);
        chain.insertTask(requestFactory.obtainStorageTask(false), uploadExecutor, true);
        chain.setPayload("");
        chain.start();
    }

    /**
     * A retry chain whose results are forwarded unchanged, with no follow-up scheduling.
     */
    public void retryImmeUpload() {
        Chain chain = Chain.obtain(this.sdkConfig, this, getDataWarn(), new TransmitDispatcher() {
            @Override
            public void dispatch(ReportResult result) {
                getCallback(UploadProcessor.this).dispatch(result);
            }
        });
        chain.setAppId("retry-immeUpload");
        chain.addTask(requestFactory.obtainImmRetryTask(), uploadExecutor);
        chain.insertTask(requestFactory.obtainImmRetryUploadTask(), ThreadPools.getDefault(), true);
        chain.insertTask(requestFactory.obtainImmUploadCleanupTask(), uploadExecutor, true);
        chain.setPayload("");
        chain.start();
    }

    /**
     * Called once as each chain is built; apps outside the sample get the empty sink from
     * ParamCacheFactory instead of a built request.
     */
    public final ParamCacheFactory.ParamSink getDataWarn() {
        if (this.appConfig.isSamplingHit()) {
            return sdkConfig.buildRequest(this.appConfig.getAppId(), this.eventType, this.appConfig.isSamplingHit());
        } else {
            if (Logger.debugEnabled) {
                Logger.info("DataProcessor", "getDataWarn appId:" + this.appConfig.getAppId() + ",out of sample, " +
                        "return emptyWarn");
            }
            return ParamCacheFactory.getEmpty();
        }
    }

    /**
     * Posts a scheduled delayed upload to the handler, removing any pending one first, so repeated
     * calls leave at most one queued.
     */
    @Override
    public void setAppId(String appId) {
        if (handler.hasMessages(4)) {
            handler.removeMessages(4);
        }
        this.handler.sendEmptyMessage(4);
    }

    @Override
    public int getEventType() {
        return this.eventType;
    }

    @Override
    public AtomicInteger getSendingCount() {
        return this.pendingCount;
    }

    @Override
    public Delivery getDelivery() {
        return this.rateLimiter;
    }

    @Override
    public CacheStore getStorage() {
        return this.storage;
    }

    @Override
    public TrafficStats getTraffic() {
        return this.filter;
    }

    @Override
    public EventConverter getConfig() {
        return this.cacheStrategy;
    }

    @Override
    public RemoteDataConfig getPolicy() {
        return this.appConfig;
    }

    @Override
    public TraceStashApi getEventCache() {
        return this.dataHandler;
    }

    /**
     * Type 10 and unknown types share the immediate counter; only 11 selects the delay counter.
     */
    @Override
    public AtomicInteger getCounter(int type) {
        switch (type) {
            case 10:
                return this.immediateCount;
            case 11:
                return this.delayCount;
            default:
                return this.immediateCount;
        }
    }

    /**
     * The white-list flag wins over the type; without it, 10 selects the immediate queue and every
     * other type the delayed queue.
     */
    @Override
    public EventQueue<AnalyticsEvent> getQueue(int type, boolean isWhiteList) {
        if (isWhiteList) {
            return this.whiteQueue;
        }
        if (10 == type) {
            return this.immeQueue;
        }
        return this.delayQueue;
    }

    /**
     * Private accessors used by the anonymous dispatchers and the inner handler to reach this
     * processor's fields.
     */
    private TransmitDispatcher getCallback(UploadProcessor processor) {
        return processor.callback;
    }

    private Handler getHandler(UploadProcessor processor) {
        return processor.handler;
    }

    private RemoteDataConfig getAppConfig(UploadProcessor processor) {
        return processor.appConfig;
    }

    private int getEventType(UploadProcessor processor) {
        return processor.eventType;
    }

    private void markImmeUpload(boolean did) {
        immeUpload(did);
    }

    private static void flushOnHandler(UploadProcessor processor) {
        processor.flushCacheToDb();
    }

    /**
     * Inner class, so message handling can call the enclosing processor's uploads and flushes on
     * the looper's thread.
     */
    public class ProcessorHandler extends NamedHandler<Object> {

        public ProcessorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public String getTag() {
            return "ProcessorHandler";
        }

        // 2: interval delay upload, 3: flush cache to db, 4: scheduled delay upload
        @Override
        public boolean onHandle(int what, Object msg) {
            switch (what) {
                case 2:
                    if (Logger.debugEnabled) {
                        Logger.debug("DataProcessor", "delay upload() appId: " + getAppConfig(UploadProcessor.this)
                                .getAppId() + ", eventType: " + getEventType(UploadProcessor.this));
                    }
                    // When the strategy flag is set, the app's topic is unsubscribed instead of
                    // starting the delayed upload.
                    if (getPolicy().isStrategyEnabled()) {
                        if (Logger.debugEnabled) {
                            Logger.info("DataProcessor", "manualReport from cross report");
                        }
                        Topics.unsubscribe(getPolicy().getAppId());
                    } else {
                        uploadDelay("delayReport");
                    }
                    return true;
                case 3:
                    // Posted with a 500 ms delay by processEvents results and cancelled by
                    // cancelAndFlush.
                    flushOnHandler(UploadProcessor.this);
                    return true;
                case 4:
                    // Posted by setAppId.
                    uploadDelay("uploadDelaySchedule");
                    return true;
                default:
                    return false;
            }
        }
    }
}
