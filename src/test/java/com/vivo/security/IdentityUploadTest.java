/*
 * Runs the security SDK's identity start against a local stub server, and checks both the device
 * report it uploads and the record it stores. Both singletons are reset through reflection first,
 * and the SDK is initialised with upload enabled. The test then polls the stored preference,
 * advancing Robolectric's clock on each round, until the token appears.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.security.identity.UploadAnalysisWorker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import stubs.security.SecurityServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityUploadTest {

    @Test
    public void startIdentityUploadsDeviceInfoWhenConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the two permissions the identity upload is tested with, since Robolectric does
        // not grant them on its own.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        // the SDK keeps its first configuration for the process: start from none
        clearSingleton(MobileAgentManager.class, "mInstance");
        // The upload worker's singleton is reset too, so no worker from an earlier test is reused.
        clearSingleton(UploadAnalysisWorker.class, "mInstance");
        // try-with-resources closes the stub server even when an assertion fails.
        try (SecurityServerStub server = SecurityServerStub.start()) {
            assertTrue(SecurityInit.initialize(new Configuration.Builder(app).isUploadInfo().build()));
            SecurityInit.startIdentity();
            String stored = null;
            // At most 100 rounds, which is 50 s of fake clock and about 10 s of real sleep; the
            // loop stops as soon as the decoded value contains tokenKey=.
            for (int i = 0; i < 100 && (stored == null || !stored.contains("tokenKey=")); i++) {
                // the upload waits up to 4.9 s on the worker's clock
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                // The real sleep gives the background worker time to run after each clock step.
                Thread.sleep(100);
                // The preference value is stored as Base64 and is decoded here as UTF-8 text.
                String encoded = app.getSharedPreferences("security_setting", 0).getString("param_new_2", null);
                stored = encoded == null ? null : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            }
            // Exactly one report must reach the server; the app package and the device model are
            // read from its JSON.
            assertEquals(1, server.uploads().size());
            JSONObject report = server.uploads().get(0);
            assertEquals(app.getPackageName(), report.getString("an"));
            assertEquals(Build.MODEL, report.getString("mo"));
            // The stored record must end with the day-upload flag and a 36-character token made of
            // hex digits and dashes, the length of a UUID string.
            assertTrue(stored, stored.matches(".*isDayUpload=true&tokenKey=[0-9a-f-]{36}"));
        }
    }

    /**
     * setAccessible lets the private static field be set to null; a final field would make set
     * throw instead.
     */
    private static void clearSingleton(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
