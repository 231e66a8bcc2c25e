/*
 * Runs one HTTP GET or POST described by a Request2 over HttpURLConnection and returns a Response2
 * or throws an HttpRequestException. execute checks the network through the Codec, prepares a POST
 * body with encodeBody, appends query parameters, and opens and sets up the connection with
 * createConnection and configureMethod. It then reads the reply through a
 * DisconnectingInputStream, so the connection is released when that stream closes. I/O and
 * unexpected failures during the exchange are logged through WarnReporter builders and then
 * rethrown as HttpRequestException. A static buffer pool, shared by every instance, supplies the
 * copy buffers used to read response bodies.
 */
package app.http.call;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import security.crypto.CryptoException;
import app.event.error.HttpRequestException;
import app.log.Logger;
import c.e.a.h.n.warning.WarnReporter;
import app.upload.core.TrafficStats;

/**
 * 已实现的http请求
 */

public final class HttpCallImpl {

    public Request2 request;
    public Codec networkChecker;
    public final boolean tracking;

    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;

    /**
     * Static, so all instances share it; readBytes borrows its copy buffer from here and returns
     * it in its finally block.
     */
    public static final PooledByteArrayOutputStream.BufferPool bufferPool =
            new PooledByteArrayOutputStream.BufferPool(8 * 1024);


    /**
     * 构造函数
     * @param request 请求对象
     * @param networkChecker 网络判断，压缩，加密等工具类
     * @param sslSocketFactory SSL套接字工厂
     */
    public HttpCallImpl(Request2 request,
                        Codec networkChecker,
                        SSLSocketFactory sslSocketFactory,
                        HostnameVerifier hostnameVerifier,
                        boolean tracking) {

        this.request = request;
        this.networkChecker = networkChecker;

        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        // tracking is passed to every WarnReporter.create call this instance makes.
        this.tracking = tracking;
    }

    /**
     * Performs the whole exchange synchronously on the calling thread. The order matters: the body
     * is encoded before the URL is built, headers are set before configureMethod writes the body,
     * and the connection is disconnected either by the finally block or by the response stream,
     * never left open.
     */
    public Response2 execute() throws HttpRequestException {
        //检测网络
        if (networkChecker != null && !networkChecker.isEnabled()) {
            throw HttpRequestException.noNetwork(request.getUrl());
        }

        // Stays -1 when there is no Codec; that value is still passed to the support check, the
        // responses and the warnings.
        int netType = -1;
        if (networkChecker != null) {
            netType = networkChecker.getVersion();
        }

        //检测请求的网络类型和当前网络是否匹配
        if (!request.isCacheable()) {
            // Only non-cacheable requests must match the current network type; cacheable ones skip
            // this check.
            if (networkChecker != null && !networkChecker.isSupported(request.getNetType(), netType)) {
                throw HttpRequestException.noMatchNetType(request.getUrl());
            }
        }

        // Wall-clock time is kept only as the start stamp for warnings; durations come from
        // elapsedRealtime, which is not affected by clock changes.
        long startTime = System.currentTimeMillis();
        long startElapseRealtime = SystemClock.elapsedRealtime();

        HttpURLConnection connection = null;
        Response2 response;

        WarnReporter.WarnBuilder warnBuilder = WarnReporter.create(request, tracking);

        // 返回内容的流创建后，由流关闭时断开连接
        boolean streamOwnsConnection = false;
        // Remains -1 if the failure happens before a status arrives; the IOException branch uses
        // that to tell network errors from HTTP errors.
        int responseCode = -1;

        try {
            //初始化 发起请求
            byte[] body = null;

            int method = request.getMethod();
            // Method 1 is the POST case in configureMethod. The body must be encoded here, before
            // getEncodedQueryParams is read, because its final length is added as the "len" query
            // parameter.
            if (method == 1) {
                byte[] bytes = request.getBodyBytes();
                body = encodeBody(request, bytes);

                // A non-null input that encodes to null is reported as an encrypted length of 0.
                if (bytes != null && body == null) {
                    throw HttpRequestException.encryptBodyLengthFailed(request.getUrl(),
                            bytes.length, 0);
                }

                if (body != null) {
                    //Post body的大小添加到请求参数中
                    request.addQueryParam("len", String.valueOf(body.length));
                }
            }
            String url = request.getUrl();

            String queryParams = request.getEncodedQueryParams();
            if (!TextUtils.isEmpty(queryParams)) {
                url += (url.contains("?") ? "&" : "?") + queryParams;
            }

            URL parsedUrl = new URL(url);
            connection = createConnection(parsedUrl, request);

            // The DNS lookup is only done in debug builds, just to show the IP in the log; a
            // failed lookup leaves it as an empty string.
            boolean printLog = Logger.isDebug();
            String ipAddress = "";
            if (printLog) {
                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(parsedUrl.getHost());
                } catch (Exception e) {
                    // 解析失败时不显示ip
                }
                if (inetAddress != null) {
                    ipAddress = inetAddress.getHostAddress();
                }
            }

            if (Logger.enabled) {
                Logger.debug("HttpCallImpl", "request url: " + url
                        + ", ip: " + ipAddress
                        + ", sequence: " + request.getSequenceNumber());
            }

            // Caller headers are applied first, so a caller-supplied Content-Type wins over the
            // default that writeBody adds.
            Map<String, String> headers = request.getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String headerKey = header.getKey();
                String headerValue = header.getValue();
                connection.setRequestProperty(headerKey, headerValue);
                if (Logger.enabled) {
                    Logger.debug("HttpCallImpl", "request header: " + headerKey + "->" + headerValue);
                }
            }

