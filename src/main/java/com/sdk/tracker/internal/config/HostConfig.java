package com.sdk.tracker.internal.config;

/**
 * One regional set of the analytics SDK's hosts (config, immediate/delayed single reports,
 * immediate/delayed trace reports, monitor); UrlManager picks one.
 */
public interface HostConfig {
    String getConfigHost();

    String getOrtHost();

    String getOnrtHost();

    String getPrtHost();

    String getPnrtHost();

    String getMonitorHost();
}
