/*
 * Holds the settings of one HTTP request as a mutable builder whose setters return the same
 * instance, while callers read the values back through getters. Each construction takes the next
 * value of a counter shared by all instances as its sequence number. Headers, query parameters and
 * form fields are kept in hash maps, so their iteration order, and therefore the order of encoded
 * pairs, is unspecified. getBodyBytes picks between a raw string body and URL-encoded form fields,
 * and both form and query encoding go through buildQueryString.
 */
package app.http.call;

import android.net.Uri;
import android.text.TextUtils;

import app.config.RemoteDataConfig;
import app.log.Logger;
import app.upload.core.TrafficStats;
import app.warn.EventCache;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Request2 {

    static {
        String.format("application/json; charset=%s", "UTF-8");
    }

    /**
     * Same value as the default that getContentType builds when no Content-Type header has been
     * added.
     */
    public static final String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "UTF-8");

    /**
     * Shared by every instance and incremented atomically, so the first request created gets
     * sequence 1 and concurrent constructions never share a number.
     */
    public static final AtomicInteger sequenceCounter = new AtomicInteger(0);
    public final int method;
    public final String url;
    public final Integer sequenceNumber;
    public final RemoteDataConfig interceptor;
    public final EventCache callback;

    public final TrafficStats parser;
    public boolean cacheable;
    public String appId = "";
    public String body = "";

    public int retryCount;
    public int eventCount;
    public int netType = 0;

    /**
     * Defaults of 20000 ms to connect and 10000 ms to read; no setter exists, so callers change
     * them by assigning the public fields.
     */
    public long connectTimeoutMs = TimeUnit.SECONDS.toMillis(20);
    public long readTimeoutMs = TimeUnit.SECONDS.toMillis(10);

    public boolean compressed = false;
    public boolean encrypted = false;
    public boolean followRedirects = false;

    public Map<String, String> headers = new HashMap<>();
    public Map<String, String> queryParams = new HashMap<>();
    public Map<String, String> postForms = new HashMap<>();
    public final int requestType;

    /**
     * Delegates with a method value of 1.
     */
    public Request2(String paramString, int paramInt, RemoteDataConfig paramRemoteDataConfig, TrafficStats paramTrafficStats, EventCache paramEventCache) {
        this(1, paramString, paramInt, paramRemoteDataConfig, paramTrafficStats, paramEventCache);
    }

    public Request2(int paramInt1, String paramString, int paramInt2, RemoteDataConfig paramRemoteDataConfig, TrafficStats paramTrafficStats, EventCache paramEventCache) {

        this.method = paramInt1;
        this.url = paramString;
        this.requestType = paramInt2;
        this.interceptor = paramRemoteDataConfig;
        this.parser = paramTrafficStats;
        this.callback = paramEventCache;
        // Boxed into the Integer field; getSequenceNumber unboxes it again.
        this.sequenceNumber = sequenceCounter.incrementAndGet();
    }

    public int getMethod() {
        return this.method;
    }

    public String getUrl() {
        return url;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public RemoteDataConfig getInterceptor() {
        return interceptor;
    }

    public EventCache getCallback() {
        return callback;
    }

    public TrafficStats getParser() {
        return parser;
    }

    /**
     * Pairs with an empty or null key or value are silently dropped, and a repeated key replaces
     * the earlier value.
     */
    public Request2 addHeader(String paramString1, String paramString2) {
        if (!TextUtils.isEmpty(paramString1) && !TextUtils.isEmpty(paramString2))
            headers.put(paramString1, paramString2);

        return this;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Request2 addQueryParam(String paramString1, String paramString2) {
        if (!TextUtils.isEmpty(paramString1) && !TextUtils.isEmpty(paramString2))
            queryParams.put(paramString1, paramString2);

        return this;
    }

    /**
     * Encoded with the fixed UTF-8 charset; see buildQueryString for how pairs are escaped and
     * skipped.
     */
    public String getEncodedQueryParams() {
        return buildQueryString(queryParams, getCharset());
    }

    public String getBody() {
        return body;
    }

    public Request2 addPostForm(String paramString1, String paramString2) {
        if (!TextUtils.isEmpty(paramString1) && !TextUtils.isEmpty(paramString2))
            postForms.put(paramString1, paramString2);

        return this;
    }

    /**
     * A non-empty string body takes precedence, so any form fields added alongside it are ignored.
     */
    public byte[] getBodyBytes() {
        if (!TextUtils.isEmpty(body)) {
            try {
                return body.getBytes("UTF-8");
            } catch (Exception e) {
                // fall back to the platform charset below
            }

            // Only reached if the UTF-8 lookup throws; the body is then encoded with the device's
            // default charset instead.
            return body.getBytes(Charset.defaultCharset());
        }

        // Form fields are used only when there is no string body; the result may still be null if
        // encoding yields nothing.
        if (postForms != null && postForms.size() > 0) {
            return encodeParameters(postForms, getCharset());
        }

        // Null, not an empty array, signals a request with no body at all.
        return null;
    }

    public int getEventCount() {
        return this.eventCount;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getAppId() {
        return this.appId;
    }

    public int getNetType() {
        return this.netType;
    }

    public long getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public long getReadTimeoutMs() {
        return readTimeoutMs;
    }

    public Request2 setEncrypted(boolean paramBoolean) {
        encrypted = paramBoolean;
        return this;
    }

    /**
     * Each entry goes through addQueryParam, so empty keys or values are filtered the same way; a
     * null map throws.
     */
    public Request2 addQueryParams(Map<String, String> paramMap) {
        for (Map.Entry entry : paramMap.entrySet())

            addQueryParam((String) entry.getKey(), (String) entry.getValue());

        return this;
    }

    public Request2 addPostForms(Map<String, String> paramMap) {
        for (Map.Entry entry : paramMap.entrySet())
            addPostForm((String) entry.getKey(), (String) entry.getValue());

        return this;
    }

    public Request2 setCacheable(boolean paramBoolean) {
        cacheable = paramBoolean;
        return this;
    }

    /**
     * Replaces any previous body and also records the event count that getEventCount reports.
     */
    public Request2 setBody(String paramString, int paramInt) {
        body = paramString; // 字符串
        eventCount = paramInt; // 参数
        return this;
    }

    public Request2 setFollowRedirects(boolean paramBoolean) {
        this.followRedirects = paramBoolean;
        return this;
    }

    public Request2 setNetType(int paramInt) {
        this.netType = paramInt;
        return this;
    }

    /**
     * An explicit Content-Type header wins; otherwise the form content type with the UTF-8 charset
     * is reported, even when a string body is sent.
     */
    public String getContentType() {
        return ((headers.containsKey("Content-Type")) ? headers.get("Content-Type") :
                ("application/x-www-form-urlencoded; charset=" + getCharset()));
    }

    public Request2 setCompressed(boolean paramBoolean) {
        this.compressed = paramBoolean;
        return this;
    }

    /**
     * The second argument is used both to build the query and as the charset name for getBytes.
     */
    public final byte[] encodeParameters(Map<String, String> paramMap, String paramString) {
        String query = buildQueryString(paramMap, paramString);
        if (Logger.VERBOSE) {
            Logger.debug("Request", "post params: " + query);
        }

        // An empty or null query string produces no bytes, so an empty form map yields a null
        // body.
        if (!TextUtils.isEmpty(query)) {
            try {
                return query.getBytes(paramString);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                if (Logger.DEBUG)
                    Logger.debug("Request", "encodeParameters", unsupportedEncodingException);
            }
        }

        // Also returned when the charset name is unsupported, after optional debug logging.
        return null;
    }

    public Request2 setRetryCount(int paramInt) {
        this.retryCount = paramInt;
        return this;
    }

    public Request2 setAppId(String paramString) {
        this.appId = paramString;
        return this;
    }

    /**
     * Uri.Builder percent-encodes each key and value, e.g. {"a": "1 2"} becomes "a=1%202"; the
     * charset argument is not used here.
     */
    public final String buildQueryString(Map<String, String> paramMap, String paramString) {
        Uri.Builder builder = new Uri.Builder();

        for (Map.Entry entry : paramMap.entrySet()) {
            // Entries with a null key or value are skipped rather than encoded as text.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            builder.appendQueryParameter(
                    (String) entry.getKey(), (String) entry.getValue());
        }

        return builder.build().getEncodedQuery();
    }

    public final String getCharset() {
        return "UTF-8";
    }

    /**
     * Lists the request's settings and maps but not the string body.
     */
    @Override
    public String toString() {
        return "Request:" +
                "[sequence:" + this.sequenceNumber + "]" +
                "[appId:" + this.appId + "]" +
                "[method:" + this.method + "]" +
                "[url:" + this.url + "]" +
                "[requestType:" + this.requestType + "]" +
                "[netType:" + this.netType + "]" +
                "[compressed:" + this.compressed + "]" +
                "[encrypted:" + this.encrypted + "]" +
                "[eventCount:" + this.eventCount + "]" +
                "[headers:" + this.headers + "]" +
                "[queryParams:" + this.queryParams + "]" +
                "[postForms:" + this.postForms + "]" +
                "[connectTimeoutMs:" + this.connectTimeoutMs + "]" +
                "[readTimeoutMs:" + this.readTimeoutMs + "]";
    }
}
