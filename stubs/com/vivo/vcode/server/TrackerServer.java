/*
 * Stand-in for the tracker SDK's rule (config) server and report/upload servers, for tests and
 * local runs: a small HTTP server on 127.0.0.1 that takes what the SDK sends and answers in the
 * format the SDK parses. Point the SDK at it with the system property persist.vcode.test.server
 * (see ConfigManager.initUrls).
 *
 *   POST /api/v1/rule/get.do        {"mdls":[{"mid":...}]} -> {"code":0,"data":[config of each mid it holds]}
 *   POST /api/v1/rule/getAllFNK.do  -> {"code":0,"data":{"fids":[],"nids":[],"kids":[]}}
 *   POST /api/v1/data/report{od,or,pd,pr}, /api/v1/file/upload (gzipped JSON) -> {"code":0}
 *
 * Module configs are set by whoever runs it (putConfig); every request received is kept in order
 * (path + JSON body) for them to read; setFailing makes it answer HTTP 500.
 */
package com.vivo.vcode.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public final class TrackerServer {
    /** One request the server received. */
    public static final class Request {
        public final String path;
        public final JSONObject body;

        Request(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private volatile boolean failing;

    public TrackerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give persist.vcode.test.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putConfig(String moduleId, JSONObject config) {
        configs.put(moduleId, config);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The next request received (in order), waiting up to the given seconds; null if none came. */
    public Request takeRequest(long seconds) throws InterruptedException {
        return requests.poll(seconds, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
            }
            JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            requests.add(new Request(path, body));
            if (failing) {
                answer(exchange, 500, new JSONObject().put("code", 500));
                return;
            }
            JSONObject reply = new JSONObject().put("code", 0);
            if (path.endsWith("/rule/get.do")) {
                JSONArray data = new JSONArray();
                JSONArray modules = body.optJSONArray("mdls");
                for (int i = 0; modules != null && i < modules.length(); i++) {
                    JSONObject config = configs.get(modules.getJSONObject(i).optString("mid"));
                    if (config != null) {
                        data.put(config);
                    }
                }
                reply.put("data", data);
            } else if (path.endsWith("/rule/getAllFNK.do")) {
                reply.put("data", new JSONObject().put("fids", new JSONArray())
                        .put("nids", new JSONArray()).put("kids", new JSONArray()));
            } else if (!path.startsWith("/api/v1/data/report") && !path.equals("/api/v1/file/upload")) {
                answer(exchange, 404, new JSONObject().put("code", 404));
                return;
            }
            answer(exchange, 200, reply);
        } catch (Exception e) {
            answer(exchange, 400, new JSONObject());
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
