/*
 * Builds IdentifierSource instances: create constructs a DeviceIdParams from the given context,
 * configs, process info and request value while holding the public LOCK monitor, which other code
 * can also synchronize on.
 */
package c.e.a.h.identifier;

import android.content.Context;

import app.config2.ProcessInfo;
import app.http.RequestConfig;
import app.report.config.BaseConfig;

public final class IdentifierManagerFactory {

    public static final Object LOCK = new Object();

    public static IdentifierSource create(final Context context, final BaseConfig config,
                                          final ProcessInfo process, final RequestConfig conf, final int req) {
        synchronized (LOCK) {
            return new DeviceIdParams(context, config, process, conf, req);
        }
    }
}
