/*
 * Drives the agreement screen first with no active network and then with one. At each step it
 * checks which of the error view and the web view is visible, and which URL the web view last
 * loaded. The page address comes from a system property that is set before the activity is built
 * and cleared after each test.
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

/** The agreement page: offline it shows the error view, and retry loads the page once online. */
@RunWith(RobolectricTestRunner.class)
public class SpaceUserAgreementActivityTest {
    /**
     * A loopback address. It is only compared against the WebView shadow's last loaded URL, so no
     * server has to answer it.
     */
    static final String PAGE = "http://127.0.0.1:8/mall/assist/index.html";

    @After
    public void tearDown() {
        // Clears the page property so it cannot carry over into other tests run in the same JVM.
        System.clearProperty("remoteplugin.h5.url");
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryLoadsThePage() {
        System.setProperty("remoteplugin.h5.url", PAGE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back before the second retry; setting it to
        // null makes the screen see no connection when it opens.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SpaceUserAgreementActivity screen = Robolectric.buildActivity(SpaceUserAgreementActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.commonWebView);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNetworkErrorView).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Offline, the web view has not been asked to load anything.
        assertNull(shadowOf(web).getLastLoadedUrl());

        // A retry while still offline leaves the error view showing.
        screen.findViewById(R.id.network_error_retry).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNetworkErrorView).getVisibility());

        // Restoring the saved network info is what lets the next retry succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.network_error_retry).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llNetworkErrorView).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }
}
