/*
 * Reads one system property at class load and, depending on its value, adds or clears debug
 * outlines in a view's overlay. showDebugBadge checks the level against the label, then builds a
 * DebugBadgeDrawable whose text and color come from labelFor and colorFor.
 */
package app.badge.debug;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import app.config2.SystemPropertiesUtils;

/**
 *  @desc : OriginUI组件调试工具类
 */
public class TorviRiaDebugUtils {

    public static final String debugLevel = SystemPropertiesUtils.getString("persist.sys.torviria.debug", "0");

    /**
     * Each flag matches a different whole value ("1", "11" or "2"), so at most one is true.
     */
    public static final boolean debugEnabled = debugLevel.equalsIgnoreCase("1");

    public static final boolean debugEnabledG2 = debugLevel.equalsIgnoreCase("11");

    public static final boolean debugGridView = debugLevel.equalsIgnoreCase("2");

    public static int colorFor(String str) {
        if (str == null || TextUtils.isEmpty(str)) {
            return Color.RED;
        }
        // A label such as "6.0" gets blue; a label with no known prefix, or an empty one, falls
        // back to red.
        if (str.startsWith("6.")) {
            return Color.BLUE;
        }
        if (str.startsWith("G2")) {
            return Color.GREEN;
        }
        if (str.startsWith("GridView")) {
            return Color.YELLOW;
        }
        return Color.RED;
    }

    /**
     * Text shows only at level "1"; at level "11" a "G2" badge gets an empty label and draws as an
     * outline alone.
     */
    public static String labelFor(String str) {
        if (!debugEnabled) {
            return "";
        }
        if (str == null || TextUtils.isEmpty(str)) {
            return str;
        }
        if (str.startsWith("G2")) {
            return "G2";
        }
        if (str.startsWith("GridView")) {
            return "GridView";
        }
        return str;
    }

    /**
     * 给视图添加一个调试线.
     * @param view 要添加调试线的视图
     * @param draw 是否显示调试线
     * @param labelStr 要显示的调试线Label
     */
    public static void showDebugBadge(View view, boolean draw, String labelStr) {
        if (view != null) {
            // At level "1" every label but "G2" passes, a null one included; "11" passes only
            // "G2", and "2" only "GridView".
            if ((debugEnabled && !"G2".equals(labelStr)) || (debugEnabledG2 && "G2".equals(labelStr))
                    || (debugGridView && "GridView".equals(labelStr))) {
                // The badge is added 33 ms later from the view's message queue, not during this
                // call.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            if (draw) {
                                GradientDrawable copy = new DebugBadgeDrawable(labelStr);
                                Rect badgeBounds = new Rect();
                                view.getDrawingRect(badgeBounds);
                                // A zero drawing rect falls back to the measured size; if that is
                                // zero too, the error is logged and the drawable is still added
                                // with empty bounds.
                                if (badgeBounds.width() == 0 && badgeBounds.height() == 0) {
                                    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                                        LogUtils2.logError("TorviRiaDebugUtils", "setTorviRiaDebugUtils ERROR !!! , badgeBounds : "
                                                + badgeBounds.toString() + " , view : " + view);
                                    } else {
                                        badgeBounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                    }
                                }
                                copy.setBounds(badgeBounds);
                                view.getOverlay().add(copy);
                            } else {
                                // Clearing removes every drawable in the overlay, not only badges
                                // added here.
                                view.getOverlay().clear();
                            }
                        }
                    }
                },33);
            }
        }
    }

}
