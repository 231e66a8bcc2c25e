package lib.spring.core.nested;

import android.content.Context;
import android.view.View;

import com.vivo.ic.webview.rebound.springkit.nestedScroll.ScrollUtils;

/**
 * Scroll checks and pull limits of the nested-scroll layouts. canScrollUp means the child can
 * still move its content toward its top (ScrollUtils names that direction "down").
 */
public final class ViewScrollUtils {
    private ViewScrollUtils() {
    }

    public static boolean canScrollUp(View view) {
        return ScrollUtils.canChildScrollDown(view);
    }

    public static boolean canScrollDown(View view) {
        return ScrollUtils.canChildScrollUp(view);
    }

    public static boolean canScrollLeft(View view) {
        return ScrollUtils.canChildScrollRight(view);
    }

    public static boolean canScrollRight(View view) {
        return ScrollUtils.canChildScrollLeft(view);
    }

    /** A pull may go at most one screen height. */
    public static int getDefaultVerticalPullDistance(Context context) {
        return ScrollUtils.getWindowHeight(context);
    }

    /** A pull may go at most one screen width. */
    public static int getDefaultHorizontalPullDistance(Context context) {
        return ScrollUtils.getWindowWidth(context);
    }

    public static int getScreenWidth(Context context) {
        return ScrollUtils.getWindowWidth(context);
    }
}
