/*
 * Round-trips data through SecurityCipher and ParamsSecurityCipher after SecurityInit: binary
 * envelopes parse as protocol 1 with type 5 and a key token built from the package name, string
 * forms stay within a URL-safe alphabet, and parameter maps are joined, encrypted and returned as
 * one jvq_param entry whose order depends on the method.
 */
package security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.security.jni.SecurityCryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityCipherTest {

    @Test
    public void initializesThenEncryptsDecryptsAndEncodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SecurityInit.initialize(app));
        SecurityCipher cipher = new SecurityCipher(app);

        byte[] plain = "analytics batch".getBytes(StandardCharsets.UTF_8);
        byte[] envelope = cipher.aesEncryptBinary(plain);
        CryptoEntry entry = CryptoEntryFactory.fromBytes(envelope, true);
        assertEquals(1, entry.getProtocolVersion());
        assertEquals("jnisgmain@" + app.getPackageName(), entry.getKeyToken());
        assertEquals(5, entry.getEncryptType());
        assertArrayEquals(plain, cipher.aesDecryptBinary(envelope));

        String sealed = cipher.aesEncryptString("content://provider/path");
        // Letters, digits, underscore and hyphen only, so the sealed string can go into a URI
        // without escaping.
        assertTrue(sealed.matches("[A-Za-z0-9_-]+"));
        assertEquals("content://provider/path", cipher.aesDecryptString(sealed));
        // Chinese characters plus ASCII check that encodeString keeps multi-byte UTF-8 intact.
        assertEquals("数据 data", cipher.decodeString(cipher.encodeString("数据 data")));
    }

    @Test
    public void paramsBecomeOneJvqParam() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParamsSecurityCipher cipher = new ParamsSecurityCipher(app);
        // Insertion order is b then a, so the sorted and unsorted joins differ.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2 3");
        params.put("a", "1");

        Map<String, String> sorted = cipher.encryptPostParams(params, true);
        assertEquals(Collections.singleton("jvq_param"), sorted.keySet());
        // The jvq_param value is the envelope as base64 text, decoded natively before decryption.
        byte[] envelope = SecurityCryptor.nativeBase64Decrypt(sorted.get("jvq_param").getBytes(StandardCharsets.US_ASCII));
        // Sorted by key and form-encoded: the space in "2 3" becomes +.
        assertEquals("a=1&b=2+3", new String(new SecurityCipher(app).aesDecryptBinary(envelope), StandardCharsets.UTF_8));

        String unsorted = cipher.encryptParams(params).get("jvq_param");
        envelope = SecurityCryptor.nativeBase64Decrypt(unsorted.getBytes(StandardCharsets.US_ASCII));
        // encryptParams keeps insertion order, so b comes first.
        assertEquals("b=2+3&a=1", new String(new SecurityCipher(app).aesDecryptBinary(envelope), StandardCharsets.UTF_8));
    }
}
