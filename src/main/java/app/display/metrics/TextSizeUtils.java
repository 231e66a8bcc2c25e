package app.display.metrics;

import android.content.Context;

/**
 * Text sizes against the system font scale: a view's size with the scale taken out, and that base
 * size scaled again, up to the scale of a given font-size level at most.
 */
public final class TextSizeUtils {
    private TextSizeUtils() {
    }

    public static float baseSize(Context context, float px) {
        return px / context.getResources().getConfiguration().fontScale;
    }

    public static float scale(Context context, float base, int level) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        return base * Math.min(fontScale, FontScaleUtils.getInstance().getScale(level));
    }
}
