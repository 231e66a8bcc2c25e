/*
 * Stand-in for the REST server that turns a connect code into a session (device number, device
 * token, SIP account and SIP media key). It serves the calls of app.call.api.SpaceApiService on
 * loopback with okhttp's MockWebServer; point the app at it with the system property
 * "remoteplugin.api.url" set to url(). It shares the device's secure key: identities and codes
 * arrive encrypted with it, and the SIP password and media key leave encrypted with it.
 */
package standin.space;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vivo.seckeysdk.SecurityKeyCipher;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class SpaceRestServer {
    public static final int CODE_OK = 0;
    public static final int CODE_EXPIRED = 3001;
    public static final int CODE_INVALID = 3002;

    /** The SIP account and media key the server hands out, in plain text. */
    public static final class SipAccount {
        public String account = "";
        public String password = "";
        public String domain = "";
        public String domainProxy = "";
        public String stunAddr = "";
        public String transport = "udp";
        public String cipherKey = "";
        public String iv = "";
        public String aad = "";
        public String keyVersion = "1";
    }

    private final SecurityKeyCipher keyCipher;
    private final SipAccount sipAccount;
    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> expiredCodes = new HashSet<>();
    private final Map<String, String> deviceNoByVaid = new HashMap<>();
    private final Map<String, String> deviceNoByToken = new HashMap<>();

    public SpaceRestServer(SecurityKeyCipher keyCipher, SipAccount sipAccount) {
        this.keyCipher = keyCipher;
        this.sipAccount = sipAccount;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** A code the assisting side shows; it connects to the given device. */
    public synchronized void addCode(String code, String targetDeviceNo, String targetDeviceName) {
        codes.put(code, new String[]{targetDeviceNo, targetDeviceName});
        expiredCodes.remove(code);
    }

    public synchronized void expireCode(String code) {
        expiredCodes.add(code);
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return server.url("/").toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            JsonObject body = "POST".equals(request.getMethod())
                    ? gson.fromJson(request.getBody().readUtf8(), JsonObject.class) : null;
            switch (path) {
                case "/api/v1/device/info":
                    return deviceInfo(body);
                case "/api/v1/device/token":
                    return token(body);
                case "/api/v1/sip/info":
                    return sipInfo(request.getHeader("deviceToken"), body);
                case "/api/v1/sip/key":
                    return sipKey(request.getRequestUrl().queryParameter("appVersion"));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (Exception e) {
            return envelope(500, "server error: " + e.getMessage(), null);
        }
    }

    private MockResponse deviceInfo(JsonObject body) throws Exception {
        // A device without the identifier service sends an empty identity and still gets a number.
        String vaid = decrypt(body.get("identity").getAsString());
        String deviceNo = deviceNoByVaid.get(vaid);
        if (deviceNo == null) {
            deviceNo = "D" + (100000 + deviceNoByVaid.size());
            deviceNoByVaid.put(vaid, deviceNo);
        }
        JsonObject data = new JsonObject();
        data.addProperty("deviceNo", deviceNo);
        return envelope(CODE_OK, "ok", data);
    }

    private MockResponse token(JsonObject body) throws Exception {
        String code = decrypt(body.get("connectionCode").getAsString());
        String deviceNo = body.get("deviceNo").getAsString();
        if (!deviceNoByVaid.containsValue(deviceNo)) {
            return envelope(1002, "unknown device", null);
        }
        String[] target = codes.get(code);
        if (target == null) {
            return envelope(CODE_INVALID, "the code is invalid", null);
        }
        if (expiredCodes.contains(code)) {
            return envelope(CODE_EXPIRED, "the code has expired", null);
        }
        String deviceToken = UUID.randomUUID().toString();
        deviceNoByToken.put(deviceToken, deviceNo);
        JsonObject data = new JsonObject();
        data.addProperty("targetDeviceNo", target[0]);
        data.addProperty("targetDeviceName", target[1]);
        data.addProperty("deviceToken", deviceToken);
        return envelope(CODE_OK, "ok", data);
    }

    private MockResponse sipInfo(String deviceToken, JsonObject body) throws Exception {
        String deviceNo = deviceNoByToken.get(deviceToken);
        if (deviceNo == null || !deviceNo.equals(body.get("deviceNo").getAsString())) {
            return envelope(1003, "invalid device token", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("sipAccount", sipAccount.account);
        data.addProperty("sipPassword", encrypt(sipAccount.password));
        data.addProperty("sipDomain", sipAccount.domain);
        data.addProperty("sipDomainProxy", sipAccount.domainProxy);
        data.addProperty("stunAddr", sipAccount.stunAddr);
        data.addProperty("sipTransport", sipAccount.transport);
        return envelope(CODE_OK, "ok", data);
    }

    private MockResponse sipKey(String appVersion) throws Exception {
        if (appVersion == null || appVersion.isEmpty()) {
            return envelope(1004, "no app version", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cipherKey", encrypt(sipAccount.cipherKey));
        data.addProperty("iv", encrypt(sipAccount.iv));
        data.addProperty("aad", encrypt(sipAccount.aad));
        data.addProperty("version", sipAccount.keyVersion);
        return envelope(CODE_OK, "ok", data);
    }

    private String decrypt(String text) throws Exception {
        return new String(keyCipher.aesDecryptData(text), StandardCharsets.UTF_8);
    }

    private String encrypt(String text) throws Exception {
        return keyCipher.aesEncryptData(text.getBytes(StandardCharsets.UTF_8));
    }

    private MockResponse envelope(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(json));
    }
}
