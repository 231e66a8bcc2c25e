/*
 * Builds a context that uses the display's initial default density instead of the current one,
 * when the two differ. The default density is read once through reflection on the window manager
 * service and cached in a static field. needsDensityOverride decides whether applyDefaultDensity
 * wraps the context, and both call getDefaultDensity.
 */
package app.display.metrics;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import vivo.util.VLog;

public class DensityUtils {
    /**
     * -1 means not yet read; a failed read is not cached, so the reflection is tried again on the
     * next call.
     */
    public static int cachedDefaultDensity = -1;

    public static Context applyDefaultDensity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && needsDensityOverride(context)) {
            // A fresh Configuration has its fields unset, so only the density overrides the base
            // configuration.
            Configuration configuration = new Configuration();
            configuration.densityDpi = getDefaultDensity();
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static boolean needsDensityOverride(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        int defaultDensity = getDefaultDensity();
        // For example a default of 440 with 480 in both the metrics and the configuration needs
        // the override; with a default of 480, or an unknown -1, it does not.
        return defaultDensity != -1 &&
                defaultDensity != metrics.densityDpi &&
                configuration.densityDpi >= defaultDensity;
    }

    public static int getDefaultDensity() {
        try {
            if (cachedDefaultDensity < 0) {
                // Asks the window manager service for the initial density of display 0, the
                // default display.
                cachedDefaultDensity = (Integer) org.joor.Reflect.on((Object) org.joor.Reflect.onClass("android.view.WindowManagerGlobal")
                        .call("getWindowManagerService")
                        .get())
                        .call("getInitialDisplayDensity", new Object[]{0})
                        .get();
            }
            return cachedDefaultDensity;
        } catch (Exception e) {
            VLog.e("DensityUtils", "getDefaultDisplayDensity," + e);
            return -1;
        }
    }
}
