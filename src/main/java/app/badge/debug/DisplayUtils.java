package app.badge.debug;

import android.content.res.Resources;

/**
 * dp to px by the system display density.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
