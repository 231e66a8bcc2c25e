/*
 * Defines one display effect: it may wrap the context before a view is inflated, must apply itself
 * to the created view, and may release state.
 */
package app.display.inflate;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

public interface ViewEffectHandler {
    default Context wrapContext(Context origin, TypedArray typedArray) {
        return origin;
    }

    /**
     * Returns true only when the view was changed and should be kept by the factory.
     */
    boolean apply(View view, TypedArray typedArray);

    default void release() {

    }
}
