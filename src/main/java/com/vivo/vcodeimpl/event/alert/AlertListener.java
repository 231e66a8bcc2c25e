package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Told when a module's traffic goes over its threshold.
 */
public interface AlertListener {
    void onAlert(QualityInfo qualityInfo, String moduleId);
}
