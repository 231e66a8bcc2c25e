/*
 * Turns each battery-changed broadcast into a whole percent and keeps it in a volatile field, so
 * other threads read the latest value.
 */
package com.vivo.security.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level (percent) from ACTION_BATTERY_CHANGED; null until one arrives.
 */
public class BatteryReceiver extends BroadcastReceiver {

    public volatile Integer batteryPercent;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Absent extras default to -1, so the last value is kept; requiring scale > 0 also avoids
        // a division by zero.
        if (level >= 0 && scale > 0) {
            // Integer division truncates: level 37 of scale 50 gives 74, and level 1 of scale 3
            // gives 33.
            batteryPercent = level * 100 / scale;
        }
    }
}
