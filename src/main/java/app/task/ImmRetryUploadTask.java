/*
 * Uploads the retry items of an EventBatch. Empty input cancels with code 210. Otherwise the
 * items' event ids are gathered, a session item is built, and the config turns items and session
 * into a JSON body. A null body reports code 211 and cancels. Otherwise a storage-built request is
 * executed, and its response and payload are stored on the batch for the retry result handler.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.http.call.Request2;
import app.http.call.Response2;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ImmRetryUploadTask extends Task<EventBatch, EventBatch> {

    public ImmRetryUploadTask(ObjectPool<Task<EventBatch, EventBatch>> objectPool) {
        super(objectPool, "v-retry-imme");
    }

    @Override
    public EventBatch process(EventBatch entity) {
        List<CacheItem> retryCache = entity.getRetryItems();
        if (retryCache == null || retryCache.size() == 0) {
            cancel();
            ReportResult result = ReportResult.obtain();
            result.initWithEventType(appId, 210, 0, "retry event data is null");
            dispatcher.dispatch(result);
            if (Logger.debugEnabled)
                Logger.debug("ImmRetryUploadTask", "retryCache is empty!!!!");
            return null;
        }
        if (Logger.debugEnabled)
            Logger.debug("ImmRetryUploadTask", "retryCache size = " + retryCache.size());

        // A set keeps each event id once, while the request below still receives the full item
        // count.
        Set<String> eventIds = new HashSet<>();
        if (retryCache != null) {
            for (CacheItem cache : retryCache) {
                eventIds.add(cache.getEventId());
            }
        }

        int eventType = context.getEventType();
        // A new session item is built on each upload and passed with the retry items to the JSON
        // builder.
        CacheItem item = context.getConfig().getSessionEntity2(config.getCallbacks(), context.getPolicy());
        JSONObject json = context.getConfig().getEntityJson2(retryCache, item, config.getCallbacks(), context.getPolicy());
        if (json == null) {
            // 上传数据异常，忽略本次事件
            String errorMsg = "Retry upload failed !!!, Retry data is null!!!";
            ReportResult result = ReportResult.obtain();
            result.initWithEventType(appId, 211, 0, errorMsg);
            dispatcher.dispatch(result);
            cancel();
        } else {
            // The request is built with the config flag false. The execute result is stored
            // directly, so process returns only after the call finishes.
            String payload = json.toString();
            if (Logger.verboseEnabled) Logger.debug("ImmRetryUploadTask", "getEventJson: " + json);
            // 生成请求
            Request2 request = config.getStorage()
                    .buildImmediateRequest(payload, retryCache.size(), eventType, false, eventIds,
                            config, context.getPolicy(), context.getTraffic());
            // 返回服务器端响应，response的解析是否成功在结果回调方法中处理
            entity.setResponse(((Response2) config.getStorage()
                    .newCall(request, context.getPolicy().isSamplingHit()).execute()));
            // Payload and response are set only on this branch.
            entity.setPayload(payload);
        }
        return entity;
    }
}
