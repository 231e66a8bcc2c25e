/*
 * Supplies fixed host names for the config, ort, onrt, prt, pnrt and monitor roles, all prefixed
 * "ru-" under one report domain.
 */
package miratra.hosts;

import com.sdk.tracker.internal.config.HostConfig;

public final class RussiaHostConfig implements HostConfig {

    @Override
    public String getConfigHost() {
        // Unlike the other five hosts, the config host carries no "com" before its role.
        return "ru-config.intl-report.example";
    }

    @Override
    public String getOrtHost() {
        return "ru-comort.intl-report.example";
    }

    @Override
    public String getOnrtHost() {
        return "ru-comonrt.intl-report.example";
    }

    @Override
    public String getPrtHost() {
        return "ru-comprt.intl-report.example";
    }

    @Override
    public String getPnrtHost() {
        return "ru-compnrt.intl-report.example";
    }

    @Override
    public String getMonitorHost() {
        return "ru-commonitor.intl-report.example";
    }

}
