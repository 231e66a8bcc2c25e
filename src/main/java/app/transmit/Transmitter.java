/*
 * Forwards analytics data for one target appId to a ContentProvider from a dedicated background
 * thread. init, which does anything only when transmission is enabled, starts the thread,
 * subscribes to topic "20000" and queues a lookup of the target appId. submit then drops events
 * for other apps, turns code 1002 events into JSON and queues them, and holds a code 1003 common
 * payload in pendingData until it can be sent. TransmitHandler processes queued messages in order:
 * 100 queries the appId, while 101 to 103 encrypt, Base64-encode and insert data under different
 * keys.
 */
package app.transmit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.Topics;
import app.event.AnalyticsEvent;
import app.log.Logger;
import app.trace.TraceEvent2;
import security.crypto.SecurityCipher;

/**
 * Transmitter
 *  传递数据执行类
 */
public class Transmitter implements TransmitTarget {
    /**
     * Last identifier seen per appId, read and written only by isNewValue; it is a plain HashMap
     * without locking.
     */
    public final Map<String, Integer> lastValues = new HashMap<>();
    /**
     * Set only while empty and never cleared, so the first common payload is the one kept and
     * resent.
     */
    public String pendingData = "";
    /**
     * Blocks repeat sends of pendingData after one has been queued; only onAppPause resets it, so
     * the payload goes out again on the next send attempt after a pause.
     */
    public volatile boolean sending = false;
    /**
     * Stays empty until queryAppId reads a row; while empty, each isTargetApp call queues another
     * query.
     */
    public static String targetAppId = "";

    /**
     * Null until init runs with transmission enabled.
     */
    public TransmitHandler handler;

    private Transmitter() {
    }

    public static Transmitter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, when this class is first
     * initialised.
     */
    public static class InstanceHolder {
        public static final Transmitter INSTANCE = new Transmitter();

        public static Transmitter getInstance() {
            return INSTANCE;
        }
    }

    public void init(Context context) {
        if (!Logger.transmitEnabled) {
            return;
        }
        // All provider work runs on this thread's looper, so callers of submit never wait on the
        // provider.
        HandlerThread handlerThread = new HandlerThread("Transmit");
        handlerThread.start();
        handler = new TransmitHandler(handlerThread.getLooper(), context);
        // onBatch ignores what arrives through this subscription.
        Topics.subscribe("20000", this);

        // Queues an appId lookup right away so targetAppId may be known before the first submit.
        onAppResume();
        Logger.debug("VisualTransmit", "init success");
    }

    /*
     * 尝试发送待发送的 common 数据
     */
    public final void sendPendingData() {
        if (!sending && !TextUtils.isEmpty(pendingData)) {
            sending = true;
            Message outMsg = handler.obtainMessage();
            outMsg.what = 103;
            outMsg.obj = pendingData;
            outMsg.sendToTarget();
        }
    }

    /*
     * 尝试发起查询 appId
     */
    public final void sendResumeMessage() {
        if (handler == null) {
            return;
        }
        Message appMsg = handler.obtainMessage();
        appMsg.what = 100;
        appMsg.sendToTarget();
    }

    public void onAppResume() {
        Logger.debug("VisualTransmit", "onAppResume: ");
        sendResumeMessage();
    }

    public void onAppPause() {
        Logger.debug("VisualTransmit", "onAppPause: ");
        sending = false;
    }

    /**
     * Needs the payload to be a JSON object and at least one event; any JSON parse or put failure
     * falls back to returning the payload unchanged. For flag 101 the first event must be a
     * TraceEvent2, as it is cast without a check.
     */
    public final String buildJson(TransmitEvent transmitEvent) {
        String payload = transmitEvent.getPayload();
        AnalyticsEvent mEvent = transmitEvent.getEvents().get(0);
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (transmitEvent.getFlags() == 101) {
                TraceEvent2 traceEvent2 = (TraceEvent2) mEvent;
                jsonObject.put("event_time", String.valueOf(mEvent.getCreateTime()));
                jsonObject.put("isJump", traceEvent2.isTraceTypeTwo());
                jsonObject.put("isIntercept", traceEvent2.isInterceptPierce());
            }
            // 添加 originType
            jsonObject.put("eventType", mEvent.getCategory());
            // Added for every flag, after the trace-only fields above.
            jsonObject.put("originType", mEvent.getOriginType());
            return jsonObject.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return payload;
    }

    @Override
    public void submit(TransmitEvent transmitEvent) {
        int eventCode = transmitEvent.getEventCode();
        //是否是目标appId
        if (!isTargetApp(transmitEvent.getAppId())) {
            return;
        }
        // Code 1002 sends event JSON under the data_android key; 1003 sends common data under
        // data_common; any other code is ignored.
        if (eventCode == 1002) {
            //插入数据前先判断是否有其他数据需要插入
            this.sendPendingData();
            // The pending common data, if any, is queued before this event's message, so the
            // handler inserts it first.
            String jsonData = buildJson(transmitEvent);
            Message outMsg = handler.obtainMessage();
            outMsg.what = 101;
            outMsg.obj = jsonData;
            outMsg.sendToTarget();
        } else if (eventCode == 1003) {
            if (TextUtils.isEmpty(pendingData)) {
                //用于保存当前想插入的数据
                pendingData = transmitEvent.getPayload();
            }
            // When pendingData already holds an earlier payload, this new payload is discarded and
            // only the earlier one is retried.
            this.sendPendingData();
        }
    }

