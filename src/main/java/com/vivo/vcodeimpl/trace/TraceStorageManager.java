/*
 * Moves trace events between a per-module database table and the report server. saveDelay and
 * saveTraces insert rows, and upload reads a module's rows, posts them as one batch to the
 * module's delayed-trace URL, and deletes those rows only when send succeeds. reportImmediately
 * posts one entity to the immediate URL and inserts it when that fails, so the next upload retries
 * it. Both paths go through send, which builds the body, records per-event and quality outcomes,
 * and returns the success flag.
 */
package com.vivo.vcodeimpl.trace;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;
import com.vivo.vcodeimpl.util.ContextProvider;
import com.vivo.vcodeimpl.util.JsonUtil2;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Trace events: stored delayed ones, uploaded per module to the trace report URL (deleted once
 * taken, kept for the next try when not), immediate ones sent at once and stored if that fails.
 */
public final class TraceStorageManager {
    private static final String TAG = RuleUtil.genTag(TraceStorageManager.class);
    /**
     * Eager singleton that holds no per-instance state; everything it touches lives in the shared
     * trace store and the config.
     */
    private static final TraceStorageManager INSTANCE = new TraceStorageManager();

    private TraceStorageManager() {
    }

    public static TraceStorageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The store is fetched on each call rather than cached, so each operation uses whatever store
     * TraceDbManager returns at that moment.
     */
    private DbOperator<TraceDbEntity> store() {
        return TraceDbManager.getInstance().getStore();
    }

    public TraceDbEntity buildEntity(TraceEvent event) {
        return EventDispatcher.buildTraceEntity(event);
    }

    public void initDb(String moduleId) {
        store().initTable(moduleId);
    }

    public void saveDelay(TraceDbEntity entity) {
        store().insert(entity);
    }

    public void saveTraces(List<TraceDbEntity> entities) {
        store().insertBatch(entities);
    }

    public void reportImmediately(TraceDbEntity entity) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        // Without a module config, the fallback report URL from ConfigManager replaces the
        // module's immediate-trace URL.
        String url = config == null ? ConfigManager.getReportPrUrl() : config.getModule().getTraceImdUrl();
        // A failed send stores the entity as an ordinary delayed row, so the next upload of its
        // module retries it.
        if (!send(entity.getModuleId(), Collections.singletonList(entity), url)) {
            store().insert(entity);
        }
    }

    /**
     * flush is upload with force set, so the trigger-size check is skipped and whatever is stored
     * is sent now.
     */
    public void flush(String moduleId) {
        upload(moduleId, true);
    }

    public void schedule(String moduleId, boolean force) {
        upload(moduleId, force);
    }

    public void upload(String moduleId, boolean force) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // Unforced uploads wait for a batch: with a trigger size of 50 and 30 stored rows this
        // returns, and at 50 or more it proceeds. Without a module config the check is skipped and
        // the upload goes ahead.
        if (!force && config != null && store().getCount(moduleId) < config.getModule().getTriggerUpSize()) {
            return;
        }
        List<TraceDbEntity> entities = store().query(moduleId);
        if (entities == null || entities.isEmpty()) {
            return;
        }
        String url = config == null ? ConfigManager.getReportPdUrl() : config.getModule().getTraceDelayUrl();
        // Rows are deleted only when send returns true; on failure they remain and are retried by
        // the next upload.
        if (send(moduleId, entities, url)) {
            store().delete(moduleId, entities);
        }
    }

    /**
     * Returns true only if onSuccess has set the flag by the time execute() returns. The list must
     * hold at least one entity, since the body reads entities.get(0).
     */
    private boolean send(final String moduleId, final List<TraceDbEntity> entities, final String url) {
        final boolean[] ok = new boolean[1];
        new HttpRequest<JSONObject>(moduleId, null, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ok[0] = true;
                // Event ids are gathered in batch order while each record id is reported as
                // uploaded, then the quality report gets the count and the ids.
                String[] eventIds = new String[entities.size()];
                for (int i = 0; i < eventIds.length; i++) {
                    eventIds[i] = entities.get(i).getEventId();
                    PCConnUtil.eventReport(entities.get(i).getRid(), 1, "uploaded");
                }
                QualityManager.getInstance().onUploadSuccess(moduleId, entities.size(), eventIds);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.w(TAG, moduleId + " trace upload failed " + code + " " + message);
                // The HTTP failure code is mapped through PowerSavingJobManager.failureReason, so
                // trace and single-event failures report the same reasons.
                QualityManager.getInstance().onUploadFailed(moduleId, PowerSavingJobManager.failureReason(code));
            }
        }) {
            @Override
            public HttpRequestConfig createRequest() {
                // The body is sent as binary and is flagged for encryption and gzip by the request
                // config.
                return new HttpRequestConfig.Builder().setContentType("application/octet-stream")
                        .setUrl(url).setEncrypt(true).setGzip(true).build();
            }

            @Override
            public byte[] getRequestBody() {
                PostEventDataDto dto = new PostEventDataDto();
                // The module version comes from the first entity only and applies to the whole
                // batch; a null value makes fillDtoParams fall back to the module's cached info.
                String info = entities.get(0).getVersionInfo();
                ContextProvider.fillDtoParams(dto, moduleId,
                        info == null ? null : FastJsonUtils.parseObject(info, VersionInfo.class));
                List<PostEventDataDto.PostEvent> events = new ArrayList<>();
                for (TraceDbEntity entity : entities) {
                    PostEventDataDto.PostEvent event = new PostEventDataDto.PostEvent();
                    // Network type and account id are read when the body is built, not when the
                    // event happened.
                    ContextProvider.fillEventParams(event, moduleId, entity.getEventId());
                    event.setNo(entity.getNo());
                    event.setEventId(entity.getEventId());
                    event.setRid(entity.getRid());
                    event.setMs(entity.getMs());
                    event.setType(ContextProvider.getEventType(entity.getEventId()));
                    // Null params become an empty JSON object through JsonUtil2.toJson.
                    event.setParams(JsonUtil2.toJson(entity.getParams()));
                    event.setSt(String.valueOf(entity.getStartTime()));
                    event.setTo(String.valueOf(entity.getEventTime()));
                    events.add(event);
                }
                dto.setEvents(events);
                return FastJsonUtils.toJsonString(dto).getBytes(StandardCharsets.UTF_8);
            }

            @NonNull
            @Override
            public ResponseParser<JSONObject> createResponseParser() {
                return new JsonResponseParser();
            }
        }.execute();
        return ok[0];
    }
}
