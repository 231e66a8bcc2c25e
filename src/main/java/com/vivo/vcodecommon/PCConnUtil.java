package com.vivo.vcodecommon;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Records what became of one event (1 uploaded, 3 dropped, 4 insert error) for the SDK's
 * connected test tools: a log line while test mode is on.
 */
public final class PCConnUtil {
    private static final String TAG = RuleUtil.genTag(PCConnUtil.class);

    private PCConnUtil() {
    }

    public static void eventReport(String rid, int status, String msg) {
        if (TestUtil.isTestMode() || TestUtil.isDebugMode()) {
            LogUtil.i(TAG, StringUtil.concat("event ", rid, " status ", status, " ", msg));
        }
    }
}
