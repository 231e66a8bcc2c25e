/*
 * Does for single events what the trace manager does for traces, using the single-event store.
 * PowerSavingDbManager turns events into rows. upload sends a module's stored rows as one batch to
 * the delayed URL and deletes them only on success, while reportImmediately sends one row to the
 * immediate URL and stores it from the failure callback. The shared send hands the batch to
 * EventUploadTask and records per-event and quality outcomes, and failureReason maps HTTP codes
 * for both managers.
 */
package com.vivo.vcodeimpl.upload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.single.SingleDbProvider;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Single events: stores the delayed ones, uploads a module's stored ones (deleted once the report
 * server took them, kept for the next try when it did not), and sends immediate ones at once
 * (stored for a later upload when that fails).
 */
public final class PowerSavingJobManager {
    private static final String TAG = RuleUtil.genTag(PowerSavingJobManager.class);
    private static final PowerSavingJobManager INSTANCE = new PowerSavingJobManager();

    private PowerSavingJobManager() {
    }

    public static PowerSavingJobManager getInstance() {
        return INSTANCE;
    }

    private DbOperator<SingleDbEntity> store() {
        return SingleDbProvider.getInstance().getStore();
    }

    public void initDb(String moduleId) {
        store().initTable(moduleId);
    }

    /**
     * The row is built by PowerSavingDbManager, which also sets its random delay and network limit
     * from the event config.
     */
    public void saveDelay(SingleEvent event) {
        store().insert(PowerSavingDbManager.buildSingleEntity(event));
    }

    public void saveSingleEvents(List<SingleDbEntity> entities) {
        store().insertBatch(entities);
    }

    public void reportImmediately(SingleEvent event) {
        final SingleDbEntity entity = PowerSavingDbManager.buildSingleEntity(event);
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(event.getModuleId());
        String url = config == null ? ConfigManager.getReportOrUrl() : config.getModule().getSingleImdUrl();
        // Unlike the trace path, send's return value is ignored here; the entity is stored only
        // through the failure callback, so it lands in the table when onFailure runs.
        send(event.getModuleId(), Collections.singletonList(entity), url, new Runnable() {
            @Override
            public void run() {
                store().insert(entity);
            }
        });
    }

    public void schedule(String moduleId, boolean force) {
        upload(moduleId, force);
    }

    /** Uploads the module's due events; unless forced, only once it holds a trigger's worth. */
    public void upload(final String moduleId, boolean force) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // Same batching rule as the trace upload: unforced calls return while the stored count is
        // below the module's trigger size, and a missing config skips that check.
        if (!force && config != null && store().getCount(moduleId) < config.getModule().getTriggerUpSize()) {
            return;
        }
        final List<SingleDbEntity> entities = store().query(moduleId);
        if (entities == null || entities.isEmpty()) {
            return;
        }
        String url = config == null ? ConfigManager.getReportOdUrl() : config.getModule().getSingleDelayUrl();
        // No failure callback is passed, because these rows are already stored and are deleted
        // only after a successful send.
        if (send(moduleId, entities, url, null)) {
            store().delete(moduleId, entities);
        }
    }

    private boolean send(final String moduleId, final List<SingleDbEntity> entities, String url,
                         final Runnable onFailure) {
        final boolean[] ok = new boolean[1];
        // Version info is parsed once from the first entity and used for the whole batch; an empty
        // string gives null.
        VersionInfo versionInfo = TextUtils.isEmpty(entities.get(0).getVersionInfo()) ? null
                : FastJsonUtils.parseObject(entities.get(0).getVersionInfo(), VersionInfo.class);
        // Success reporting matches the trace send: each record id is marked uploaded, then a
        // quality success is reported with the batch's event ids.
        new EventUploadTask(moduleId, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ok[0] = true;
                String[] eventIds = new String[entities.size()];
                for (int i = 0; i < eventIds.length; i++) {
                    eventIds[i] = entities.get(i).getEventId();
                    PCConnUtil.eventReport(entities.get(i).getRid(), 1, "uploaded");
                }
                QualityManager.getInstance().onUploadSuccess(moduleId, entities.size(), eventIds);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.w(TAG, moduleId + " upload failed " + code + " " + message);
                QualityManager.getInstance().onUploadFailed(moduleId, failureReason(code));
                // Only reportImmediately supplies this runnable, to store the event that could not
                // be sent.
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        }, entities, url, versionInfo).execute();
        return ok[0];
    }

    /** The quality report's reason for an HTTP failure code (as the config request maps them). */
    public static int failureReason(int code) {
        // For example, CODE_SERVER gives 1 and any code outside the four listed gives 6; the trace
        // manager uses this mapping too.
        switch (code) {
            case HttpCallback.CODE_IO:
                return 5;
            case HttpCallback.CODE_CLIENT:
                return 2;
            case HttpCallback.CODE_SERVER:
                return 1;
            case HttpCallback.CODE_PARSE:
                return 7;
            default:
                return 6;
        }
    }
}
