/*
 * Process-wide registry that keeps at most one monitor per concrete class, keyed by its simple
 * class name. register() stops and removes any monitor under the same key, then stores and starts
 * the new one. unregister() stops and removes it. Both ignore null and return this for chaining.
 */
package app.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorManager {
    /**
     * Marked volatile so the double-checked lock in getInstance() publishes a fully built
     * instance.
     */
    public static volatile MonitorManager instance;
    public Map<String, AbsMonitor> monitors = new ConcurrentHashMap<>();

    public static MonitorManager getInstance() {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    instance = new MonitorManager();
                }
            }
        }

        return instance;
    }

    public MonitorManager unregister(AbsMonitor monitor) {
        if (monitor == null)

            return this;
        String key = monitor.getClass().getSimpleName();

        if (monitors.containsKey(key) && monitors.get(key) != null) {
            monitors.get(key).stop();
            monitors.remove(key);
        }

        return this;

    }

    public MonitorManager register(AbsMonitor monitor) {
        if (monitor == null) return this;
        String key = monitor.getClass().getSimpleName();
        if (monitors.containsKey(key) && monitors.get(key) != null) {
            monitors.get(key).stop();
            monitors.remove(key);
        }

        monitors.put(key, monitor);
        monitor.start();

        return this;
    }


}
