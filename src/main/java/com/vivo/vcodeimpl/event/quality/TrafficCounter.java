/*
 * Passes a traffic amount to QualityManager, with a flag set by the current network type from
 * NetworkUtils. Type 1 passes true and type 0 passes false; any other type is only logged, so that
 * traffic is never counted.
 */
package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * 流量统计工具
 *
 */
public class TrafficCounter {
    public static final String TAG = RuleUtil.genTag(TrafficCounter.class);

    /**
     * 记录流量统计
     *
     * @param subModule 子模块名称，维度
     * @param traffic   使用的流量
     * @param ways      成功，失败
     */
    public static void countTraffic(String subModule, long traffic, int ways) {
        // The network type is read when this runs, not when the traffic was used.
        int networkMode = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        if (networkMode == 1) {
            QualityManager.getInstance().onTrafficUsed(subModule, traffic, ways, true);
        } else if (networkMode == 0) {
            QualityManager.getInstance().onTrafficUsed(subModule, traffic, ways, false);
        } else {
            // ignore
            LogUtil.w(TAG, "countTraffic ignore, netType: " + networkMode);
        }
    }
}
