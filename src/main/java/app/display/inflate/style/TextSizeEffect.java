/*
 * Scales the text size of a TextView to the level given in its display attributes.
 */
package app.display.inflate.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.display.inflate.ViewEffectHandler;
import app.display.metrics.TextSizeUtils;

public class TextSizeEffect implements ViewEffectHandler {

    @Override
    public boolean apply(View view, TypedArray typedArray) {
        boolean apply = false;
        if (view instanceof TextView) {
            // Index 1 of the display attributes, -1 when missing; zero or a negative level leaves
            // the size alone.
            final int level = typedArray.getInt(1, -1);
            if (level > 0) {
                Context context = view.getContext();
                TextView textView = (TextView) view;
                // The current size is in pixels; TextSizeUtils derives a base size from it and
                // then scales that base for the level.
                float baseSize = TextSizeUtils.baseSize(context, textView.getTextSize());
                // The result is set in raw pixels so no further unit conversion takes place.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.scale(context, baseSize, level));
                apply = true;
            }
        }
        return apply;
    }
}
