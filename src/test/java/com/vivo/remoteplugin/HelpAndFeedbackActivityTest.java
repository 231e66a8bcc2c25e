package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

/** The FAQ page, with the night skin at night. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackActivityTest {
    static final String PAGE = "http://127.0.0.1:8/faqstatic/index.html?appCode=remoteassistant";

    @After
    public void tearDown() {
        System.clearProperty("remoteplugin.faq.url");
    }

    static String loaded() {
        HelpAndFeedbackActivity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        return shadowOf((WebView) screen.findViewById(ViewIds.commonWebView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheFaqPageWithTheNightSkinAtNight() {
        System.setProperty("remoteplugin.faq.url", PAGE);
        assertEquals(PAGE, loaded());
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(PAGE + "&skin=night", loaded());
    }
}
