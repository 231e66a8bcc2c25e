/*
 * Supplies host names for the config, ort, onrt, prt, pnrt and monitor roles, choosing between two
 * sets by the debug flag given at construction.
 */
package miratra.hosts;

import com.sdk.tracker.internal.config.HostConfig;

public final class DebugHostConfig implements HostConfig {

    public final boolean debug;

    public DebugHostConfig(boolean debug) {
        // When true, every host except config takes its "-newdev" variant.
        this.debug = debug;
    }

    @Override
    public String getOrtHost() {
        return debug ? "ort-newdev.cn-report.example" : "ort.cn-report.example";
    }

    @Override
    public String getOnrtHost() {
        return debug ? "onrt-newdev.cn-report.example" : "onrt.cn-report.example";
    }

    @Override
    public String getPrtHost() {
        return debug ? "prt-newdev.cn-report.example" : "prt.cn-report.example";
    }

    @Override
    public String getPnrtHost() {
        return debug ? "pnrt-newdev.cn-report.example" : "pnrt.cn-report.example";
    }

    @Override
    public String getMonitorHost() {
        return debug ? "monitor-newdev.cn-report.example" : "monitor.cn-report.example";
    }

    @Override
    public String getConfigHost() {
        // Ignores the debug flag, so both modes fetch config from one host.
        return "config.cn-report.example";
    }
}
