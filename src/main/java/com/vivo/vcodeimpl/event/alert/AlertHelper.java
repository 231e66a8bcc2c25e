package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Fuses a module for the rest of the day when its traffic alert fires: reasons 0/1 (all traffic
 * over threshold) stop its events, reasons 2/3 (file traffic) its files.
 */
public class AlertHelper implements AlertListener {
    private static final String TAG = RuleUtil.genTag(AlertHelper.class);

    @Override
    public void onAlert(QualityInfo qualityInfo, String moduleId) {
        int reason = qualityInfo.getAlertReason();
        LogUtil.w(TAG, moduleId + " traffic alert " + reason);
        FuseManager.getInstance().fuse(moduleId, reason >= 2);
    }
}
