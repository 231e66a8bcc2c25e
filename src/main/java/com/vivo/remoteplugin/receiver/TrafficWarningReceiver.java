/*
 * Shows a toast when a data-usage-excess broadcast arrives. It reads current usage, threshold and
 * type from the intent extras, and warns only for type 0 when usage has reached the threshold.
 */
package com.vivo.remoteplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.display.metrics.ToastUtils;
import app.util.Logger;

import com.vivo.remoteplugin.R;

public class TrafficWarningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before getAction is called on it.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.logError("TrafficWarningReceiver", "CustomReceiver action is " + action);
        if ("com.iqoo.secure.action.DATA_USAGE_EXCESS".equals(action)) {
            try {
                // Missing extras read as 0, so an intent without cur_usage and threshold gives 0
                // >= 0 and still shows the toast.
                long curUsage = intent.getLongExtra("cur_usage", 0);
                long threshold = intent.getLongExtra("threshold", 0);
                int type = intent.getIntExtra("type", 0);
                Logger.logError("TrafficWarningReceiver", "onReceive" + " curUsage is " + curUsage + " threshold " + threshold + " type " + type);
                if (type == 0) {
                    // Equality counts as reached, e.g. cur_usage 500 with threshold 500 warns.
                    if (curUsage >= threshold) {
                        ToastUtils.showToast(context.getString(R.string.flow_threshold));
                    }
                }
            } catch (Exception e) {
                /*
                 * Suppress exception
                 * */
                Logger.logFailureWithCause("TrafficWarningReceiver", "exception: " + e.getMessage(), e);
            }
        }
    }
}