            //发起请求
            configureMethod(connection, request, body);

            // This call sends the request and any body written by configureMethod, and blocks
            // until the status line arrives or a timeout fires.
            responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // Multi-valued headers keep only one value; see flattenHeaders.
            Map<String, String> responseHeaders = flattenHeaders(connection.getHeaderFields());

            //如果返回码不支持Body，返回空的Response2
            if (!isBodyAllowed(request.getMethod(), responseCode)) {
                // For 1xx, 204 and 304 the response has an empty body string; only the sent body
                // size is recorded.
                int bodySize = body != null ? body.length : 0;

                Response2 response2 = Response2.create(responseCode, "",
                        responseHeaders, netType, bodySize, 0);

                return response2;
            }

            //读取返回内容
            if (getResponseStream(connection) == null) {
                throw new IOException("No response stream for status " + responseCode);
            }
            // From here on, the finally block leaves disconnecting to DisconnectingInputStream,
            // which readBytes closes.
            streamOwnsConnection = true;
            // getContentLength is -1 when the server gives no length, and it is passed through as
            // the buffer size hint.
            byte[] bodyBytes = readBytes(new DisconnectingInputStream(connection), connection.getContentLength());

            String body1 = "";
            if (bodyBytes != null) {
                final String charset = charsetOf(responseHeaders);
                // The charset comes from Content-Type, defaulting to ISO-8859-1; a name the
                // platform does not know falls back to the platform default charset.
                try {
                    body1 = new String(bodyBytes, charset);
                } catch (UnsupportedEncodingException e) {
                    body1 = new String(bodyBytes, Charset.defaultCharset());
                }
            }

            if (Logger.enabled) {
                Logger.debug("HttpCallImpl", "http response: " + body1);
            }

            int bodySize = body != null ? body.length : 0;

            // bodySize is the size of the encoded request body, not of the response.
            response = Response2.create(responseCode, body1, responseHeaders, netType, bodySize, bodyBytes.length);

            if (!TextUtils.isEmpty(request.getAppId())) {
                // Only requests with an app id produce a warning, and only when the response is
                // missing or its body is not OK.
                if (response == null || !response.isOkBody()) {
                    warnBuilder.setResponse(netType, responseCode, body1).commitAll();
                }
            }

            if (!TextUtils.isEmpty(body1)) {
                final TrafficStats trafficStats = request.getParser();
                // Traffic is counted only for a non-empty response to a non-cacheable request when
                // netType is not 1.
                if (trafficStats != null && (!request.isCacheable() && netType != 1)) {
                    boolean result = trafficStats.addAndCheck(request.getRetryCount(), request.getEventCount(),
                            bodySize, request.getInterceptor());
                    if (Logger.enabled) {
                        Logger.debug("HttpCallImpl", "traffic stats count of result: " + result);
                    }
                }
            }

