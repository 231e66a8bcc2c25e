/*
 * Stand-in for the desk server: the WebSocket relay between this device and the assisting side.
 * It serves /ws/v1/servicename/custom-desk/id/{deviceNo} on loopback with okhttp's MockWebServer
 * (point the app at it with the system property "remoteplugin.desk.url" set to url()), greets each
 * connection with "connectSuccess", answers "ping" with "pong", ends on "close", and keeps what the
 * device sends to the assisting side. The assisting side talks through sendMessage, sendError and
 * sendClose.
 */
package standin.space;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class SpaceDeskServer {
    private static final String PATH = "/ws/v1/servicename/custom-desk/id/";

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final AtomicInteger connectionIds = new AtomicInteger(1000);
    private final AtomicInteger pings = new AtomicInteger();
    private final List<RecordedRequest> connections = new CopyOnWriteArrayList<>();
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    private volatile WebSocket device;

    public SpaceDeskServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                String token = request.getHeader("deviceToken");
                if (!path.startsWith(PATH) || token == null || token.isEmpty()) {
                    return new MockResponse().setResponseCode(401);
                }
                connections.add(request);
                return new MockResponse().withWebSocketUpgrade(new Relay());
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Scheme, host and port of the server. */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** The upgrade requests the device made, first connection first. */
    public List<RecordedRequest> connections() {
        return connections;
    }

    public int pingCount() {
        return pings.get();
    }

    /** The next frame other than ping or close the device sent, or null after the timeout. */
    public JsonObject takeReceived(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Hands a message of the assisting side (Message JSON with type, subtype, params) on to the device. */
    public void sendMessage(String messageJson) {
        send("msg", messageJson);
    }

    public void sendError(int code, String description) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("description", description);
        send("error", gson.toJson(data));
    }

    public void sendClose() {
        send("close", "{}");
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private void send(String action, String data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("action", action);
        if (data != null) {
            frame.addProperty("data", data);
        }
        WebSocket socket = device;
        if (socket != null) {
            socket.send(gson.toJson(frame));
        }
    }

    private final class Relay extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            device = webSocket;
            JsonObject frame = new JsonObject();
            frame.addProperty("action", "connectSuccess");
            frame.addProperty("version", "v1");
            frame.addProperty("connectionId", connectionIds.incrementAndGet());
            webSocket.send(gson.toJson(frame));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = gson.fromJson(text, JsonObject.class);
            String action = frame.has("action") ? frame.get("action").getAsString() : "";
            if ("ping".equals(action)) {
                pings.incrementAndGet();
                JsonObject pong = new JsonObject();
                pong.addProperty("action", "pong");
                webSocket.send(gson.toJson(pong));
            } else if ("close".equals(action)) {
                webSocket.close(1000, "closed by device");
            } else {
                received.add(frame);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }
}
