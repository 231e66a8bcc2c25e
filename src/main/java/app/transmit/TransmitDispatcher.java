/*
 * Fans each report result out to the single app-level TransmitTarget, the CallbackDispatcher
 * listeners and the ExceptionHandler, then recycles it. Listeners are split by type when added or
 * removed: a TransmitTarget occupies the static appCallback slot, anything else goes to
 * eventConverter. onCommonData builds a JSON snapshot of a request's callback entries and hands it
 * to appCallback as a code 1003 result, but only when the target reports the identifier as new for
 * that appId.
 */
package app.transmit;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.RemoteDataConfig;
import app.core.BatchCallback;
import app.http.RequestConfig;
import app.log.Logger;
import report.callback.CallbackDispatcher;
import report.callback.ExceptionHandler;
import report.callback.ReportResult;

/**
 * TransmitDispatcher
 * 传递数据主任
 */
public class TransmitDispatcher {

    public CallbackDispatcher eventConverter = new CallbackDispatcher();
    public ExceptionHandler sink = new ExceptionHandler();

    /**
     * 分发实际使用的对象
     */
    public static TransmitTarget appCallback;

    public void dispatch(ReportResult result) {
        this.notifyAppCallback(result);
        this.eventConverter.dispatch(result);
        this.sink.handleResult(result);
        // Recycling comes last because all three consumers above read the same result object.
        if (result != null) {
            result.recycle();
        }
    }

    public void notifyAppCallback(ReportResult report) {
        // Reading the static field once into a local keeps the null check and the submit on the
        // same reference if appCallback is cleared meanwhile.
        final TransmitTarget realTransmitTarget = appCallback;
        if (realTransmitTarget != null) {
            realTransmitTarget.submit(new TransmitEvent(report));
        }
    }

    public void removeListener(BatchCallback callback) {
        if (callback instanceof TransmitTarget) {
            // Any TransmitTarget clears the slot, whether or not it is the one currently
            // registered.
            appCallback = null;
        } else {
            eventConverter.removeCallback(callback);
        }
    }

    /**
     * 处理 Common 通道的数据
     */
    public void onCommonData(String appId, RequestConfig requestConfig, final int identifier, RemoteDataConfig remoteDataConfig) {
        TransmitTarget targetCallback = appCallback;
        // With Transmitter as target, isNewValue both tests and records the identifier, so a
        // repeated identifier for the same appId sends nothing.
        if (targetCallback != null && targetCallback.isNewValue(appId, identifier)) {
            JSONObject jsonObject = new JSONObject();
            putMapToJson(jsonObject, requestConfig.getCallbacks().getAll());
            // Keys from this second map overwrite same-named keys from the first, since
            // JSONObject.put replaces existing values.
            putMapToJson(jsonObject, requestConfig.getCallbacks().getEntries(identifier, remoteDataConfig != null && remoteDataConfig.isStrategyAllowed(), true));

            // The obtained result is not recycled here; it goes to the target wrapped in a
            // TransmitEvent.
            ReportResult data = ReportResult.obtain();
            data.initWithMsg(appId, 1003, jsonObject.toString());
            if (Logger.isDebug) {
                Logger.debug("Callbacks", "onGBCCommon appId:" + appId + ", identifiers:" + identifier + ", data:" + jsonObject.toString());
            }
            targetCallback.submit(new TransmitEvent(data));
        }
    }

    public void addListener(BatchCallback callback) {
        if (callback instanceof TransmitTarget) {
            // A second TransmitTarget replaces the first rather than joining it.
            appCallback = (TransmitTarget) callback;
        } else {
            this.eventConverter.addCallback(callback);
        }
    }

    /**
     * Map 转 Json
     */
    public void putMapToJson(JSONObject jsonObject, Map<String, String> data) {
        if (data != null && jsonObject != null) {
            try {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Null values become "none" so the key is kept; a JSONException ends the loop,
                    // leaving the entries already put in place.
                    jsonObject.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "none" : String.valueOf(entry.getValue()));
                }
            } catch (JSONException e) {
                if (Logger.isDebug) {
                    Logger.error("Callbacks", "mapToJson", e);
                }
            }
        }
    }
}
