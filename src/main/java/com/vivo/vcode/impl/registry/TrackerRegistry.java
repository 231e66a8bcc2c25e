/*
 * Holds process-wide static references to the tracker's service implementations. init builds each
 * one, with the context going only to the config implementation, and the getters return whatever
 * is currently assigned. Every field is null until init runs, which FuseUtil treats as fused.
 * Calling init again reassigns all five fields.
 */
package com.vivo.vcode.impl.registry;

import android.content.Context;

import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityManager;

public class TrackerRegistry {
    public static ITrackerConfig trackerConfig;
    public static INetworkTraffic networkTraffic;
    /**
     * Has no getter here and is read only through the public field.
     */
    public static IModuleConfig moduleConfig;
    public static IExceptionHandler exceptionHandler;
    public static ITracker tracker;

    public static final String TAG = RuleUtil.genTag(TrackerRegistry.class);

    public static void init(Context context) {
        tracker = new TrackerImpl();
        trackerConfig = new TrackerConfigImpl(context);
        networkTraffic = QualityManager.getInstance();
        moduleConfig = new ModuleConfigManager();
        // The fields are plain statics with no synchronization, so another thread calling a getter
        // during init may see only some of them set.
        exceptionHandler = new JavaExceptionHandler();
    }

    public static ITrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public static INetworkTraffic getNetworkTraffic() {
        return networkTraffic;
    }

    public static IExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public static ITracker getTracker() {
        return tracker;
    }
}
