/*
 * Sends one POST on the calling thread and reports the outcome to the HttpCallback given at
 * construction. execute asks the subclass for the request settings and the body, gzips the body if
 * asked, and writes it. A non-2xx status, unreadable JSON or a non-zero code becomes a failure;
 * otherwise the subclass's parser turns the JSON into the value passed to onSuccess. The bytes
 * sent plus the characters received are reported to QualityManager against moduleId and the
 * request type after the connection is closed.
 */
package com.vivo.vcodeimpl.http;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * One POST of the SDK to its servers, run on the calling thread. A subclass gives the request
 * (createRequest or buildRequest) and the body (getRequestBody or buildBody), the two spellings
 * one hook each, the parser of the JSON answer and its traffic type (getRequestType). The
 * answer is {"code": 0, ...}; any other code, HTTP status or I/O error goes to onFailure. The
 * bytes sent and received are counted for the module's quality report.
 */
public abstract class HttpRequest<T> {
    private static final String TAG = RuleUtil.genTag("HttpRequest");
    /**
     * Used for both connecting and reading, so each stage can hold the calling thread this long.
     */
    private static final int TIMEOUT_MS = 15000;

    public final String moduleId;
    private final Map<String, String> headers;
    private final HttpCallback<T> callback;

    public HttpRequest(String moduleId, Map<String, String> headers, @NonNull HttpCallback<T> callback) {
        this.moduleId = moduleId;
        this.headers = headers;
        this.callback = callback;
    }

    public HttpRequestConfig createRequest() {
        // buildRequest calls back into this method, so a subclass must override one of the two.
        return buildRequest();
    }

    public HttpRequestConfig buildRequest() {
        return createRequest();
    }

    public byte[] getRequestBody() throws UnsupportedEncodingException {
        // buildBody calls back into this method, so a subclass must override one of the two.
        return buildBody();
    }

    public byte[] buildBody() throws UnsupportedEncodingException {
        return getRequestBody();
    }

    /** Kind of traffic counted for the quality report: 0 upload, 1 config, 5 module list. */
    public int getRequestType() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    @NonNull
    public abstract ResponseParser<T> createResponseParser();

    public void execute() {
        HttpRequestConfig config = createRequest();
        byte[] body;
        try {
            // An encoding failure is treated like a missing body.
            body = getRequestBody();
        } catch (UnsupportedEncodingException e) {
            body = null;
        }
        // A missing body or URL fails as a client error before any connection is made, and no
        // traffic is counted.
        if (body == null || config.getUrl() == null) {
            callback.onFailure(HttpCallback.CODE_CLIENT, "no request body or url");
            return;
        }
        HttpURLConnection conn = null;
        long traffic = 0;
        try {
            if (config.isGzip()) {
                // Compression comes first, so the traffic count and the Content-Encoding header
                // match the bytes actually written.
                body = gzip(body);
            }
            conn = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", config.getContentType());
            if (config.isGzip()) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            if (headers != null) {
                // Caller headers are set last and can replace Content-Type.
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Counts only the bytes written for the body, after any compression.
            traffic += body.length;
            int status = conn.getResponseCode();
            // By status class, 404 gives 4 and CODE_CLIENT, while 503 or any other non-2xx status
            // such as 301 gives CODE_SERVER. The body of such an answer is not read.
            if (status / 100 != 2) {
                callback.onFailure(status / 100 == 4 ? HttpCallback.CODE_CLIENT : HttpCallback.CODE_SERVER,
                        "http " + status);
                return;
            }
            String answer = read(conn.getInputStream());
            // Adds the answer's character count, which equals its byte count only for ASCII text.
            traffic += answer.length();
            JSONObject json;
            try {
                json = new JSONObject(answer);
            } catch (Exception e) {
                callback.onFailure(HttpCallback.CODE_PARSE, "bad answer");
                return;
            }
            // An answer with no "code" field counts as success.
            int code = json.optInt("code", 0);
            if (code != 0) {
                callback.onFailure(HttpCallback.CODE_SERVER, "code " + code + " " + json.optString("msg"));
                return;
            }
            callback.onSuccess(createResponseParser().parse(json));
        } catch (IOException e) {
            // Only I/O errors are caught. An exception from the parser or the callback still
            // leaves the method, after finally runs.
            LogUtil.w(TAG, moduleId + " request failed " + e);
            callback.onFailure(HttpCallback.CODE_IO, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Traffic is reported only once something was written.
            if (traffic > 0) {
                Context context = TrackerConfigImpl.getInstance().getContext();
                QualityManager.getInstance().onTrafficUsed(moduleId, traffic, getRequestType(),
                        NetworkUtils.isWifi(context));
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        gz.close();
        return bos.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // InputStream.read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // The collected bytes are decoded as UTF-8, and the stream is closed even if reading
            // fails.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
