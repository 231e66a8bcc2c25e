/*
 * Builds the config and report endpoint URLs. At construction it picks a HostKeys set and a
 * HostConfig from build-side flags (overseas product, India product, region), checks that choice
 * against device-side brand and region flags, and then initializes the shared HostResolver. Each
 * get*Host method pairs one HostConfig host with its matching key and returns what
 * HostResolver.resolveHost gives for them. Each resolve*Url method returns a non-empty caller URL
 * unchanged, or else builds a default from the resolver's scheme, that host and a fixed path.
 * verifyHost depends on host having been created first.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.tracker.internal.config.HostConfig;

import miratra.hosts.AsiaHostConfig;
import miratra.hosts.DebugHostConfig;
import miratra.hosts.GlobalHostConfig;
import miratra.hosts.RussiaHostConfig;
import app.config2.DeviceUtil;
import app.config2.VivoUtils;
import app.db.DebugUtil;
import app.event.error.AnalyticsException;
import app.log.Logger;

public final class UrlManager {

    public final HostConfig host;
    public final HostKeys keys;

    public UrlManager(Context context) {
        keys = createKeys();
        host = createHost(context);
        verifyHost(context, host);
        // Runs after verifyHost, so when verifyHost throws in strict debug mode, HostResolver is
        // never initialized by this constructor.
        HostResolver.getInstance().init(context);
    }

    public String getConfigHost() {
        String host = this.host.getConfigHost();
        String key = this.keys.getCfgKey();
        // The key and the fixed default host go in together; the returned string is what the
        // matching resolve*Url method embeds.
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String getImdReportHost() {
        String host = this.host.getOrtHost();
        String key = this.keys.getOrtKey();
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String getDelayReportHost() {
        String host = this.host.getOnrtHost();
        String key = this.keys.getOnrtKey();
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String getTraceImdHost() {
        String host = this.host.getPrtHost();
        String key = this.keys.getPrtKey();
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String getTraceDelayHost() {
        String host = this.host.getPnrtHost();
        String key = this.keys.getPnrtKey();
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String getMonitorHost() {
        String host = this.host.getMonitorHost();
        String key = this.keys.getMonitorKey();
        return HostResolver.getInstance().resolveHost(key, host);
    }

    public String resolveConfigUrl(String url) {
        String host = getConfigHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/conf/query", host);
        }
        return url;
    }

    public String resolveImdReportUrl(String url) {
        String host = getImdReportHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/client/upload/reportSingleImd", host);
        }
        return url;
    }

    public String resolveDelayReportUrl(String url) {
        String host = getDelayReportHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/client/upload/reportSingleDelay", host);
        }
        return url;
    }

    public String resolveTraceImdUrl(String url) {
        String host = getTraceImdHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/client/upload/reportTraceImd", host);
        }
        return url;
    }

    public String resolveTraceDelayUrl(String url) {
        String host = getTraceDelayHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/client/upload/reportTraceDelay", host);
        }
        return url;
    }

    public String resolveMonitorUrl(String url) {
        String host = getMonitorHost();
        if (TextUtils.isEmpty(url)) {
            return String.format(HostResolver.getInstance().getScheme() + "://%s/client/upload/reportMonitor", host);
        }
        return url;
    }

    /**
     * 校验SDK接的是否是正确的版本
     */
    public final void verifyHost(Context context, HostConfig currentHost) {
        if (Logger.DEBUG) {
            Logger.i("Url", "vivo phone " + "manufacturer" + ":" + VivoUtils.getManufacturer());
        }
        // 判断是否是vivo手机, 非vivo手机不做检查
        boolean isVivoBrand = VivoUtils.vivoBrand;
        if (!isVivoBrand) {
            return;
        }
        Class<? extends HostConfig> shouldUsedHost;
        if (VivoUtils.overseas) {
            // 海外
            if (VivoUtils.isIndia(context)) {
                shouldUsedHost = GlobalHostConfig.class;
            } else if (VivoUtils.isRussia(context)) {
                shouldUsedHost = RussiaHostConfig.class;
            } else {
                shouldUsedHost = AsiaHostConfig.class;
            }
        } else {
            // 内销
            shouldUsedHost = DebugHostConfig.class;
        }
        if (Logger.DEBUG) {
            Logger.i("Url", "checkHostName shouldUsedHost: " + shouldUsedHost.getName()
                    + ", currentHost: " + currentHost.getClass().getName());
        }
        if (!shouldUsedHost.isInstance(currentHost)) {
            if (Logger.DEBUG && Logger.sStrictMode) {
                throw new AnalyticsException(
                        "当前接入的SDK版本不正确，请根据版本说明检查SDK类型是否匹配（共分为内销、普通外销、印度三种类型）");
            }
            Logger.w("VivoData.Url", "当前接入的SDK版本不正确，请根据版本说明检查SDK类型是否匹配（共分为内销、普通外销、印度三种类型）");
        }
    }

    public final HostConfig createHost(Context context) {
        HostConfig hostName;
        if (Logger.DEBUG) {
            Logger.i("Url", "prop "
                    + "oversea: " + VivoUtils.overseas
                    + ", country code: " + VivoUtils.getRegion(context)
                    + ", isIndiaProduct: " + DebugUtil.isIndiaProduct()
                    + ", protocolType: 1");
        }
        // Domestic builds get DebugHostConfig, which is told whether the device is a tablet.
        // Overseas builds check the India product flag first, then the Russia region, and fall
        // back to AsiaHostConfig.
        if (!DebugUtil.isOverseasProduct()) {
            // 内销
            hostName = new DebugHostConfig(DeviceUtil.isTablet());
        } else {
            // 海外，根据国家判断接入的哪个国家地区
            if (DebugUtil.isIndiaProduct()) {
                hostName = new GlobalHostConfig();
            } else if (VivoUtils.isRussia(context)) {
                hostName = new RussiaHostConfig();
            } else {
                hostName = new AsiaHostConfig();
            }
        }
        if (Logger.DEBUG) {
            Logger.i("Url", "hostName:" + hostName.getClass().getSimpleName());
        }
        return hostName;
    }

    /**
     * Uses the same overseas split as createHost, so domestic hosts pair with DefaultKeys and
     * overseas hosts with SecondaryKeys.
     */
    public final HostKeys createKeys() {
        if (!DebugUtil.isOverseasProduct()) {
            return new DefaultKeys();
        } else {
            return new SecondaryKeys();
        }
    }

    /**
     * Holds one key per endpoint, matched in the get*Host methods: cfg to config, ort to immediate
     * report, onrt to delayed report, prt to trace immediate, pnrt to trace delayed, and monitor
     * to monitor.
     */
    public interface HostKeys {
        String getCfgKey();

        String getOrtKey();

        String getOnrtKey();

        String getPrtKey();

        String getPnrtKey();
        String getMonitorKey();

    }

    /**
     * Key names used for domestic builds.
     */
    public static class DefaultKeys implements HostKeys {

        @Override
        public String getCfgKey() {
            return "com.vivo.analytics_cfg_key";
        }

        @Override
        public String getOrtKey() {
            return "com.vivo.analytics_ort_key";
        }

        @Override
        public String getOnrtKey() {
            return "com.vivo.analytics_onrt_key";
        }

        @Override
        public String getPrtKey() {
            return "com.vivo.analytics_prt_key";
        }

        @Override
        public String getPnrtKey() {
            return "com.vivo.analytics_pnrt_key";
        }

        @Override
        public String getMonitorKey() {
            return "com.vivo.analytics_monitor_key";
        }
    }

    /**
     * Key names for overseas builds. They are identical to DefaultKeys except for the extra "_2"
     * segment, so the two build types never share a key.
     */
    public static class SecondaryKeys implements HostKeys {
        @Override
        public String getCfgKey() {
            return "com.vivo.analytics_2_cfg_key";
        }

        @Override
        public String getOrtKey() {
            return "com.vivo.analytics_2_ort_key";
        }

        @Override
        public String getOnrtKey() {
            return "com.vivo.analytics_2_onrt_key";
        }

        @Override
        public String getPrtKey() {
            return "com.vivo.analytics_2_prt_key";
        }

        @Override
        public String getPnrtKey() {
            return "com.vivo.analytics_2_pnrt_key";
        }

        @Override
        public String getMonitorKey() {
            return "com.vivo.analytics_2_monitor_key";
        }
    }
}
