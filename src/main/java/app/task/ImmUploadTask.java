/*
 * Uploads an immediate batch: the new events and the cached items merged with them go into one
 * JSON body built by the config. Event ids from both lists are gathered for the request, and the
 * first event decides the request's config flag. Empty events cancel with code 210 and a null body
 * cancels with code 211. Otherwise the executed call's response and the payload are set on the
 * batch for the result handler.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventBatch;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.http.call.Request2;
import app.http.call.Response2;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ImmUploadTask extends Task<EventBatch, EventBatch> {

    public ImmUploadTask(ObjectPool<Task<EventBatch, EventBatch>> objectPool) {
        super(objectPool, "v-imm-upload");
    }

    @Override
    public EventBatch process(EventBatch entity) {
        List<CacheItem> cacheList = entity.getCacheItems();
        List<AnalyticsEvent> events = entity.getEvents();
        if (events == null || events.size() == 0) {
            cancel();
            ReportResult result = ReportResult.obtain();
            result.initWithEvents(appId, events, 210, "event data is null");
            dispatcher.dispatch(result);
            return null;
        }
        if (Logger.debugEnabled) Logger.info("ImmUploadTask", "apply:" + events);
        JSONObject json;
        // Ids from events and cached items share one set, so an id present in both lists is
        // counted once.
        Set<String> eventIds = new HashSet<>();
        boolean isConfig;
        for (AnalyticsEvent event : events) {
            eventIds.add(event.getEventId());
        }
        // Cached items are optional; when they are null, only event ids are collected.
        if (cacheList != null) {
            for (CacheItem cache : cacheList) {
                eventIds.add(cache.getEventId());
            }
        }
        // Only the first event is checked, and the flag applies to the whole request.
        isConfig = EventHelper.isConfigEnabled(events.get(0));
        int eventType = context.getEventType();
        json = context.getConfig().getEventsJson(events, cacheList, config.getCallbacks(), context.getPolicy());
        if (json == null) {
            // 上传数据异常，忽略本次事件
            String errorMsg = "upload failed ! eventType: " + eventType + ", data is null!!!";
            ReportResult result = ReportResult.obtain();
            result.initWithEvents(appId, events, 211, errorMsg);
            dispatcher.dispatch(result);
            cancel();
        } else {
            String payload = json.toString();
            if (Logger.verboseEnabled) Logger.debug("ImmUploadTask", "getEventJson: " + json);
            // 生成请求
            Request2 request = config.getStorage()
                    .buildImmediateRequest(payload, events.size(), eventType, isConfig, eventIds, config,
                            context.getPolicy(), context.getTraffic());
            // 返回服务器端响应，response的解析是否成功在结果回调方法中处理
            entity.setResponse((Response2) config.getStorage()
                    .newCall(request, context.getPolicy().isSamplingHit()).execute());
            entity.setPayload(payload);
        }
        return entity;
    }

}
