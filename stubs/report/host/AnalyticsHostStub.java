/*
 * Loopback stand-in for the analytics SDK's config, report and monitor hosts. The SDK reaches it
 * when the setting debug.vivo.analytics.host (see app.config.HostResolver) names its address.
 * POST /conf/query answers the configuration held here for the asked appId (form field appId),
 * in the {"data": {"forbid", "conf", "events"}} form ConfigFetchTask parses; an appId without
 * one gets an empty conf. POST /client/upload/<kind> bodies are decrypted (AES through the
 * SDK's SecurityCipher) when not plain gzip, then gunzipped, kept per path, and answered
 * "1" as the SDK counts a delivered batch.
 */
package report.host;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import security.crypto.SecurityCipher;

public final class AnalyticsHostStub {
    private final SecurityCipher cipher;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public AnalyticsHostStub(Context context) {
        this.cipher = new SecurityCipher(context);
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and returns "127.0.0.1:port". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/conf/query", this::config);
        server.createContext("/client/upload/", this::upload);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The "data" object served to appId. */
    public void setConfig(String appId, JSONObject data) {
        configs.put(appId, data);
    }

    /** Each received upload: {path, query, body}. */
    public List<String[]> getReceived() {
        return new ArrayList<>(received);
    }

    private void config(HttpExchange exchange) throws IOException {
        String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String appId = "";
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "appId".equals(pair.substring(0, eq))) {
                appId = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        JSONObject data = configs.get(appId);
        String answer;
        try {
            answer = new JSONObject().put("data", data != null ? data
                    : new JSONObject().put("forbid", false).put("conf", new JSONObject())).toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        respond(exchange, 200, answer);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (body.length > 0 && !isGzip(body)) {
                body = cipher.aesDecryptBinary(body);
            }
            if (isGzip(body)) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
        } catch (Exception e) {
            respond(exchange, 400, "0");
            return;
        }
        received.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                new String(body, StandardCharsets.UTF_8)});
        respond(exchange, 200, "1");
    }

    private static boolean isGzip(byte[] body) {
        return body != null && body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
