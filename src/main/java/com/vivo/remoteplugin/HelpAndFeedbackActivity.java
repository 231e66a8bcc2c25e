/*
 * Shows a FAQ web page in a CommonWebView. onCreate configures the web view, attaches
 * HelpWebViewClient and HtmlWebChromeClient, and builds the URL. It then loads the URL, or shows
 * the network error panels in place of the web view when there is no network. The retry button
 * checks connectivity again on each click and either restores the web view and loads the same URL
 * or leaves the error panels showing. Back steps through web history before closing the activity,
 * and onDestroy clears and destroys the web view. HelpWebViewClient gives the page's bridge a VAID
 * and returns empty, null or false for the other identity values.
 */
package com.vivo.remoteplugin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import app.display.NightModeChecker;
import app.util.NetworkUtils;
import app.util.SystemUtil;

import com.vivo.ic.webview.CommonJsBridge;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebChromeClient;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.IBridge;
import com.vivo.remoteplugin.ui.BaseActivity;
import com.vivo.remoteplugin.ui.widget.NetworkErrorLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class HelpAndFeedbackActivity extends BaseActivity {
    /**
     * Filled lazily by findCachedView. A missing view, stored as null, is looked up again on every
     * call.
     */
    public HashMap viewCache;

    @Override
    public void onBackPressed() {
        // Back leaves the activity only once the web view has no history left to go back to.
        if (((CommonWebView) findCachedView(ViewIds.commonWebView)).canGoBack()) {
            ((CommonWebView) findCachedView(ViewIds.commonWebView)).goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CommonWebView commonWebView = (CommonWebView) findCachedView(ViewIds.commonWebView);
        commonWebView.initWebSettings(null);
        commonWebView.setScrollbarFadingEnabled(true);
        // Style 0 is SCROLLBARS_INSIDE_OVERLAY, and overscroll mode 2 is OVER_SCROLL_NEVER.
        commonWebView.setScrollBarStyle(0);
        commonWebView.setMapTrackballToArrowKeys(false);
        commonWebView.setOverScrollMode(2);
        Context context = commonWebView.getContext();
        // The web view is passed both as the bridge and as the view. Its context must be this
        // activity, because the client's constructor casts it and would throw ClassCastException
        // otherwise.
        commonWebView.setWebViewClient(new HelpWebViewClient(context, commonWebView, commonWebView));
        Context context2 = commonWebView.getContext();
        Object coverScreenParams = HtmlWebChromeClient.COVER_SCREEN_PARAMS;
        commonWebView.setWebChromeClient(new HtmlWebChromeClient(context2));
        commonWebView.enableCookie(true);
        // A system property can override the URL. The default already has a query string, so the
        // night skin is appended with "&".
        String faqUrl = System.getProperty("remoteplugin.faq.url", "https://faq.vivo.com.cn/faqstatic/index.html?appCode=remoteassistant");
        if (NightModeChecker.isNightMode(this)) {
            faqUrl = faqUrl + "&skin=night";
        }
        // A final copy, so the retry listener can capture the URL.
        final String url = faqUrl;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.llNetworkErrorView);
            // Visibility 0 is VISIBLE and 8 is GONE. Offline, both error views are shown and the
            // web view is hidden without loading anything.
            linearLayout.setVisibility(0);
            NetworkErrorLayout networkErrorLayout = (NetworkErrorLayout) findCachedView(ViewIds.networkErrorView);
            networkErrorLayout.setVisibility(0);
            CommonWebView commonWebView2 = (CommonWebView) findCachedView(ViewIds.commonWebView);
            commonWebView2.setVisibility(8);
        } else {
            ((CommonWebView) findCachedView(ViewIds.commonWebView)).loadUrl(url);
        }
        ((TextView) findCachedView(ViewIds.network_error_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(HelpAndFeedbackActivity.this)) {
                    LinearLayout linearLayout = (LinearLayout) HelpAndFeedbackActivity.this.findCachedView(ViewIds.llNetworkErrorView);
                    linearLayout.setVisibility(8);
                    NetworkErrorLayout networkErrorLayout = (NetworkErrorLayout) HelpAndFeedbackActivity.this.findCachedView(ViewIds.networkErrorView);
                    networkErrorLayout.setVisibility(8);
                    CommonWebView commonWebView = (CommonWebView) HelpAndFeedbackActivity.this.findCachedView(ViewIds.commonWebView);
                    commonWebView.setVisibility(0);
                    ((CommonWebView) HelpAndFeedbackActivity.this.findCachedView(ViewIds.commonWebView)).loadUrl(url);
                } else {
                    // When still offline, the error views stay visible and the web view is left
                    // hidden.
                    LinearLayout linearLayout2 = (LinearLayout) HelpAndFeedbackActivity.this.findCachedView(ViewIds.llNetworkErrorView);
                    linearLayout2.setVisibility(0);
                    NetworkErrorLayout networkErrorLayout2 = (NetworkErrorLayout) HelpAndFeedbackActivity.this.findCachedView(ViewIds.networkErrorView);
                    networkErrorLayout2.setVisibility(0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonWebView commonWebView = (CommonWebView) findCachedView(ViewIds.commonWebView);
        // Child views are removed and cache, history, form data and SSL choices are cleared before
        // destroy(), because the web view must not be used after destroy().
        commonWebView.removeAllViews();
        commonWebView.clearCache(true);
        commonWebView.clearHistory();
        commonWebView.clearFormData();
        commonWebView.clearSslPreferences();
        commonWebView.destroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.help_and_feedback;
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public static final class HelpWebViewClient extends HtmlWebViewClient {

        /**
         * Holds the activity weakly, so the client does not keep a destroyed activity alive. get()
         * can return null.
         */
        public final WeakReference<HelpAndFeedbackActivity> activityRef;

        public HelpWebViewClient(Context context, IBridge iBridge, CommonWebView commonWebView) {
            super(context, iBridge, commonWebView);
            this.activityRef = new WeakReference<>((HelpAndFeedbackActivity) context);
        }

        public final WeakReference<HelpAndFeedbackActivity> getActivityRef() {
            return this.activityRef;
        }

        @Override
        public String getVaid() {
            // VAID is the only identity value this client supplies.
            String vaid = SystemUtil.getVaid();
            return vaid;
        }

        @Override
        public String getImei() {
            // The IMEI is always empty, and the getters below report not logged in and return
            // null.
            return "";
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public String getAaid() {
            return null;
        }

        @Override
        public String getOaid() {
            return null;
        }

        @Override
        public String getOpenId() {
            return null;
        }

        @Override
        public String getElapsedtime() {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getUfsid() {
            return null;
        }

        @Override
        public String getValueForCookies(HashMap<String, String> hashMap) {
            return null;
        }

        @Override
        public CommonJsBridge buildJsInterface() {
            // The bridge's login and share handlers do nothing. webViewFull calls fullScreen with
            // false, and only while the activity is still reachable.
            return new CommonJsBridge() {
                @Override
                public void webViewFull(String data, String callBack) {
                    HelpAndFeedbackActivity activity = HelpWebViewClient.this.getActivityRef().get();
                    if (activity != null) {
                        HtmlWebChromeClient.fullScreen(activity, false, null);
                    }
                }

                @Override
                public void login(String s, String s1) {
                }

                @Override
                public void share(String s, String s1) {
                }
            };
        }
    }
}
