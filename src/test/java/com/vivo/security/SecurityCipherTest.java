/*
 * Round-trips the SDK's URL, string and response encoding after initialising it with the
 * Robolectric application. It then checks that storage does not keep values as plain text in its
 * preference file. Finally it checks that POST signatures stay the same for equal input and change
 * when the input changes.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.security.jni.SecurityCryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.vivo.security.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityCipherTest {

    @Test
    public void upgradeCallsEncodeAndDecode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SecurityInit.initialize(app));
        SecurityCipher cipher = new SecurityCipher(app);

        // encodeUrl moves the whole query into a single param value and appends jvq=1.0.9; as the
        // decode below shows, it also adds jvq_type=0 to the encoded query.
        String url = cipher.encodeUrl("https://up.example/check?model=X9&ver=1.0");
        assertTrue(url.startsWith("https://up.example/check?param="));
        assertTrue(url.endsWith("&jvq=1.0.9"));
        // Parses the query after the first '?' to pull out param, then decodes it back to the
        // original query plus the added type marker.
        String param = CommonUtils.parseRequestParams(url.substring(url.indexOf('?') + 1)).get("param");
        assertEquals("model=X9&ver=1.0&jvq_type=0", cipher.decodeString(param));
        // A URL with no query comes back unchanged.
        assertEquals("https://up.example/check", cipher.encodeUrl("https://up.example/check"));

        // encodeString and decodeString are inverses for plain text.
        assertEquals("{\"a\":1}", cipher.decodeString(cipher.encodeString("{\"a\":1}")));

        // a response as the server makes it: base64 of "encrypt=<base64 of AES>"
        String encrypted = new String(SecurityCryptor.nativeBase64Encrypt(
                SecurityCryptor.nativeAesEncrypt("{\"ok\":true}".getBytes(StandardCharsets.UTF_8), 128)), StandardCharsets.US_ASCII);
        // Wraps the encrypted body the way the server would, with jvq_type=1; decryptResponse must
        // strip both layers back to the JSON.
        String body = cipher.encodeString("encrypt=" + encrypted + "&jvq_type=1");
        assertEquals("{\"ok\":true}", cipher.decryptResponse(body));
    }

    @Test
    public void storageKeepsValuesAndSignersSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityInit.initialize(app);
        SecurityStorage storage = new SecurityStorage(app);
        storage.putString("token", "t-1");
        // The raw preference differs from the value that was put, so storage does not write it as
        // plain text.
        assertNotEquals("t-1", app.getSharedPreferences("security_setting", 0).getString("token", null));
        // Reading back through the same storage recovers the original value.
        assertEquals("t-1", storage.getString("token", "none"));
        storage.removeString("token");
        // After removal, the read falls back to the default.
        assertEquals("none", storage.getString("token", "none"));

        HashMap<String, String> params = new HashMap<>();
        params.put("a", "1");
        String signed = SecuritySignature.getValueForPostRequest("https://x.example/p", params);
        // 2%7C is the URL-encoded form of "2|", so every signed value starts with 2 followed by a
        // pipe.
        assertTrue(signed.startsWith("2%7C"));
        // Signing the same URL and params twice gives the same value; changing a to 2 gives a
        // different one.
        assertEquals(signed, SecuritySignature.getValueForPostRequest("https://x.example/p", params));
        params.put("a", "2");
        assertNotEquals(signed, SecuritySignature.getValueForPostRequest("https://x.example/p", params));
    }
}
