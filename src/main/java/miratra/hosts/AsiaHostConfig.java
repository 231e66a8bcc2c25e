/*
 * Supplies fixed host names: one for config and one each for the ort, onrt, prt, pnrt and monitor
 * roles, all prefixed "asia-" under one report domain.
 */
package miratra.hosts;

import com.sdk.tracker.internal.config.HostConfig;

public final class AsiaHostConfig implements HostConfig {

    @Override
    public String getConfigHost() {
        // Unlike the other five hosts, the config host carries no "com" before its role.
        return "asia-config.intl-report.example";
    }

    @Override
    public String getOrtHost() {
        return "asia-comort.intl-report.example";
    }

    @Override
    public String getOnrtHost() {
        return "asia-comonrt.intl-report.example";
    }

    @Override
    public String getPrtHost() {
        return "asia-comprt.intl-report.example";
    }

    @Override
    public String getPnrtHost() {
        return "asia-compnrt.intl-report.example";
    }

    @Override
    public String getMonitorHost() {
        return "asia-commonitor.intl-report.example";
    }
}
