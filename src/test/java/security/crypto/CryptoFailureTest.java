/*
 * Checks that SecurityCipher, the platform key cipher and the Wave signer each report failure in
 * their own way: decrypting an envelope with encrypt type 4 throws CryptoException with
 * JVQ_ERROR_ENCRYPT_TYPE, one with a changed protocol byte throws UnsupportedVersionException from
 * the factory, a packet under a key version the device lacks throws SecurityKeyException 153, and
 * signing without the native library returns a fixed fallback.
 */
package security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;
import app.crypto.entry.exception.UnsupportedVersionException;
import c.e.f.platform.PlatformCipherProxy;
import seckey.client.core.util.CipherPacket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoFailureTest {

    @Test
    public void badEnvelopeWrongKeyAndMissingLibraryAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityCipher cipher = new SecurityCipher(app);

        // bad envelope: an encrypt type the SDK does not make, a protocol it does not know
        CryptoEntry entry = CryptoEntryFactory.create(1, false);
        entry.setKeyToken("jnisgmain@" + app.getPackageName());
        entry.setKeyVersion(2);
        entry.setEncryptType(4);
        // The payload is genuine native AES output, leaving the envelope fields as the cause of
        // the rejection.
        entry.setExtraBytes(SecurityCryptor.nativeAesEncrypt(new byte[]{1}, 128));
        try {
            cipher.aesDecryptBinary(entry.toBytes());
            fail();
        } catch (CryptoException e) {
            assertEquals(CryptoException.JVQ_ERROR_ENCRYPT_TYPE, e.getErrorCode());
        }
        // A fresh, valid envelope is copied and byte 10 set to 3, the change this test treats as
        // an unknown protocol.
        byte[] unknownProtocol = cipher.aesEncryptBinary(new byte[]{1}).clone();
        unknownProtocol[10] = 3;
        try {
            cipher.aesDecryptBinary(unknownProtocol);
            fail();
        } catch (UnsupportedVersionException expected) {
            // the factory's own report
        }

        // wrong key: a packet made with a key version the device does not hold
        IPlatformCipher keys = PlatformCipherProxy.createProxy(app);
        CipherPacket packet = CipherPacket.parse(keys.aesEncrypt("x".getBytes(StandardCharsets.UTF_8)));
        // Keeps the token and payload and raises the key version by 7, so the device has no
        // matching key.
        byte[] foreign = new CipherPacket(packet.getToken(), packet.getKeyVersion() + 7, 5, packet.getPayload()).encode();
        // Automatic key update is off during this decrypt and turned back on in finally, whatever
        // the outcome.
        keys.setAutoUpdateKey(false);
        try {
            keys.aesDecrypt(foreign);
            fail();
        } catch (SecurityKeyException e) {
            assertEquals(153, e.getErrorCode());
        } finally {
            keys.setAutoUpdateKey(true);
        }

        // missing native library: the account signer falls back to the hash -1
        assertFalse(com.vivo.md5.Wave.loaded);
        // The expected value is the URL-encoded form of 2|-1.
        assertEquals("2%7C-1", com.vivo.md5.Wave.signUrlQuery(app, "https://a.example/p?b=2&a=1"));
    }
}
