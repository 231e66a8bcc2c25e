/*
 * Static helpers for scroll and size work: direction checks that call the platform canScroll
 * methods, px/dp/sp conversions from the display metrics, window size lookups that fall back to
 * fixed dp values when the metrics report zero, and edge tests for lists, WebViews and plain view
 * groups. The isViewToTop and isViewToBottom methods dispatch on the view's runtime type to the
 * matching specific test. No state is kept between calls.
 */
package com.vivo.ic.webview.rebound.springkit.nestedScroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;

public class ScrollUtils {
    public static final String TAG = "ScrollUtils";
    /**
     * A positive direction asks whether the content can still move toward its end (the bottom), so
     * the name refers to the content moving up.
     */
    public static boolean canChildScrollUp(View view) {
        return view.canScrollVertically(1);
    }

    /**
     * A negative direction asks whether the view can still scroll back toward the start of its
     * content (the top).
     */
    public static boolean canChildScrollDown(View view) {
        return view.canScrollVertically(-1);
    }

    /**
     * As the vertical pair: a positive direction checks the end of the content, a negative one its
     * start.
     */
    public static boolean canChildScrollLeft(View child) {
        return child.canScrollHorizontally(1);
    }

    public static boolean canChildScrollRight(View child) {
        return child.canScrollHorizontally(-1);
    }

    /** * px转dp */
    public static int pxToDp(Context context, int pxValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds non-negative values to the nearest whole number,
        // e.g. 100 px at density 2.75 is 36.36 + 0.5 = 36.86, which gives 36.
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same formula as the float overload, e.g. 2400 dp at density 3.0 gives 7200 px.
     */
    public static int dpToPx(Context context, int dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        // Uses scaledDensity, which includes the user's font size setting, so the same sp value
        // grows when the system font is larger.
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int getWindowHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        // A null WindowManager leaves dm at zero, so this fallback also covers that case by
        // converting 2400 dp to px.
        if (dm.heightPixels == 0) {
            dm.heightPixels = dpToPx(context, 2400);
        }
        return dm.heightPixels;
    }



    /**
     * Views other than lists count as at the top while the absolute scrollY is within the given
     * range, e.g. scrollY -30 with range 50 gives true; a null view gives false.
     */
    public static boolean isViewToTop(View mTarget, int mTotalScrollRange) {
        if (mTarget instanceof AbsListView) {
            return isAbsListViewToTop((AbsListView) mTarget);
        } else {
            if (mTarget != null && Math.abs(mTarget.getScrollY()) <= mTotalScrollRange) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断AbsListView是否滚动到顶部
     */
    public static boolean isAbsListViewToTop(AbsListView target) {
        if (target != null) {
            int firstChildTop = 0;
            // With no children firstChildTop stays 0, so an empty list whose first visible
            // position is 0 counts as being at the top.
            if (target.getChildCount() > 0) {
                //第一个子元素距离父元素顶部的距离
                firstChildTop = target.getChildAt(0).getTop() - target.getPaddingTop();
            }
            //AbsListView 类包括显示列表和网格这些项目的基类。
            //第一个显示（可见）子项就位于门槛上，就是说它的索引是 0，并且它的顶部同顶部的填充
            if (target.getFirstVisiblePosition() == 0 && firstChildTop == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The AbsListView and WebView tests must come before the generic ViewGroup one, since both are
     * ViewGroup subclasses; any view that is not a ViewGroup returns false.
     */
    public static boolean isViewToBottom(View mTarget, int mTotalScrollRange) {
        if (mTarget instanceof AbsListView) {
            return isAbsListViewToBottom((AbsListView) mTarget);
        } else if (mTarget instanceof WebView){
            return isWebViewToBottom((WebView)mTarget, mTotalScrollRange);
        } else if (mTarget instanceof ViewGroup) {
            return isViewGroupToBottom((ViewGroup) mTarget);
        }
        return false;
    }


    /**
     * 判断WebView是否滚动到底部
     */
    public static boolean isWebViewToBottom(WebView webView, int mTotalScrollRange) {
        if (webView != null) {
            // Content height times scale gives the rendered height, minus the visible bottom edge,
            // e.g. 1000 × 2.0 − (1500 + 480) = 20, which is true for a range of 20 or more.
            return (webView.getContentHeight() * webView.getScale()) - (webView.getHeight() + webView.getScrollY()) <= mTotalScrollRange;
        }
        return false;
    }

    /**
     * 判断AbsListView是否滚动到底部
     */
    public static boolean isAbsListViewToBottom(AbsListView target) {
        // Needs an adapter and at least one child, with the last adapter item visible and the last
        // child's bottom inside the measured height.
        if (target != null && target.getAdapter() != null && target.getChildCount() > 0 &&
                target.getLastVisiblePosition() == target.getAdapter().getCount() - 1 &&
                target.getChildAt(target.getChildCount() - 1).getBottom() <= target.getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 判断ViewGroup是否滚动到底部
     */
    public static boolean isViewGroupToBottom(ViewGroup target) {
        // Treats the first child's measured height as the content height, e.g. a 3000 px child
        // with scrollY 1200 and height 1800 gives 3000 ≤ 3000, so true.
        View scrollView = target.getChildAt(0);
        if (scrollView != null) {
            if (scrollView.getMeasuredHeight() <= target.getScrollY() + target.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        // Same fallback as the height lookup, using 1080 dp converted to px.
        if (dm.widthPixels == 0) {
            dm.widthPixels = dpToPx(context, 1080);
        }
        return dm.widthPixels;
    }
}
