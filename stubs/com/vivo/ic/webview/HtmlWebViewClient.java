/*
 * Stand-in for the vendor web SDK's web view client (not on any registry), over
 * android.webkit.WebViewClient: it adds the page's JavaScript bridge and, for URLs the subclass
 * accepts, sets the cookie value the subclass builds from the device identifiers.
 */
package com.vivo.ic.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public abstract class HtmlWebViewClient extends WebViewClient {
    public static final String JS_INTERFACE_NAME = "AppWebClient";
    protected final Context mContext;
    protected final IBridge mBridge;
    protected final CommonWebView mWebView;

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        this.mContext = context;
        this.mBridge = bridge;
        this.mWebView = webView;
        webView.addJavascriptInterface(buildJsInterface(), JS_INTERFACE_NAME);
    }

    public abstract String getVaid();

    public abstract String getImei();

    public abstract String getAaid();

    public abstract String getOaid();

    public abstract String getOpenId();

    public abstract String getElapsedtime();

    public abstract String getUserName();

    public abstract String getToken();

    public abstract String getUfsid();

    public abstract boolean isLogin();

    public abstract String getValueForCookies(HashMap<String, String> cookieApp);

    public abstract CommonJsBridge buildJsInterface();

    public boolean checkCookieUrl(CommonWebView view, String lowercaseUrl) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url != null && checkCookieUrl(mWebView, url.toLowerCase())) {
            HashMap<String, String> cookieApp = new HashMap<>();
            cookieApp.put("vaid", getVaid());
            cookieApp.put("imei", getImei());
            cookieApp.put("aaid", getAaid());
            cookieApp.put("oaid", getOaid());
            cookieApp.put("openId", getOpenId());
            cookieApp.put("token", getToken());
            cookieApp.put("login", String.valueOf(isLogin()));
            String value = getValueForCookies(cookieApp);
            if (value != null) {
                CookieManager.getInstance().setCookie(url, value);
            }
        }
    }
}
