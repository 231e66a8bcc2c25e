/*
 * Static entry points that a native library uses to report events into the Java tracker. init
 * records the module id and loads the library when asked. isEventEnabled forwards the switch
 * check, and simpleEvent and dataEvent validate their arguments before building a SingleEvent or
 * DataEvent for Tracker. Invalid input is logged and dropped instead of being reported.
 */
package com.vivo.vcode.impl.transfer;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;

/**
 * 接收so库事件上报。
 */
@Keep public class NativeTransfer {
    public static String mModuleId;

    public static final String TAG = RuleUtil.genTag(NativeTransfer.class);

    public static void init(String moduleId, boolean soUpdated) {
        mModuleId = moduleId;
        // When soUpdated is false the library is not loaded by this call.
        if (soUpdated) {
            try {
                long start = SystemClock.elapsedRealtime();
                System.loadLibrary("vcode_ac");
                long end = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, StringUtil.concat("load vcode_ac success: ", (end - start), "ms"));
            } catch (Exception e) {
                LogUtil.e(TAG, "load vcode_ac error, handle it", e);
                ExceptionHandlerUtil.handle(Thread.currentThread(), e);
            } catch (UnsatisfiedLinkError e) {
                LogUtil.e(TAG, StringUtil.concat("load vcode_ac error: ", e.getMessage()));
            }
        }
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean hasCodeBackup) {
        boolean isEnabled = Tracker.isEventEnabled(moduleId, eventId, hasCodeBackup);
        LogUtil.d(TAG, "<isEventEnabled> " + eventId + " = " + isEnabled);
        return isEnabled;
    }

    public static void simpleEvent(String moduleId, String eventId, String params) {
        boolean arg0Legal = RuleUtil.isLegalModuleId(moduleId);
        // The checks short-circuit: eventId is checked only when moduleId is legal. params must be
        // non-null and at least one character long.
        boolean arg1Legal = arg0Legal && RuleUtil.isLegalEventId(eventId);
        boolean arg2Legal = params != null && params.length() >= 1;
        if (!(arg0Legal && arg1Legal && arg2Legal)) {
            LogUtil.e(TAG,
                    StringUtil.concat(
                            "<simpleEvent>invalid params, moduleId:", moduleId,
                            ", eventId:", eventId,
                            ", params:", params));
            return;
        }

        // A null or empty parsed map skips the event. Otherwise the event is stamped with the
        // current wall-clock time.
        HashMap<String, String> data = RuleUtil.toMap(TAG, params);
        if (data != null && data.size() > 0) {
            SingleEvent event = new SingleEvent(moduleId,
                    eventId, System.currentTimeMillis(), 0, data);
            Tracker.onSingleEvent(event);
        } else {
            LogUtil.d(TAG, "<simpleEvent>parse map is null, skip ->" + params);
        }
    }

    public static void dataEvent(
            String moduleId, String eventId, String fileName, byte[] data, int size) {
        boolean arg0Legal = RuleUtil.isLegalModuleId(moduleId);
        boolean arg1Legal = arg0Legal && RuleUtil.isLegalEventId(eventId);
        // The size is validated together with the array only when both ids are legal. fileName
        // just has to be non-null, and the log prints a data length of 0 when data is null.
        boolean arg2Legal = arg1Legal && RuleUtil.isLegalDataSize(data, size);
        boolean arg3Legal = fileName != null;
        if (!(arg0Legal && arg1Legal && arg2Legal && arg3Legal)) {
            LogUtil.e(TAG,
                    StringUtil.concat(
                            "<dataEvent>invalid params, moduleId:", moduleId,
                            ", eventId:", eventId,
                            ", fileName:", fileName,
                            ", size:", size,
                            ", data length:", (data != null ? data.length : 0)));
            return;
        }
        DataEvent event = new DataEvent(moduleId, eventId, fileName, data);
        Tracker.onDataEvent(event);
    }
}
