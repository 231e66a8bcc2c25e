/*
 * Stand-in for the vendor web SDK's CommonWebView (not on any registry): a plain android.webkit
 * WebView with the SDK's settings and cookie switch. Called members only.
 */
package com.vivo.ic.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CommonWebView extends WebView implements IBridge {
    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on what the SDK's pages need; a non-null user agent suffix is appended. */
    public void initWebSettings(String userAgentSuffix) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (userAgentSuffix != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgentSuffix);
        }
    }

    public void enableCookie(boolean enable) {
        CookieManager.getInstance().setAcceptCookie(enable);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enable);
    }
}
