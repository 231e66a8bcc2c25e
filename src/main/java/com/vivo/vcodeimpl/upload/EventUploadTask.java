/*
 * Builds one HTTP upload of stored single events. The constructor keeps the database rows, target
 * URL and version info, and the HTTP base class then calls buildRequest, buildBody and
 * createResponseParser. buildBody turns each row's stored JSON into a SingleEvent, runs its params
 * through EventPreprocessor, fills a PostEvent, and serialises the whole PostEventDataDto as UTF-8
 * JSON. The request is sent gzip-compressed and encrypted, and the reply is parsed as a JSON
 * object.
 */
package com.vivo.vcodeimpl.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.util.ContextProvider;
import com.vivo.vcodeimpl.util.EventPreprocessor;
import com.vivo.vcodeimpl.util.JsonUtil2;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户行为数据上传
 * <ul>
 * <li>多条数据合并为一条上传到服务器</li>
 * </ul>
 */
public class EventUploadTask extends HttpRequest<JSONObject> {

    public static final String TAG = RuleUtil.genTag(EventUploadTask.class);

    /**
     * Rows to upload, each holding serialised SingleEvent JSON. buildPayload reads them by index
     * and does not modify them.
     */
    public List<SingleDbEntity> events;

    public String url;

    public VersionInfo versionInfo;

    public EventUploadTask(String appId, @NonNull HttpCallback<JSONObject> callback,
                           @NonNull List<SingleDbEntity> events, String url, VersionInfo versionInfo) {
        super(appId, null, callback);
        this.events = events;
        this.url = url;
        this.versionInfo = versionInfo;
    }

    /**
     * Prints data to the debug log in pieces of chunkSize characters. Example: 8000 characters
     * with size 3800 gives 8000/3800 = 2 pieces, plus one for the 400 remainder. The three pieces
     * cover 0-3800, 3800-7600 and 7600-8000, with the last end clamped by sliceText.
     */
    public static void logChunks(String data, int chunkSize) {
        if (data.length() <= chunkSize) {
            LogUtil.d(TAG, "upload single list: " + data);
            return;
        }
        int totalSlices = data.length() / chunkSize;
        if (data.length() % chunkSize != 0) {
            totalSlices++;
        }
        for (int i = 0; i < totalSlices; i++) {
            int start = i * chunkSize;
            int end = (i + 1) * chunkSize;
            String chunk = sliceText(data, start, end);
            LogUtil.d(TAG, "upload single list: " + chunk);
        }
    }

    private String buildPayload() {
        LogUtil.i(TAG, "upload single " + moduleId);
        PostEventDataDto dto = new PostEventDataDto();
        ContextProvider.fillDtoParams(dto, moduleId, versionInfo);
        List<PostEventDataDto.PostEvent> singles = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            SingleDbEntity dbEntity = events.get(i);
            SingleEvent singleEvent = JsonUtil.fromJson(dbEntity.getEvent(), SingleEvent.class);
            // A row whose JSON cannot be turned into a SingleEvent is reported to QualityManager
            // with code 100 and its event id. It is then left out of the payload.
            if (singleEvent == null) {
                QualityManager.getInstance().onDiscardDetail(moduleId, 100, dbEntity.getEventId());
                continue;
            }
            Map<String, String> params = singleEvent.getParams();
            Map<String, String> processed = EventPreprocessor.preprocess(singleEvent.getModuleId(), singleEvent.getEventId(), params);
            // The preprocessor's result replaces the params only when it is non-null; otherwise
            // the original map is sent.
            params = processed != null ? processed : params;
            PostEventDataDto.PostEvent event = new PostEventDataDto.PostEvent();
            ContextProvider.fillEventParams(event, moduleId, singleEvent.getEventId());
            event.setNo(dbEntity.getEventNo());
            event.setEventId(singleEvent.getEventId());
            event.setRid(dbEntity.getRid());
            event.setDuration(singleEvent.getDuration());
            event.setMs(dbEntity.getMs());
            event.setType(ContextProvider.getEventType(singleEvent.getEventId()));
            event.setParams(JsonUtil2.toJson(params));
            event.setSct(ConfigSwitch.getSct(moduleId, singleEvent.getEventId()));
            // st carries the event's own start time, while to and ms come from the database row.
            event.setSt(String.valueOf(singleEvent.getStartTime()));
            event.setTo(String.valueOf(dbEntity.getEventTime()));
            singles.add(event);
        }
        dto.setEvents(singles);
        String jsonString = FastJsonUtils.toJsonString(dto);
        // The full payload reaches the log only in sensitive-test mode, in 3800-character pieces.
        if (TestUtil.isLogSensitiveTestMode()) {
            logChunks(new String(jsonString), 3800);
        }
        return jsonString;
    }

    @NonNull
    @Override
    public HttpRequestConfig buildRequest() {
        // The oversea flag is taken from SystemUtil.isOversea(), not from a test setting.
        boolean testMode = SystemUtil.isOversea();
        return new HttpRequestConfig
                .Builder()
                .setContentType("application/octet-stream")
                .setUrl(url)
                .setOversea(testMode)
                .setEncrypt(true) //开启了加密
                .setGzip(true)//开启了GZip
                .build();
    }

    @Override
    public byte[] buildBody() throws UnsupportedEncodingException {
        String payload = buildPayload();
        // An empty or null payload yields a null body rather than an empty array.
        if (!TextUtils.isEmpty(payload)) {
            return payload.getBytes("UTF-8");
        }
        return null;
    }

    @NonNull
    @Override
    public ResponseParser<JSONObject> createResponseParser() {
        return new JsonResponseParser();
    }

    /**
     * Returns null when start is past the end and clamps end to the length. A start equal to the
     * length gives an empty string.
     */
    public static String sliceText(String data, int start, int end) {
        int length = data.length();
        if (start > length) {
            return null;
        }
        if (end > length) {
            return data.substring(start, length);
        } else {
            return data.substring(start, end);
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
