/*
 * Keeps one UploadProcessor per app id and routes each public call to it, creating the processor
 * on first use from the given provider. Every processor built here shares this manager's storage,
 * converter, storage runner and request config, plus the static serial runner, so their chains
 * contend for the same threads and store. Results coming back from a processor pass through a
 * wrapping dispatcher that may trim memory or notify the provider before the provider's listener
 * sees them.
 */
package app.upload.core;

import android.content.Context;

import app.callback.ResultMapCallback;
import app.callback.ResultStringCallback;
import app.config.RemoteDataConfig;
import app.db.CacheStore;
import app.db.DebugUtil;
import app.db.EventAdapterImpl;
import app.db.Delivery;
import app.event.AnalyticsEvent;
import app.event.convert.ConverterFactory;
import app.event.convert.EventConverter;
import app.http.RequestConfig;
import app.transmit.TransmitDispatcher;
import app.util.executor.TaskRunner;
import app.util.executor.ThreadPools;
import report.callback.ReportResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProcessorManager {

    /**
     * Static, so one serial runner is shared by every manager instance and by every processor they
     * create.
     */
    public static final TaskRunner executor = ThreadPools.newSerial();

    public RequestConfig config;
    public CacheStore storage;
    public EventConverter cacheStrategy;
    public TaskRunner scheduler;
    /**
     * Concurrent map so lookups from isRateLimited, cancelDelay and flushAll need no lock;
     * creation is still serialized in getOrCreateProcessor.
     */
    public Map<String, UploadProcessor> processors = new ConcurrentHashMap<>(8);
    public int type;

    public ProcessorManager(Context appContext, RequestConfig config, int type) {
        this.config = config;
        this.storage = new EventAdapterImpl(appContext, config, type);
        // The converter variant depends on the overseas-product flag and this manager's type, and
        // the single instance is shared by all processors of this manager.
        this.cacheStrategy = ConverterFactory.createConverter(DebugUtil.isOverseasProduct() ? 2 : 1, type);
        this.scheduler = ThreadPools.newStorage(type);
        this.type = type;
    }

    /**
     * Reports false when no processor exists yet for the app id, since a lookup here never creates
     * one.
     */
    public boolean isRateLimited(String appId) {
        UploadProcessor processor = this.processors.get(appId);
        boolean isLimited = false;
        if (processor != null) {
            Delivery delivery = processor.getDelivery();
            if (delivery != null) {
                isLimited = delivery.isLimited();
            }
        }
        return isLimited;
    }

    /**
     * Does nothing for an unknown app id; otherwise a pending flush message is dropped and cached
     * events are flushed to storage at once.
     */
    public void cancelDelay(String appId) {
        UploadProcessor processor = this.processors.get(appId);
        if (processor != null) {
            processor.cancelAndFlush();
        }
    }

    public boolean manualReport(String appId, final ProcessorProvider provider) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        return processor.manualReport();
    }

    public void uploadDelay(String appId, final ProcessorProvider provider, final String version) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        processor.uploadDelayAsync(version);
    }

    public void setProperty(String appId, final ProcessorProvider provider, final String key, final String value) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        processor.setProperty(key, value);
    }

    public void fetchMap(String appId, final ProcessorProvider provider, final ResultMapCallback resultCallback) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        processor.fetchMap(resultCallback);
    }

    public void fetchString(String appId, final ProcessorProvider provider, final ResultStringCallback resultCallback) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        processor.fetchString(resultCallback);
    }

    public void flushAll() {
        for (UploadProcessor processor : this.processors.values()) {
            processor.flushAllCache();
        }
    }

    private static void runTrim(ProcessorManager manager) {
        manager.trimMemory();
    }

    /**
     * Sums the immediate and white-list queue sizes across all processors and, once the total
     * reaches 3145728, makes every processor release those queues to storage; for example
     * 2,000,000 plus 1,200,000 events gives 3,200,000 and triggers a release in both.
     */
    public final void trimMemory() {
        int totalCount = 0;
        for (UploadProcessor processor : this.processors.values()) {
            totalCount += processor.countCached(10);
        }
        if (totalCount >= 3145728) {
            for (UploadProcessor processor : this.processors.values()) {
                processor.releaseMemory();
            }
        }
    }

    /**
     * Synchronized so two callers racing on a new app id cannot both build and register a
     * processor. The provider matters only on creation: its config, sampler and listener are bound
     * then, and providers passed on later calls for the same id are ignored.
     */
    public final synchronized UploadProcessor getOrCreateProcessor(final String appId, final ProcessorProvider provider) {
        UploadProcessor processor = this.processors.get(appId);
        if (processor == null) {
            TransmitDispatcher dispatcher = new TransmitDispatcher() {
                @Override
                public void dispatch(ReportResult result) {
                    // Code 2000 triggers a memory check across all processors, while 212 and 213
                    // call the provider's suspend and resume hooks; every code is then forwarded.
                    if (2000 == result.getCode()) {
                        runTrim(ProcessorManager.this);
                    } else if (212 == result.getCode()) {
                        provider.onSuspend(appId);
                    } else if (213 == result.getCode()) {
                        provider.onResume(appId);
                    }
                    // The listener is looked up on each result rather than cached, so a listener
                    // changed inside the provider takes effect for later results.
                    TransmitDispatcher callback = provider.getListener(appId);
                    callback.dispatch(result);
                }
            };
            processor = new UploadProcessor(this.config, ProcessorManager.executor,
                    provider.getConfig(appId), this.storage, this.cacheStrategy, provider.getSampler(appId),
                    this.type, dispatcher, this.scheduler);
            this.processors.put(appId, processor);
        }
        return processor;
    }

    public void flushEvents(String appId, final ProcessorProvider provider) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        processor.retryImmeUpload();
    }

    public boolean processEvents(String appId, final ProcessorProvider provider, List<AnalyticsEvent> events) {
        UploadProcessor processor = getOrCreateProcessor(appId, provider);
        return processor.processEvents(events);
    }

    /**
     * Per-app callbacks consulted by getOrCreateProcessor and by the result dispatcher it
     * installs.
     */
    public interface ProcessorProvider {
        RemoteDataConfig getConfig(String appId);

        TrafficStats getSampler(String appId);

        TransmitDispatcher getListener(String appId);

        void onSuspend(String appId);

        void onResume(String appId);
    }
}
