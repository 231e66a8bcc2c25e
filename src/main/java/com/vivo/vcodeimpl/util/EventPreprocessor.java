package com.vivo.vcodeimpl.util;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares events before they are stored and sent: each gets a record id, and the user tag the
 * app set (Tracker.setUserTag) is added to the parameters that are reported.
 */
public final class EventPreprocessor {
    public static final String KEY_USER_TAG = "user_tag";
    private static volatile String sUserTag;

    private EventPreprocessor() {
    }

    public static void setUserTag(String tag) {
        sUserTag = tag;
    }

    public static void preprocess(SingleEvent event) {
        if (TextUtils.isEmpty(event.getRid())) {
            event.setRid(ContextProvider.createRid());
        }
    }

    public static void preprocess(TraceEvent event) {
        if (TextUtils.isEmpty(event.getRid())) {
            event.setRid(ContextProvider.createRid());
        }
    }

    /** The parameters with the user tag added; null when there is no tag to add. */
    public static Map<String, String> preprocess(String moduleId, String eventId, Map<String, String> params) {
        String tag = sUserTag;
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Map<String, String> result = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        result.put(KEY_USER_TAG, tag);
        return result;
    }
}
