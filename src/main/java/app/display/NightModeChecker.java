/*
 * Reports whether an activity's current configuration is in night mode by passing it to
 * CompatMethodHolder.isNightModeOn.
 */
package app.display;

import android.app.Activity;

import app.display.metrics.CompatMethodHolder;

import kotlin.jvm.internal.Intrinsics;

public final class NightModeChecker {

    public static final boolean isNightMode(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "$this$isNightModeStatus");
        return CompatMethodHolder.isNightModeOn(activity);
    }
}
