/*
 * Base for monitors that choose one of two start/stop paths by a cached version check. start() and
 * stop() both return early when getCallback() is null. Otherwise they call startNew/stopNew if
 * isApiSupported() is true and startOld/stopOld if it is false. getName() only labels the log
 * lines. The constructor passes its callback to the subclass's setCallback, which runs before any
 * subclass field initializers.
 */
package app.monitor;

import app.monitor.callback.MonitorCallback;
import app.util2.LogUtil2;
import app.util2.VersionChecker;
import device.version.ApiVersion;
import device.version.AndroidVersion;

public abstract class AbsMonitor<T, E extends MonitorCallback> {

    public AbsMonitor(E callback) {
        setCallback(callback);
    }

    /**
     * VersionChecker caches this result per version pair, so start() and stop() normally take the
     * same path.
     */
    public boolean isApiSupported() {
        return VersionChecker.isVersionSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL);
    }

    public void start() {
        if (getCallback() == null) {
            LogUtil2.verbose("AbsMonitor", "callback = null");
            return;
        }
        if (isApiSupported()) {
            LogUtil2.verbose("AbsMonitor", getName() + " start new");
            startNew();
        } else {
            LogUtil2.verbose("AbsMonitor", getName() + " start old");
            startOld();
        }
    }

    public void stop() {
        if (getCallback() == null) {
            LogUtil2.verbose("AbsMonitor", "callback = null");
            return;
        }
        if (isApiSupported()) {
            LogUtil2.verbose("AbsMonitor", getName() + " stop new");
            stopNew();
        } else {
            LogUtil2.verbose("AbsMonitor", getName() + " stop old");
            stopOld();
        }
    }

    public abstract void setCallback(E callback);

    public abstract E getCallback();

    public abstract void startNew();

    public abstract void startOld();

    public abstract void stopNew();

    public abstract void stopOld();

    public abstract String getName();
}
