package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.config2.SystemPropertiesUtils;
import app.log.Logger;

/**
 * Resolves the host of each endpoint key. The one setting debug.vivo.analytics.host (a system
 * property, e.g. "127.0.0.1:18080", read at init) sends every endpoint to that host over plain
 * http, as the loopback stand-in server of tests and local runs needs; unset, the region's
 * default hosts are used over https.
 */
public final class HostResolver {
    public static final String HOST_SETTING = "debug.vivo.analytics.host";

    private static final HostResolver INSTANCE = new HostResolver();

    private volatile String overrideHost = "";

    public static HostResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        overrideHost = SystemPropertiesUtils.getString(HOST_SETTING, "");
        if (Logger.debugEnabled && !TextUtils.isEmpty(overrideHost)) {
            Logger.debug("HostResolver", "hosts set to " + overrideHost);
        }
    }

    public String resolveHost(String key, String defaultHost) {
        return TextUtils.isEmpty(overrideHost) ? defaultHost : overrideHost;
    }

    public String getScheme() {
        return TextUtils.isEmpty(overrideHost) ? "https" : "http";
    }
}
