/*
 * Exercises the platform cipher end to end on the test runtime. The first test covers the proxy's
 * AES, RSA and signing round trips and checks the exported public key with the JDK's own verifier.
 * It then runs a key update against SecurityServerStub, which raises the TEE key version to 2. The
 * second test goes through the SecurityKeyCipher facade, which carries packets as text, and
 * through a DlNode session sync.
 */
package c.e.f.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.IPlatformCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import securekey.dl.node.DlNode;
import securekey.dl.node.DlSession;
import seckey.client.core.util.CipherPacket;
import stubs.security.SecurityServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformCipherProxyTest {

    private static final byte[] PLAIN = "device secret".getBytes(StandardCharsets.UTF_8);

    @Test
    public void cipherEncryptsSignsExportsAndUpdatesItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPlatformCipher cipher = PlatformCipherProxy.createProxy(app);
        assertEquals(2, cipher.getCurCipherMode());
        assertArrayEquals(PLAIN, cipher.aesDecrypt(cipher.aesEncrypt(PLAIN)));
        assertArrayEquals(PLAIN, cipher.rsaDecrypt(cipher.rsaEncrypt(PLAIN)));
        byte[] signed = cipher.sign(PLAIN);
        assertTrue(cipher.signatureVerify(PLAIN, signed));
        assertTrue(cipher.signatureVerifyFast(PLAIN, cipher.signFast(PLAIN)));

        // A value returned by sign is a CipherPacket: its payload, not the whole packet, is the
        // SHA256withRSA signature that key 4's exported X.509 bytes verify.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(cipher.exportKey(4))));
        verifier.update(PLAIN);
        assertTrue(verifier.verify(CipherPacket.parse(signed).getPayload()));
        // Exporting key 1 returns null.
        assertNull(cipher.exportKey(1));

        // Grants the internet permission and sets the region property before the stub server
        // starts; try-with-resources closes the server when the block ends.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowSystemProperties.override("ro.product.country.region", "CN");
        try (SecurityServerStub server = SecurityServerStub.start()) {
            // The TEE key version goes from 1 to 2 after updateKey. Packets encrypted afterwards
            // carry version 2 in their header and still decrypt.
            assertEquals(1, cipher.getTEEKeyVersion(1));
            assertTrue(cipher.updateKey());
            assertEquals(2, cipher.getTEEKeyVersion(1));
            byte[] packet = cipher.aesEncrypt(PLAIN);
            assertEquals(2, CipherPacket.parse(packet).getKeyVersion());
            assertArrayEquals(PLAIN, cipher.aesDecrypt(packet));
        }
    }

    @Test
    public void facadeCarriesPacketsAsTextAndNodesSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityKeyCipher keys = SecurityKeyCipher.getInstance(app, "config-token");
        // aesEncryptData returns text, and aesDecryptData takes that text back to the original
        // bytes.
        String sealed = keys.aesEncryptData("vaid".getBytes(StandardCharsets.UTF_8));
        assertEquals("vaid", new String(keys.aesDecryptData(sealed), StandardCharsets.UTF_8));

        // A fresh node has state 0 and a 32-character id.
        DlNode node = DlNode.getInstance(app, "account-1");
        assertEquals(0, node.state);
        assertEquals(32, node.nodeId.length());
        DlSession session = new DlSession();
        session.accountId = "account-1";
        session.targetNodeId = node.nodeId;
        // The session targets the node itself. After sync it has state 0 and an expiry later than
        // now; the expiry is multiplied by 1000 because it is compared with milliseconds.
        node.sessions.put(node.nodeId, session);
        node.sync();
        assertEquals(0, session.state);
        assertTrue(session.expiredTime * 1000 > System.currentTimeMillis());
        String sessionId = session.sessionId;
        // syncInfo succeeds and leaves the session id unchanged.
        assertTrue(session.syncInfo());
        assertEquals(sessionId, session.sessionId);
    }
}
