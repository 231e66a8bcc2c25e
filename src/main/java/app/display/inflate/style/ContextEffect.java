/*
 * Swaps in a context with the default display density when a view's density attribute is set.
 */
package app.display.inflate.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import app.display.inflate.ViewEffectHandler;
import app.display.metrics.DensityUtils;

public class ContextEffect implements ViewEffectHandler {

    @Override
    public Context wrapContext(Context origin, TypedArray typedArray) {
        // Index 0 of the display attributes; when it is missing the flag reads as false and the
        // original context is kept.
        final boolean isUseDefaultDensity = typedArray.getBoolean(0, false);
        return isUseDefaultDensity ? DensityUtils.applyDefaultDensity(origin) : origin;
    }

    @Override
    public boolean apply(View view, TypedArray typedArray) {
        // Never reports a change; the factory notices this effect through the swapped context
        // instead.
        return false;
    }
}