    public final boolean isTargetApp(String appId) {
        if (Logger.isVerbose)
        Logger.debug("VisualTransmit", "isTargetAppId, targetAppId: " + targetAppId + ",appId:" + appId);
        // An empty target matches only an empty appId, so events arriving before the first query
        // answers are dropped while another query is queued.
        if (TextUtils.isEmpty(targetAppId)) {
            sendResumeMessage();
        }
        // Re-reads the static field, which the handler thread may have updated, and compares that
        // single snapshot.
        String currentTarget = targetAppId;
        return currentTarget != null && currentTarget.equals(appId);
    }

    @Override
    public boolean isNewValue(String appId, int identifier) {
        Integer value = lastValues.get(appId);
        // Example: the first call for appId "a" with 5 stores 5 and returns true; another call
        // with 5 returns false; a call with 6 stores 6 and returns true.
        if (value != null && identifier == value) {
            return false;
        } else {
            lastValues.put(appId, identifier);
            return true;
        }
    }

    @Override
    public void onBatch(int firstResult, String appId, List<AnalyticsEvent> events, String msg) {
        // 不处理，仅订阅事件
    }

    /**
     * Runs on the Transmit looper, so all queries and inserts happen one at a time in the order
     * they were queued.
     */
    public static class TransmitHandler extends Handler {
        public final SecurityCipher provider;
        public Uri appUri = null;
        public Uri dataUri = null;
        public final Context context;

        public TransmitHandler(@NonNull Looper looper, Context context) {
            super(looper);
            provider = new SecurityCipher(context);
            this.context = context;
            try {
                // These encrypted forms are only logged; the URIs below come from decrypting the
                // stored strings.
                String apps = provider.aesEncryptString("ADQAAAAATOesfwABJGpuaXNnbWFpbkBjb20udml2by5hbmFseXRpY3MuZXhhbXBsZQACBY5sWsBQT1iTbbJSECKPkonYZS3xn2KbdtOSHmPdJy1yZfF0Fh3xymk0C44yRxZoAmf9zszUC8i_BF5lSChK0Hs");
                String datas = provider.aesEncryptString("ADQAAAAATOesfwABJGpuaXNnbWFpbkBjb20udml2by5hbmFseXRpY3MuZXhhbXBsZQACBY5sWsBQT1iTbbJSECKPkonYZS3xn2KbdtOSHmPdJy1yah9kGfLb6na0Dj5FIC1Gd1eLm7s8LpWoWnys0aMLQLQ");
                Logger.debug("VisualTransmit", "TransmitHandler app: " + apps);
                Logger.debug("VisualTransmit", "TransmitHandler data: " + datas);
                // If any step here throws, the URIs remain null and the failure is only logged
                // when debug logging is on.
                appUri = Uri.parse(provider.aesDecryptString("ADQAAAAATOesfwABJGpuaXNnbWFpbkBjb20udml2by5hbmFseXRpY3MuZXhhbXBsZQACBY5sWsBQT1iTbbJSECKPkonYZS3xn2KbdtOSHmPdJy1yZfF0Fh3xymk0C44yRxZoAmf9zszUC8i_BF5lSChK0Hs"));
                dataUri = Uri.parse(provider.aesDecryptString("ADQAAAAATOesfwABJGpuaXNnbWFpbkBjb20udml2by5hbmFseXRpY3MuZXhhbXBsZQACBY5sWsBQT1iTbbJSECKPkonYZS3xn2KbdtOSHmPdJy1yah9kGfLb6na0Dj5FIC1Gd1eLm7s8LpWoWnys0aMLQLQ"));
            } catch (Exception e) {
                if (Logger.isDebug) Logger.warn("VisualTransmit", "init error:" + e.toString());
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message codes not listed are ignored.
            switch (msg.what) {
                case 100:
                    queryAppId();
                    break;
                case 101:
                    insertData("data_android", (String) msg.obj);
                    break;
                case 102:
                    insertData("data_h5", (String) msg.obj);
                    break;
                case 103:
                    insertData("data_common", (String) msg.obj);
                    break;
            }
        }

        /*
         * 从 ContentProvider 中获取 targetAppId
         */
        public final void queryAppId() {
            Logger.debug("VisualTransmit", "queryAppId: ");
            Cursor cursor = null;
            try {
                // Any query failure is logged and leaves targetAppId unchanged; the finally block
                // closes the cursor on every path.
                cursor = context.getContentResolver().query(appUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    //赋值给targetAppId的条件是 cursor.moveToFirst()不为空。这里可以理解为查询结果不为空即可
                    String appId = cursor.getString(0);
                    setTargetAppId(appId);
                }
            } catch (Exception e) {
                Logger.warn("VisualTransmit", "queryAppId failed: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public final void insertData(String dataNum, String data) {
            if (Logger.isVerbose)
            Logger.debug("VisualTransmit", "insertData: " + data);

            try {
                // The text is UTF-8 encoded, encrypted, then Base64-encoded without line breaks so
                // it travels as a single string value under the dataNum key.
                byte[] bytes = provider.aesEncryptBinary(data.getBytes("UTF-8"));
                String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
                ContentValues values = new ContentValues();
                values.put(dataNum, encoded);
                // Encoding, encryption and insert failures are all caught below and only logged,
                // so the payload is lost.
                context.getContentResolver().insert(dataUri, values);
            } catch (Exception e) {
                Logger.debug("VisualTransmit", "insert error:", e);
            }
        }
    }

    public static String setTargetAppId(String targetAppId) {
        // Written from the handler thread and read by isTargetApp on callers' threads; the value
        // is also returned to the caller.
        Transmitter.targetAppId = targetAppId;
        return targetAppId;
    }
}
