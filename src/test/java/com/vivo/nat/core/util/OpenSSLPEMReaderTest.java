package com.vivo.nat.core.util;

import static org.junit.Assert.assertArrayEquals;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenSSLPEMReaderTest {

    @Test
    public void privateKeyIsReadFromOpensslPemText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PrivateKey key = generator.generateKeyPair().getPrivate();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
                + "\n-----END PRIVATE KEY-----\n";

        assertArrayEquals(key.getEncoded(), new OpenSSLPEMReader(null).readRSAPrivateKey(pem).getEncoded());
    }
}
