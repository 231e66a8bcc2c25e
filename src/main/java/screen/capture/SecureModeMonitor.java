package screen.capture;

import android.os.Bundle;

import app.monitor.MonitorManager;
import app.monitor.SystemEventMonitor;
import app.monitor.callback.SystemEventCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells its listeners when a private page comes and goes: the ROM's password-input mode and
 * secure windows (FLAG_SECURE tasks), as the system-event monitor reports them. Each source has
 * its own bit, so a listener can keep one state per source.
 */
public class SecureModeMonitor {
    /** Password input (lock screen, password fields). */
    public static final int FLAG_PWD_MODE = 1;
    /** A task showing a secure window. */
    public static final int FLAG_TASK_SECURE = 2;

    public interface SecureStateListener {
        void onStateChanged(int flag, boolean isPrivacy);
    }

    public final Map<SecureStateListener, SystemEventMonitor<Object>> monitors = new ConcurrentHashMap<>();

    public void register(SecureStateListener listener) {
        if (monitors.containsKey(listener)) {
            return;
        }
        SystemEventMonitor<Object> monitor = new SystemEventMonitor<>(new Callback(listener));
        monitors.put(listener, monitor);
        MonitorManager.getInstance().register(monitor);
    }

    public void unregister(SecureStateListener listener) {
        SystemEventMonitor<Object> monitor = monitors.remove(listener);
        if (monitor != null) {
            MonitorManager.getInstance().unregister(monitor);
        }
    }

    static final class Callback extends SystemEventCallback {
        private final SecureStateListener listener;

        Callback(SecureStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void notifyPwdMode(boolean isPwdMode) {
            listener.onStateChanged(FLAG_PWD_MODE, isPwdMode);
        }

        @Override
        public void notifyTaskSecure(boolean secure) {
            listener.onStateChanged(FLAG_TASK_SECURE, secure);
        }

        @Override
        public void onWakeTimeout(long wakeTime) {
        }

        @Override
        public void onTransitionEvent(int type, int from, int to, int transition, int reason, Bundle values) {
        }

        @Override
        public void notifyDisplayStateChanged(boolean display) {
        }

        @Override
        public void notifySnapshots() {
        }

        @Override
        public void customAction(Bundle data) {
        }

        @Override
        public void notifyPowerModeChanged(boolean powerMode) {
        }
    }
}
