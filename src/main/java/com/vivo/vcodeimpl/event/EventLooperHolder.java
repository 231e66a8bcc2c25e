package com.vivo.vcodeimpl.event;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper of the SDK's event thread, shared by quality counting, durations, day changes and
 * job handling.
 */
public final class EventLooperHolder {
    private static final EventLooperHolder INSTANCE = new EventLooperHolder();
    private final HandlerThread thread;

    private EventLooperHolder() {
        thread = new HandlerThread("VCodeEvent");
        thread.start();
    }

    public static EventLooperHolder getInstance() {
        return INSTANCE;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
