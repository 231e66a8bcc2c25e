/*
 * Stand-in for the vendor web SDK's JavaScript bridge (not on any registry): the page calls these
 * methods through the interface that HtmlWebViewClient adds to the web view.
 */
package com.vivo.ic.webview;

import android.webkit.JavascriptInterface;

public abstract class CommonJsBridge {
    @JavascriptInterface
    public abstract void webViewFull(String data, String callBack);

    @JavascriptInterface
    public abstract void login(String data, String callBack);

    @JavascriptInterface
    public abstract void share(String data, String callBack);
}
