/*
 * Stores and uploads data events whose payload is a byte array. save writes the bytes to a file
 * named by the record id under the app's files directory, then inserts a matching row into the
 * per-module file store. upload walks the module's rows and sends each file as one JSON request.
 * In each pass a row is removed with its file after a send or when the file is missing, removed
 * and reported to QualityManager as discarded once retries run out, or kept with its retry count
 * raised.
 */
package com.vivo.vcodeimpl.data;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.file.FileDbEntity;
import com.vivo.vcodeimpl.db.file.FileDbProvider;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;
import com.vivo.vcodeimpl.util.JsonUtil2;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Data (file) events: the bytes are kept in files/vcode_data/&lt;fileId&gt; and a row in the
 * file-event store; uploads go to the file upload URL on wifi (or when asked), one file per
 * request. A failed file is retried up to the module's file retry count, then dropped.
 */
public final class DataEventStore {
    private static final String TAG = RuleUtil.genTag(DataEventStore.class);
    private static final DataEventStore INSTANCE = new DataEventStore();

    private DataEventStore() {
    }

    public static DataEventStore getInstance() {
        return INSTANCE;
    }

    private DbOperator<FileDbEntity> store() {
        return FileDbProvider.getInstance().getStore();
    }

    /**
     * Needs TrackerConfigImpl to have been constructed, since the directory comes from its
     * context.
     */
    private static File dataFile(String fileId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        return new File(new File(context.getFilesDir(), "vcode_data"), fileId);
    }

    public void initDb(String moduleId) {
        store().initTable(moduleId);
    }

    public void save(DataEvent event, boolean immediately) {
        // An event without a rid gets a new one, and that rid also names the file, so each saved
        // event has its own file.
        FileDbEntity entity = event.getRid() == null ? new FileDbEntity(com.vivo.vcodeimpl.util.ContextProvider.createRid())
                : new FileDbEntity(event.getRid());
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        // A start time of 0 or less is replaced by the current time.
        entity.setEventTime(event.getStartTime() > 0 ? event.getStartTime() : System.currentTimeMillis());
        entity.setFileId(entity.getRid());
        entity.setUrl(event.getFileName());
        entity.setParams(event.getParams());
        File file = dataFile(entity.getFileId());
        // Creates files/vcode_data before the first write. The result is not checked; a failure
        // shows up as the write error below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(event.getData());
        } catch (Exception e) {
            // When the bytes cannot be written, no row is inserted, and the event is reported
            // under its rid with code 4.
            LogUtil.e(TAG, "save data error " + e.getMessage());
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            return;
        }
        // A failed insert leaves no file behind. After a successful insert, an immediate event is
        // sent at once with force set, so the wifi check is skipped.
        if (!store().insert(entity)) {
            file.delete();
        } else if (immediately) {
            upload(event.getModuleId(), true);
        }
    }

    public void reportImmediately(DataEvent event) {
        save(event, true);
    }

    public void triggerUpload(String moduleId, boolean needSizeLimit) {
        upload(moduleId, false);
    }

    public void schedule(String moduleId, boolean force) {
        upload(moduleId, force);
    }

    /** Uploads the module's due files, on wifi only unless forced. */
    public void upload(String moduleId, boolean force) {
        // Without force, nothing is sent unless the device is on connected wifi.
        if (!force && !NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        List<FileDbEntity> entities = store().query(moduleId);
        if (entities == null) {
            return;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // With no config, the retry limit comes from a new Module's defaults.
        int maxRetry = config == null ? new ModuleConfig.Module().getFileRetry() : config.getModule().getFileRetry();
        for (FileDbEntity entity : entities) {
            File file = dataFile(entity.getFileId());
            // A row whose file is gone is removed without a request; because of the short-circuit,
            // send runs only when the file exists.
            if (!file.exists() || send(moduleId, entity, file)) {
                store().delete(moduleId, Collections.singletonList(entity));
                file.delete();
            } else if (entity.getRetryTimes() + 1 >= maxRetry) {
                QualityManager.getInstance().onDiscardDetail(moduleId, 4, entity.getEventId());
                store().delete(moduleId, Collections.singletonList(entity));
                file.delete();
            } else {
                entity.setRetryTimes(entity.getRetryTimes() + 1);
                store().update(entity);
            }
        }
    }

    private boolean send(final String moduleId, final FileDbEntity entity, final File file) {
        // The one-element array lets the anonymous callback set the result. send returns whatever
        // the callback has set when execute returns, and false if onSuccess has not run by then.
        final boolean[] ok = new boolean[1];
        new HttpRequest<JSONObject>(moduleId, null, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ok[0] = true;
                PCConnUtil.eventReport(entity.getRid(), 1, "uploaded");
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.w(TAG, moduleId + " file upload failed " + code + " " + message);
                // The failure code is mapped to a reason through PowerSavingJobManager before
                // QualityManager counts it.
                QualityManager.getInstance().onUploadFailed(moduleId, PowerSavingJobManager.failureReason(code));
            }
        }) {
            @Override
            public HttpRequestConfig createRequest() {
                return new HttpRequestConfig.Builder().setContentType("application/json;charset=utf-8")
                        .setUrl(ConfigManager.getUploadUrl()).setGzip(true).build();
            }

            @Override
            public byte[] getRequestBody() {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    // The whole file is read into memory and Base64-encoded without line breaks
                    // into the "data" field, next to the row's ids, time, name and params.
                    byte[] data = new byte[(int) in.length()];
                    in.readFully(data);
                    JSONObject body = new JSONObject()
                            .put("mid", moduleId)
                            .put("eid", entity.getEventId())
                            .put("rid", entity.getRid())
                            .put("st", entity.getEventTime())
                            .put("name", entity.getUrl())
                            .put("params", JsonUtil2.toJson(entity.getParams()))
                            .put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    LogUtil.e(TAG, moduleId + " read data file error " + e.getMessage());
                    return null;
                }
            }

            @Override
            public int getRequestType() {
                return 4;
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
