/*
 * Keeps one process-wide list of IKillProcess listeners; register ignores duplicates, and
 * onKillProcess calls each one in the order registered. Nothing here removes a listener.
 */
package com.vivo.vcodeimpl.process;

import com.vivo.vcode.interf.IKillProcess;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parts to tell before the process is killed.
 */
public final class KillProcessRegistry {
    private static final KillProcessRegistry INSTANCE = new KillProcessRegistry();
    private final CopyOnWriteArrayList<IKillProcess> listeners = new CopyOnWriteArrayList<>();

    private KillProcessRegistry() {
    }

    public static KillProcessRegistry getInstance() {
        return INSTANCE;
    }

    public void register(IKillProcess listener) {
        listeners.addIfAbsent(listener);
    }

    public void onKillProcess() {
        for (IKillProcess listener : listeners) {
            listener.onKillProcess();
        }
    }
}
