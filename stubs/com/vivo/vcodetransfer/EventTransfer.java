/*
 * Stand-in for the OEM's event transfer service (com.vivo.vcodetransfer.EventTransfer), which
 * hands events to the system's aggregator app. That app is not on this device: the stand-in only
 * logs the event it was handed.
 */
package com.vivo.vcodetransfer;

import android.util.Log;

import java.util.Map;

public final class EventTransfer {
    private static final EventTransfer INSTANCE = new EventTransfer();

    private EventTransfer() {
    }

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    public void singleEvent(String moduleId, String eventId, long startTime, long duration,
                            Map<String, String> params) {
        Log.i("EventTransfer", "no aggregator app: " + moduleId + " " + eventId);
    }
}
