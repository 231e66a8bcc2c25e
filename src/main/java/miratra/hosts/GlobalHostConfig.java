/*
 * Supplies fixed host names for the config, ort, onrt, prt, pnrt and monitor roles, each under one
 * report domain.
 */
package miratra.hosts;

import com.sdk.tracker.internal.config.HostConfig;

public final class GlobalHostConfig implements HostConfig {

    @Override
    public String getConfigHost() {
        return "config.intl-report.example";
    }

    @Override
    public String getOrtHost() {
        // Each host except config carries the "in-" prefix.
        return "in-ort.intl-report.example";
    }

    @Override
    public String getOnrtHost() {
        return "in-onrt.intl-report.example";
    }

    @Override
    public String getPrtHost() {
        return "in-prt.intl-report.example";
    }

    @Override
    public String getPnrtHost() {
        return "in-pnrt.intl-report.example";
    }

    @Override
    public String getMonitorHost() {
        return "in-monitor.intl-report.example";
    }
}
