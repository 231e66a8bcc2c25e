/*
 * Uploads one stored EventRecord. It builds a JSON body from the record's cache items and session,
 * sends it synchronously through the storage's request builder and call, marks the record uploaded
 * or not, and dispatches a ReportResult carrying a status code. A null record cancels the chain
 * and decrements the context's sending count. Successful uploads add success counts and, for some
 * priorities, data cost to paramCache. The same record is returned for the next task.
 */
package app.task;

import android.text.TextUtils;

import app.config.RemoteDataConfig;
import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.EventRecord;
import app.http.call.Request2;
import app.http.call.Response2;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 延迟上传直接从数据库获取参数，处理上传<br/>
 */
public class DelayUploadTask extends Task<EventRecord, EventRecord> {

    public DelayUploadTask(ObjectPool<Task<EventRecord, EventRecord>> pool) {
        super(pool, "v-delay-upload");
    }

    /**
     * @描述 上传数据段，上传结果记录在EventRecord上，返回给下一个Task<br/>
     */
    public EventRecord uploadSegment(EventRecord source) {
        if (Logger.debugEnabled) {
            Logger.info("DelayUploadTask", "apply:" + source + ", "
                    + context.getEventType());
        }
        // A null segment cannot be uploaded, so the chain is cancelled, one in-flight delayed send
        // is released from the sending count, and code 211 is reported.
        if (source == null) {
            cancel();
            int cur = context.getSendingCount().decrementAndGet();
            if (Logger.debugEnabled) {
                Logger.debug("DelayUploadTask", "segment is null ,Decrement one sending delay "
                        + ", current : " + cur);
            }
            ReportResult report = ReportResult.obtain();
            report.initWithEventName(appId, 211, key, "null json data!");
            dispatcher.dispatch(report);
            return source;
        }
        List<CacheItem> cacheItems = source.items;
        //收集类型为10的缓存项key，随请求一起传递
        Set<String> deletedFailedKeys = new HashSet<>();
        // Keys of items whose type is 10 are gathered and passed into buildDelayRequest as
        // deletedFailedKeys.
        for (CacheItem cacheItem : cacheItems) {
            if (cacheItem.getType() == 10) {
                deletedFailedKeys.add(cacheItem.getKey());
            }
        }
        RemoteDataConfig cfg = context.getPolicy();
        final int eventType = context.getEventType();
        JSONObject segmentJson = context.getConfig().getEntityJson2(
                cacheItems, source.session, config.getCallbacks(), cfg);
        // A null JSON body marks the record not uploaded and reports code 211; the message text is
        // filled in only when debug logging is on and is null otherwise.
        if (segmentJson != null) {
            String entityBody = segmentJson.toString();
            Request2 request = config.getStorage().buildDelayRequest(
                    entityBody, source.uploadKey, eventType, false,
                    deletedFailedKeys, config, context.getPolicy(),
                    context.getTraffic());
            // execute() runs the call on the current thread, and the sampling hit from the policy
            // is passed to newCall.
            Response2 response = (Response2) config.getStorage().newCall(request,
                    context.getPolicy().isSamplingHit()).execute();

            handleResponse(response, eventType, entityBody, cacheItems, source);
        } else {
            source.setUploaded(false);
            String resultMsg = null;
            if (Logger.debugEnabled) {
                resultMsg = "null json data! eventType:" + eventType;
            }
            ReportResult report = ReportResult.obtain();
            report.initWithEventName(appId, 211, key, resultMsg);
            dispatcher.dispatch(report);

        }

        return source;
    }

    public final void handleResponse(Response2 response, int eventType,
                                     String entityBody, List<CacheItem> cacheItems,
                                     EventRecord record) {
        boolean httpSuccessful;
        // There are three outcomes. A successful response with an OK body reports 200. A
        // successful response whose body is not OK reports 209. An unsuccessful response reports
        // its error code plus 200, so error code 1 becomes 201.
        if (response.isSuccessful()) {
            if (Logger.debugEnabled) {
                Logger.info("DelayUploadTask", response.toString());
            }
            if (response.isOkBody()) {
                record.setUploaded(true);
                String msgWithEntityBody = wrapMessage(
                        "upload data successfully!!", eventType, entityBody);
                ReportResult report = ReportResult.obtain();
                report.initWithEventName(appId, 200, key, msgWithEntityBody);
                dispatcher.dispatch(report);
                httpSuccessful = true;
            } else {
                record.setUploaded(false);
                String errorMsg = "server return exception! ";
                String msgWithEntityBody = wrapMessage(errorMsg, eventType, entityBody);
                ReportResult report = ReportResult.obtain();
                report.initWithEventName(appId, 209, key, msgWithEntityBody);
                dispatcher.dispatch(report);
                httpSuccessful = false;
            }
        } else {
            record.setUploaded(false);
            String errorMsg = "has occurred a network exception! ";
            String msgWithEntityBody = wrapMessage(errorMsg, eventType, entityBody);
            //加200
            ReportResult report = ReportResult.obtain();
            report.initWithEventName(appId, response.error.getCode() + 200,
                    key, msgWithEntityBody);
            dispatcher.dispatch(report);
            httpSuccessful = false;
        }

        //上传成功时记录统计
        if (httpSuccessful) {
            // Statistics are recorded only on the OK-body path; both failure paths leave
            // paramCache untouched.
            paramCache.addSuccess(cacheItems.size(), 0).commitAll();
            int priority = response.priority;
            // Data cost is added only for priorities of 0 or higher other than 1: priority 0 or 2
            // records the bytes, while -1 and 1 skip them.
            if (priority != 1 && priority > -1) {
                long bytes = response.getTotalBytes();
                paramCache.addDataCost(bytes, 0).commitAll();
            }
        }
    }

    /**
     * Wraps the message only when verbose logging is on and msg is non-empty, building JSON with
     * the keys msg, eventType and data. Otherwise, or if JSON building throws, it returns errorMsg
     * unchanged.
     */
    public final String wrapMessage(String errorMsg, int eventType, String msg) {
        if (Logger.verboseEnabled && !TextUtils.isEmpty(msg)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("msg", errorMsg);
                obj.put("eventType", eventType);
                obj.put("data", msg);

                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return errorMsg;
    }

    @Override
    public EventRecord process(EventRecord source) {
        return uploadSegment(source);
    }

}
