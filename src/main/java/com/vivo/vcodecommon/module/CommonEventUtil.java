package com.vivo.vcodecommon.module;

import com.vivo.vcodeimpl.config.SdkSelfEventConfigs;

/**
 * Ids of the SDK's own events of a module: its default event configs (SdkSelfEventConfigs) in the
 * order launch, first launch, exit, exposure, duration, quality, discard.
 */
public final class CommonEventUtil {
    private CommonEventUtil() {
    }

    public static String getQualityEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00002");
    }

    public static String getLaunchEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00003");
    }

    public static String getPubFirstLaunchEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00004");
    }

    public static String getExitEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00005");
    }

    public static String getExposureEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00006");
    }

    public static String getDurationEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00007");
    }

    public static String getDiscardEventId(String moduleId) {
        return SdkSelfEventConfigs.buildEventId(moduleId, "00041");
    }
}
