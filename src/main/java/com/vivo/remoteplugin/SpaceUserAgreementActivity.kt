/*
 * Shows a web page inside a CommonWebView, with a network-error panel and a retry button when no
 * connection is available. onCreate sets up the view through initWebView. initWebView installs
 * SpaceWebViewClient and HtmlWebChromeClient, enables cookies, and then either loads the page or
 * shows the error panel; the retry listener repeats that check with the same address. onResume
 * reapplies force-dark to match the current night mode. Back navigation walks the page history
 * before leaving the activity, and onDestroy clears and destroys the view. Every method looks the
 * web view up by R.id.commonWebView instead of keeping it in a field.
 */
package com.vivo.remoteplugin

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import app.util.NetworkUtils
import app.util.SystemUtil

import com.vivo.ic.webview.CommonJsBridge
import com.vivo.ic.webview.CommonWebView
import com.vivo.ic.webview.HtmlWebChromeClient
import com.vivo.ic.webview.HtmlWebViewClient
import com.vivo.ic.webview.IBridge
import com.vivo.remoteplugin.ui.BaseActivity
import com.vivo.remoteplugin.ui.widget.NetworkErrorLayout

class SpaceUserAgreementActivity : BaseActivity() {
    /**
     * Web client that reports no signed-in user: checkCookieUrl always passes and isLogin is
     * false. Every identity getter returns null except two: getVaid, which returns
     * SystemUtil.getVaid(), and getImei, which returns an empty string. buildJsInterface hands out
     * a fresh WebJsBridge.
     */
    internal class SpaceWebViewClient(
        context: Context,
        bridge: IBridge,
        webview: CommonWebView
    ) :
        HtmlWebViewClient(context, bridge, webview) {
        override fun checkCookieUrl(view: CommonWebView?, lowercaseUrl: String?): Boolean {
            return true
        }

        override fun getOpenId(): String? {
            return null
        }

        override fun getToken(): String? {
            return null
        }

        override fun getValueForCookies(cookieApp: java.util.HashMap<String, String>?): String? {
            return null
        }

        override fun getUfsid(): String? {
            return null
        }

        override fun getAaid(): String? {
            return null
        }

        override fun getElapsedtime(): String? {
            return null
        }

        override fun isLogin(): Boolean {
            return false
        }

        override fun getUserName(): String? {
            return null
        }

        override fun getVaid(): String {
            return SystemUtil.getVaid()
        }

        override fun getOaid(): String? {
            return null
        }

        override fun getImei(): String {
            return ""
        }

        override fun buildJsInterface(): CommonJsBridge {
            return WebJsBridge()
        }

        /**
         * share, login and webViewFull are overridden with empty bodies, so invoking them through
         * this bridge does nothing.
         */
        private class WebJsBridge : CommonJsBridge() {
            override fun share(data: String, callBack: String) {}
            override fun login(data: String, callBack: String) {}
            override fun webViewFull(data: String, callBack: String) {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.help_and_feedback
    }

    /**
     * Back first pops the page's own navigation history; only when the web view has nothing to go
     * back to does it fall through to the default back handling.
     */
    override fun onBackPressed() {
        if (findViewById<CommonWebView>(R.id.commonWebView).canGoBack()) {
            findViewById<CommonWebView>(R.id.commonWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clearWebView runs after super.onDestroy and ends with destroy(), so nothing may touch
        // the web view after this point.
        clearWebView()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume so that a night-mode change made while the activity was paused
        // is picked up.
        updateForceDark()
    }

    // Follows the system night mode in the web content on Android 10 and later
    fun updateForceDark() {
        // setForceDark exists only from API 29, hence the version gate; on older releases the page
        // keeps its default rendering.
        if (Build.VERSION.SDK_INT >= 29) {
            if (findViewById<CommonWebView>(R.id.commonWebView) is WebView) {
                // Any exception from these settings calls is swallowed, leaving the view with
                // whatever force-dark value it already had.
                try {
                    val uiConfig: Configuration = getResources().getConfiguration()
                    if (isNightMode(uiConfig)) {
                        findViewById<WebView>(R.id.commonWebView).getSettings()
                            .setForceDark(WebSettings.FORCE_DARK_ON)
                        // Where the installed WebView supports it, night mode also prefers the
                        // page's own dark theme over automatic darkening; without the feature only
                        // FORCE_DARK_ON is applied.
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                            WebSettingsCompat.setForceDarkStrategy(
                                findViewById<WebView>(R.id.commonWebView).getSettings(),
                                WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
                            )
                        }
                    } else {
                        findViewById<WebView>(R.id.commonWebView).getSettings()
                            .setForceDark(WebSettings.FORCE_DARK_OFF)
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    private fun clearWebView() {
        val v = findViewById<CommonWebView>(R.id.commonWebView)
        // Child views, cache, history, form data and SSL choices are cleared before destroy(),
        // because the view cannot be used once it is destroyed.
        v.removeAllViews()
        v.clearCache(true)
        v.clearHistory()
        v.clearFormData()
        v.clearSslPreferences()
        v.destroy()
    }

    private fun initWebView() {
        val webView = findViewById<CommonWebView>(R.id.commonWebView)
        webView.initWebSettings(null)
        webView.setScrollbarFadingEnabled(true)
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView.setMapTrackballToArrowKeys(false)
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // The same CommonWebView is passed both as the IBridge and as the view the client serves.
        webView.setWebViewClient(
            SpaceWebViewClient(
                webView.getContext(),
                webView,
                webView
            )
        )
        webView.setWebChromeClient(
            HtmlWebChromeClient(
                webView.getContext()
            )
        )
        webView.enableCookie(true)
        // The address can be overridden by the remoteplugin.h5.url system property. It is read
        // once here, and the retry listener below reuses the same value.
        val url = System.getProperty("remoteplugin.h5.url", "https://h5.shop.example/mall/assist/index.html")
        // With no network at start-up, the web view is set to GONE and both error containers are
        // shown, so no load happens until retry succeeds.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById<LinearLayout>(R.id.llNetworkErrorView).setVisibility(View.VISIBLE)
            findViewById<NetworkErrorLayout>(R.id.networkErrorView).setVisibility(View.VISIBLE)
            findViewById<CommonWebView>(R.id.commonWebView).setVisibility(View.GONE)
        } else {
            findViewById<CommonWebView>(R.id.commonWebView).loadUrl(url)
        }
        findViewById<TextView>(R.id.network_error_retry).setOnClickListener {
            // Retry loads only if the network is back, restoring the web view and hiding both
            // error views; otherwise the error views stay visible and the web view stays hidden.
            if (NetworkUtils.isNetworkAvailable(this)) {
                findViewById<LinearLayout>(R.id.llNetworkErrorView).setVisibility(View.GONE)
                findViewById<NetworkErrorLayout>(R.id.networkErrorView).setVisibility(View.GONE)
                findViewById<CommonWebView>(R.id.commonWebView).setVisibility(View.VISIBLE)
                findViewById<CommonWebView>(R.id.commonWebView).loadUrl(url)
            } else {
                findViewById<LinearLayout>(R.id.llNetworkErrorView).setVisibility(View.VISIBLE)
                findViewById<NetworkErrorLayout>(R.id.networkErrorView).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Masks uiMode down to its night bits: UI_MODE_NIGHT_YES gives true, while UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED gives false.
     */
    fun isNightMode(uiConfig: Configuration) =
        (uiConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
