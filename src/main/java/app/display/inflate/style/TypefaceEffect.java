/*
 * Sets a TextView's typeface to one with the font weight and width named in its display
 * attributes.
 */
package app.display.inflate.style;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.display.inflate.ViewEffectHandler;
import app.display.metrics.TypefaceCache;

public class TypefaceEffect implements ViewEffectHandler {

    @Override
    public boolean apply(View view, TypedArray typedArray) {
        if (view instanceof TextView) {
            // Indices 2 and 3, both 0 when missing; with both at zero the TextView keeps its
            // typeface.
            final int weight = typedArray.getInteger(2, 0);
            final int width = typedArray.getInteger(3, 0);
            if (weight > 0 || width > 0) {
                TextView textView = (TextView) view;
                // For example weight 50 and width 0 give the variation setting 'wght' 500.
                Typeface typeface = TypefaceCache.getTypefaceByWeight(weight, width);
                textView.setTypeface(typeface);
            }
        }
        // Always returns false, so this effect alone never makes the factory keep the view.
        return false;
    }
}
