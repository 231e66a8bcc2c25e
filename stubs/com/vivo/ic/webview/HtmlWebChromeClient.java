/*
 * Stand-in for the vendor web SDK's chrome client (not on any registry), over
 * android.webkit.WebChromeClient, with its full-screen switch for a page's activity.
 */
package com.vivo.ic.webview;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

public class HtmlWebChromeClient extends WebChromeClient {
    /** Layout params a full-screen cover view takes: match parent both ways. */
    public static final Object COVER_SCREEN_PARAMS = new android.widget.FrameLayout.LayoutParams(-1, -1);
    protected final Context mContext;

    public HtmlWebChromeClient(Context context) {
        this.mContext = context;
    }

    /** Shows the activity full screen, or leaves full screen when fullScreen is false. */
    public static void fullScreen(Activity activity, boolean fullScreen, Object params) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