            return response;
        } catch (HttpRequestException e) {
            // Caught first, so these exceptions pass through unchanged instead of being wrapped by
            // the Throwable branch.
            throw e;
        } catch (IOException e) {
            long useTime = SystemClock.elapsedRealtime() - startElapseRealtime;
            // Example: a 500 status followed by a read failure is reported as an HTTP error with
            // code 500. A connect failure leaves the code at -1, and a failure after a 2xx status
            // also ends here; both are reported as network errors.
            if (!isSuccessCode(responseCode) && responseCode != -1) {
                warnBuilder.setHttpError(netType, responseCode, e, startTime, useTime).commitAll();
                throw HttpRequestException.errorHttpCode(request.getUrl(), responseCode, useTime, e);
            }
            warnBuilder.setNetError(netType, e, startTime, useTime).commitAll();
            throw HttpRequestException.requestHttpFailed(request.getUrl(), useTime, e);
        } catch (Throwable e) {
            // Also catches the IllegalStateException from configureMethod for an unknown method
            // and runtime errors from the Codec.
            long useTime = SystemClock.elapsedRealtime() - startElapseRealtime;
            warnBuilder.setNetError(netType, e, startTime, useTime).commitAll();
            throw HttpRequestException.requestHttpThrowError(request.getUrl(), useTime, e);
        } finally {
            // Skipped once the response stream owns the connection, so it is not disconnected
            // twice or while that stream is still being read.
            if (!streamOwnsConnection && connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * With a null body, nothing is written and setDoOutput is never set, so a POST goes out
     * without a body.
     */
    public final void writeBodyIfPresent(HttpURLConnection connection, Request2 request, byte[] body) throws IOException {
        if (body == null) {
            return;
        }

        writeBody(connection, request, body);
    }

    private static final String PROTOCOL_CHARSET = "ISO-8859-1";
    /**
     * ISO-8859-1 is the fallback when Content-Type has no charset parameter.
     */
    public static String charsetOf(Map<String, String> headers) {
        return parseCharset(headers, PROTOCOL_CHARSET);
    }

    /**
     * Returns null for null input; otherwise the body is compressed and then encrypted, each step
     * only if the request asks for it and a Codec exists. Each failure logs a warning before
     * throwing.
     */
    public final byte[] encodeBody(Request2 request, byte[] body) throws HttpRequestException {
        if (body == null) {
            return null;
        }

        if (Logger.enabled) {
            Logger.debug("HttpCallImpl", "origin size: " + body.length);
        }
        final WarnReporter.WarnBuilder warnBuilder = WarnReporter.create(request, tracking);

        long originSize = body.length;
        // Bodies over 2 MiB (2,097,152 bytes) only trigger a size warning; they are still sent.
        if (originSize > 2 * 1024 * 1024L) {
            warnBuilder.setSize(originSize).commitAll();
        }

        if (request.isCompressed() && networkChecker != null) {
            long compressStart = 0;
            if (Logger.enabled) {
                compressStart = SystemClock.elapsedRealtime();
            }

            try {
                // encode is the compression step here, matching the isCompressed flag and the
                // compressBodyFailed error.
                body = networkChecker.encode(body);
            } catch (IOException e) {
                warnBuilder.setException(e).commitAll();
                throw HttpRequestException.compressBodyFailed(request.getUrl(), e);
            }

            if (Logger.enabled) {
                Logger.debug("HttpCallImpl", "compress size: " + (body == null ? -1 : body.length)
                        + ", use: " + (SystemClock.elapsedRealtime() - compressStart) + " ms");
            }
        }

        int compressSize = 0;
        if (body != null) {
            compressSize = body.length;
        }

        if (request.isEncrypted() && networkChecker != null) {
            long encryptStart = 0;
            if (Logger.enabled) {
                encryptStart = SystemClock.elapsedRealtime();
            }

            try {
                // decode is used as the encryption step, matching the isEncrypted flag and the
                // CryptoException it throws.
                body = networkChecker.decode(body);
            } catch (CryptoException e) {
                warnBuilder.setException(e).commitAll();
                throw HttpRequestException.encryptBodyFailed(request.getUrl(), e);
            }

            int encryptSize = 0;
            if (body != null) {
                encryptSize = body.length;
            }

            // Encrypted output must not be smaller than its input. Example: 500 compressed bytes
            // that encrypt to 480 (or to null, counted as 0) throw, while 512 passes. An empty or
            // null compressed body skips the check.
            if (compressSize > 0 && (encryptSize <= 0 || encryptSize < compressSize)) {
                warnBuilder.setSizes(compressSize, encryptSize).commitAll();
                throw HttpRequestException.encryptBodyLengthFailed(request.getUrl(), compressSize, encryptSize);
            }

            if (Logger.enabled) {
                Logger.debug("HttpCallImpl", "encrypt size: " + (body == null ? -1 : body.length)
                        + ", use: " + (SystemClock.elapsedRealtime() - encryptStart) + " ms");
            }
        }

        return body;
    }

    /**
     * Reads the contents of an InputStream into a byte[].
     * */
    public final byte[] readBytes(InputStream inputStream, int contentLength) throws IOException {
        // contentLength is the server's length (possibly -1) and is used only as the stream's
        // starting size hint.
        PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(bufferPool, contentLength);
        byte[] buffer = null;
        try {
            // A 1024-byte buffer is taken from the pool and handed back in the finally block, even
            // if reading fails.
            buffer = bufferPool.getBuf(1024);
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // Close the InputStream and release the ByteArrayOutputStream.
            if (inputStream != null) {
                try {
                    // Closing here is what triggers DisconnectingInputStream to disconnect; a
                    // close error is only logged, so the bytes already read are still returned.
                    inputStream.close();
                } catch (IOException ignored) {
                    Logger.error("HttpCallImpl", "Error occurred when closing InputStream");
                }
            }
            bufferPool.returnBuf(buffer);
            bytes.close();
        }
    }

    public final HttpURLConnection createConnection(URL url, Request2 request) throws IOException {
        HttpURLConnection connection = openConnection(url);
        // The long timeouts are cast to int, so values above Integer.MAX_VALUE would wrap.
        connection.setConnectTimeout((int) request.getConnectTimeoutMs());
        connection.setReadTimeout((int) request.getReadTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }

        // The casts to HttpsURLConnection are reached only for https URLs, where
        // url.openConnection returns that type.
        if ("https".equals(url.getProtocol()) && hostnameVerifier != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }

        return connection;
    }


    /**
     * Create an {@link HttpURLConnection} for the specified {@code url} .
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Applies the JVM-wide redirect default to this connection explicitly.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        return connection;
    }

    public void configureMethod(HttpURLConnection connection, Request2 request, byte[] body)
            throws IOException {
        // 0 means GET and 1 means POST; any other value throws, which execute reports as a thrown
        // error.
        switch (request.getMethod()) {
            case 0:
                connection.setRequestMethod("GET");
                break;
            case 1:
                connection.setRequestMethod("POST");
                writeBodyIfPresent(connection, request, body);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Converts header fields to Map<String, String>.
     */
    public static Map<String, String> flattenHeaders(Map<String, List<String>> headerFields) {
        // Entries with a null key, such as the status line HttpURLConnection reports under null,
        // are skipped.
        Map<String, String> headers = new HashMap<>(headerFields.size());
        for (Map.Entry<String, List<String>> headerField : headerFields.entrySet()) {
            if (headerField.getKey() != null) {
                // TODO: Multi-value header字段的处理
                for (String v : headerField.getValue()) {
                    // Each value overwrites the previous one under the same key, so only the last
                    // value of a multi-valued header is kept.
                    headers.put(headerField.getKey(), v);
                }
            }
        }
        return headers;
    }

    /**
     * Retrieves the response body from an HttpURLConnection.
     */
    public static InputStream getResponseStream(HttpURLConnection connection) {
        return getInputStreamOrError(connection);
    }

    public static InputStream getInputStreamOrError(HttpURLConnection connection) {
        InputStream result;
        try {
            // HttpURLConnection throws here for error statuses such as 404 or 500; the error
            // stream is then used instead, and it may be null, which execute turns into an
            // IOException.
            result = connection.getInputStream();
        } catch (IOException e) {
            result = connection.getErrorStream();
        }

        return result;
    }


    /**
     * Writes the request body to the HttpURLConnection.
     */
    public final void writeBody(HttpURLConnection httpURLConnection, Request2 request, byte[] body) throws IOException {
        // setDoOutput must be set before getOutputStream, or that call fails.
        httpURLConnection.setDoOutput(true);

        // The exact key "Content-Type" is checked, so a header set under other letter casing does
        // not stop the default from being added.
        if (!httpURLConnection.getRequestProperties().containsKey("Content-Type")) {
            httpURLConnection.setRequestProperty("Content-Type", request.getContentType());
        }
        // Closing the stream finishes the body before execute asks for the response code.
        DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
        out.write(body);
        out.close();
    }

    /**
     * Parse character set from Content-type
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // The lookup is case-sensitive and matches only the "Content-Type" key exactly.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // Example: "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8".
            // The trimmed second part splits into "charset" and "UTF-8", so "UTF-8" is returned.
            // Parameter names are matched case-sensitively and quotes are not stripped.
            String[] params = contentType.split(";", 0);
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=", 0);
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }

        return defaultCharset;
    }



    /**
     * Wraps the response stream so that closing it also disconnects the connection it came from.
     */
    public static class DisconnectingInputStream extends FilterInputStream {
        public final HttpURLConnection connection;

        public DisconnectingInputStream(HttpURLConnection connection) {
            // The stream is fetched again here, with the same fallback to the error stream as the
            // null check in execute.
            super(getResponseStream(connection));
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            try {
                // Disconnect runs in finally, so the connection is released even if closing the
                // stream throws.
                super.close();
            } finally {
                connection.disconnect();
            }
        }
    }
    public static boolean isBodyAllowed(int method, int statusCode) {
        // Only the status code decides: 1xx, 204 and 304 carry no body, and every other code is
        // read.
        return   !((100<=statusCode) && (statusCode<200)) && statusCode!= 204 && statusCode!= 304 ;
    }

    public static boolean isSuccessCode(int code) {
        // Only 2xx codes count as success, so 3xx codes are treated as HTTP errors in the
        // IOException branch.
        return 200<=code && code<300;
    }
}
