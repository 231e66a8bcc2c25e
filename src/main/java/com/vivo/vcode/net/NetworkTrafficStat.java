package com.vivo.vcode.net;

import androidx.annotation.Keep;

import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * This class is for statistic network traffic.
 *
 */
@Keep
public final class NetworkTrafficStat {
    public static final String TAG = RuleUtil.genTag(NetworkTrafficStat.class);


    /**
     * Collect application's network traffic consumption.
     *
     * @param traffic used traffic in bytes
     * @param uid traffic type
     * @param isForeground whether the traffic is used over Wi-Fi
     */
    public static void onTrafficUsed(final long traffic, final int uid, final boolean isForeground) {
        // The work is queued on the tracker executor, so this method returns before the sample is
        // recorded. The registry lookup happens later, when the task runs.
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The sink is looked up on every run. If none is registered, the sample is logged
                // as an error and dropped.
                INetworkTraffic networkTraffic = TrackerRegistry.getNetworkTraffic();
                if (networkTraffic != null) {
                    LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", traffic,
                            ", type:", uid, ", isWifi:", isForeground));
                    // The three arguments are passed on unchanged and in the order received.
                    networkTraffic.onTrafficUsed(traffic, uid, isForeground);
                } else {
                    LogUtil.e(TAG, "onTrafficUsed networkTraffic is null");
                }
            }
        });
    }

}
