/*
 * Tracks screen, charging and battery level state from system broadcasts and forwards changes to
 * registered listeners. Screen and charging states start from a direct query at construction, and
 * later broadcasts update them; listeners hear about these two only when the value actually
 * changes, while every battery broadcast is forwarded. The receiver stays registered on the
 * tracker context until release is called.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.CallSuper;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.concurrent.CopyOnWriteArrayList;

public class PowerStateMonitor {

    /**
     * Copy-on-write, so a listener added or removed during a broadcast does not disturb the loop
     * that is notifying listeners.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Field initializers run before this body, so receiver, screenOn and charging are already set
     * when registration happens.
     */
    public PowerStateMonitor() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        TrackerConfigImpl.getInstance().getContext().registerReceiver(receiver, intentFilter);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                setCharging(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                setCharging(false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setScreenOn(false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                setScreenOn(true);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100; for example level 45 with scale
                // 50 gives 45 * 100 / 50 = 90.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // 电量百分比（0-100）
                batteryLevel = level * 100 / scale;
                dispatchBatteryLevel(batteryLevel);
            }
        }
    };

    /**
     * Repeated screen broadcasts with the same value are ignored, so listeners see only
     * transitions.
     */
    private void setScreenOn(boolean screenOn) {
        if (this.screenOn != screenOn) {
            this.screenOn = screenOn;
            for (Listener listener : listeners) {
                listener.setScreenOn(PowerStateMonitor.this.screenOn);
            }
        }
    }

    /**
     * Callers overriding release must call it, so the receiver registered in the constructor is
     * removed.
     */
    @CallSuper
    public void release() {
        TrackerConfigImpl.getInstance().getContext().unregisterReceiver(receiver);
    }

    /**
     * Initial values come from direct queries; batteryLevel stays 0 until the first battery
     * broadcast arrives.
     */
    public boolean screenOn = isScreenOn(TrackerConfigImpl.getInstance().getContext());
    public boolean charging = queryCharging(TrackerConfigImpl.getInstance().getContext());
    public int batteryLevel;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void dispatchBatteryLevel(int batteryLevel) {
        for (Listener listener : listeners) {
            listener.dispatchBatteryLevel(batteryLevel);
        }
    }

    private void setCharging(boolean charging) {
        if (this.charging != charging) {
            this.charging = charging;
            for (Listener listener : listeners) {
                listener.setCharging(PowerStateMonitor.this.charging);
            }
        }
    }

    // Charging, or full while still plugged in over USB or AC
    private boolean queryCharging(Context context) {
        // Registering a null receiver only returns the last battery broadcast, without keeping any
        // registration.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = false;
        if (null != intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            }
            // A full battery counts as charging only on USB or AC, so any other plugged value or
            // -1 gives false.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usb = (plugged == BatteryManager.BATTERY_PLUGGED_USB);
                boolean ac = (plugged == BatteryManager.BATTERY_PLUGGED_AC);
                if (usb || ac) {
                    charging = true;
                }
            }
        }
        return charging;
    }

    private boolean isScreenOn(Context context) {
        // Below API 20, or with a null context or no PowerManager, the screen is treated as off.
        if (Build.VERSION.SDK_INT >= 20) {
            if (null == context) {
                return false;
            }
            PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
            if (null == powerManager) {
                return false;
            }
            return powerManager.isInteractive();
        }
        return false;
    }

    /**
     * Charging and screen callbacks fire on change only, while battery level fires on every
     * battery broadcast.
     */
    public interface Listener {
        void setCharging(boolean charging);

        void setScreenOn(boolean screenOn);

        void dispatchBatteryLevel(int batteryLevel);
    }
}
