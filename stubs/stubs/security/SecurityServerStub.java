/*
 * Stand-in for the two servers of the crypto SDKs, on loopback only: the key distribution server
 * (/api/tkdist: issues each device's key set for the secure-key SDK, in the device keystore's key
 * data format) and the identity upload server (/api/rpv1: takes the security SDK's encoded device
 * report, answers with a token). It speaks TLS with a self-signed test certificate (CN=localhost,
 * IP 127.0.0.1, PKCS#12 below, password "changeit"). start() points the setting security.server
 * at it and makes HTTPS connections of this process trust the certificate; close() undoes both.
 */
package stubs.security;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vivo.services.cipher.utils.SecurityKeyProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SecurityServerStub implements AutoCloseable {

    private static final String TEST_CERTIFICATE_P12 =
            "MIIEEAIBAzCCA7oGCSqGSIb3DQEHAaCCA6sEggOnMIIDozCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3" +
            "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBReWx4qy5ywc2sn8xY11fcDCXQTcAICJxACASAw" +
            "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEGPdzKPAR5qFHbq7AgdLg2EEUEVerslnyImCCi+erfexTE5VybUzH80kAo1Y" +
            "UJNYvb11JXC51BnfNNFv4bGX2Bntqkxz2/X1bo13towWVij5Z961/8GQYmB10qu1N78y4/JmMUAwGwYJKoZIhvcNAQkUMQ4e" +
            "DABzAGUAcgB2AGUAcjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MzY5NjEwOTI3MIICcQYJKoZIhvcNAQcGoIICYjCCAl4C" +
            "AQAwggJXBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFIVMmkzM1flrUw2tNmH1ocFKV5aSAgIn" +
            "EAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQVLXbxCnk2nO5JJjMIXTJN4CCAeBDOdggKNwfZtP1VzZEkKb7z2A+" +
            "7wrMsy5B3eKwof9mCTC3T+yZRJbbmR1uxyQV9JbTJdwz52QplOqn+x3o/nqGVX1bhrsdwRlsmPsrrlAlxJqAyTrmFVfEp/88" +
            "TrU71IkdeqAHrBQ6VSy1KTjUVIhkTHaDd4u/pv4UV4O5kVL4chbEq1brzl2dco1zb+cbz5MJKsniL9FlEV04b2JzQvIN8qeV" +
            "GG219VXsv61RNu1Fjd0OyUeLFMMWJ+U7+MC8OTi+TMGKpK2I1SFKafB/eEu+eChc3pYzqpicYUwYbugWahKkG7BlGixFJ/EW" +
            "cXbp/kJ7iAsrPrv0oRWOJAEu7IQlR7DXbHjUznATEWCAaeL5Jz7cUmi7bOot8S1pSqUBc6rWeSbKha4rVcuFj8Y7mKP/mPg6" +
            "J5NbYKLATyMMCmOc0uEPzhLNONPgou+/TvBwxVdwZNCBoY9EBU4/kuqJ0sCzQxAt5F7b/XbQNS1k14yP2iPFCuMX4ytt1qlK" +
            "+DEcHPUrGiMyU3L1ReBHqpa/vbRZcJb1tFJkMIqxsb3VtJOHEkazVFem8E/e9H0DRkaKvpYpQb0vsb8ZX57hixL7bEo4k7E/" +
            "tSgFa4hU7f70380dGt1VZAfSov4wY158zwAaEBAwTTAxMA0GCWCGSAFlAwQCAQUABCBE1qlN6Aa1hP1L34xeEaeA/DzU0KLF" +
            "k4vbSqifuLjBiAQUpqqjdWCVIfxGNoeAolFNoF30iCACAicQ";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final SSLSocketFactory previousFactory;
    private final Map<String, byte[]> deviceKeys = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());

    private SecurityServerStub() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(TEST_CERTIFICATE_P12)), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, new SecureRandom());
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), new SecureRandom());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/api/tkdist", this::distributeKeys);
        server.createContext("/api/rpv1", this::receiveUpload);
        server.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("security.server", baseUrl());
    }

    public static SecurityServerStub start() throws IOException, GeneralSecurityException {
        return new SecurityServerStub();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The device reports received so far, as JSON. */
    public List<JSONObject> uploads() {
        return uploads;
    }

    @Override
    public void close() {
        System.clearProperty("security.server");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
    }

    /** POST form or GET query with uid (the device): {"status":200,"data":<Base64 key data>}. */
    private void distributeKeys(HttpExchange exchange) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String uid = parse(query == null ? "" : query).get("uid");
        JSONObject reply = new JSONObject();
        try {
            if (uid == null || uid.isEmpty()) {
                reply.put("status", 400);
            } else {
                byte[] keyData;
                synchronized (deviceKeys) {
                    keyData = deviceKeys.get(uid);
                    if (keyData == null) {
                        byte[] aesKey = new byte[16];
                        new SecureRandom().nextBytes(aesKey);
                        // version 1 is the device's factory set
                        keyData = SecurityKeyProxy.encodeKeyData(2, aesKey, SecurityKeyProxy.newRsaKeyPair());
                        deviceKeys.put(uid, keyData);
                    }
                }
                reply.put("status", 200).put("data", Base64.getEncoder().encodeToString(keyData));
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        send(exchange, reply.toString());
    }

    /**
     * Form param = Base64 of "data=<URL-encoded JSON>&ver=..&sign=..&jvq_type=0"; the reply is
     * Base64 of {"status":200,"tk":<device token>,"ar":1}.
     */
    private void receiveUpload(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply = new JSONObject();
        try {
            String param = parse(body).get("param");
            String inner = new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8);
            JSONObject report = new JSONObject(parse(inner).get("data"));
            uploads.add(report);
            String token;
            synchronized (deviceTokens) {
                token = deviceTokens.get(report.optString("di"));
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    deviceTokens.put(report.optString("di"), token);
                }
            }
            reply.put("status", 200).put("tk", token).put("ar", 1);
        } catch (JSONException | RuntimeException e) {
            try {
                reply.put("status", 400);
            } catch (JSONException ignored) {
                // a fixed key and value
            }
        }
        send(exchange, Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
