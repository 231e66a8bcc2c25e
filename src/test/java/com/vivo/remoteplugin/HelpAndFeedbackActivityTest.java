/*
 * The help page's WebView must load the URL taken from the system property remoteplugin.faq.url,
 * and must show an error view when there is no active network. loaded() builds a fresh activity on
 * each call, so a configuration change made between calls takes effect. The offline case removes
 * the active network, checks that nothing was loaded, then restores the network and clicks retry.
 */
package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

/** The FAQ page, with the night skin at night; offline, the error view and retry. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackActivityTest {
    /**
     * Only compared as a string; Robolectric's WebView records the URL without fetching it.
     */
    static final String PAGE = "http://127.0.0.1:8/faqstatic/index.html?appCode=remoteassistant";

    @After
    public void tearDown() {
        // Cleared after each test so the property does not leak into other test classes running in
        // the same JVM.
        System.clearProperty("remoteplugin.faq.url");
    }

    /**
     * Builds a new activity on each call and returns the last URL its WebView was asked to load.
     */
    static String loaded() {
        HelpAndFeedbackActivity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        return shadowOf((WebView) screen.findViewById(ViewIds.commonWebView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheFaqPageWithTheNightSkinAtNight() {
        System.setProperty("remoteplugin.faq.url", PAGE);
        assertEquals(PAGE, loaded());
        // "+night" adds the night qualifier to the current configuration. The next build then
        // appends "&skin=night" to the existing query, giving
        // "...?appCode=remoteassistant&skin=night".
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(PAGE + "&skin=night", loaded());
    }

    @Test
    public void offlineShowsTheErrorViewUntilARetryFindsTheNetwork() {
        System.setProperty("remoteplugin.faq.url", PAGE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HelpAndFeedbackActivity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        WebView web = screen.findViewById(ViewIds.commonWebView);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.networkErrorView).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Offline, nothing is loaded at all; the WebView stays hidden behind the error view.
        assertNull(shadowOf(web).getLastLoadedUrl());

        // The network is restored before the click, so the retry finds it, hides the error view
        // and loads the same page.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(ViewIds.network_error_retry).performClick();
        assertEquals(View.GONE, screen.findViewById(ViewIds.networkErrorView).getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }
}
