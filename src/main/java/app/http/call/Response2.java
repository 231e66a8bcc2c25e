/*
 * Immutable result of one HTTP call, built either from a completed exchange or from an error. The
 * error form fixes the status code at -1, the priority at 5 and both byte counts at zero. Success
 * is decided only by whether an error is present, not by the status code.
 */
package app.http.call;

import android.text.TextUtils;

import app.event.error.HttpRequestException;

import java.util.Map;

public final class Response2 {
    public final int httpCode;
    public final String responseBody;
    public final HttpRequestException error;
    public final int txBytes;
    public final int rxBytes;
    public final int priority;

    /**
     * The headers argument is accepted but not stored in any field.
     */
    public Response2(int httpCode, String responseBody, Map<String, String> headers, int priority, int txBytes, int rxBytes) {
        this.httpCode = httpCode;
        this.responseBody = responseBody;
        this.error = null;
        this.priority = priority;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }

    public static Response2 create(int httpCode, String responseBody, Map<String, String> headers, int priority, int txBytes, int rxBytes) {
        return new Response2(httpCode, responseBody, headers, priority, txBytes, rxBytes);
    }

    /**
     * Used when the call failed; responseBody stays null, so isOkBody is false.
     */
    public Response2(HttpRequestException error) {
        this.httpCode = -1;
        this.responseBody = null;
        this.error = error;
        this.priority = 5;
        this.txBytes = 0;
        this.rxBytes = 0;
    }

    public static Response2 fromError(HttpRequestException error) {
        return new Response2(error);
    }

    /**
     * A non-2xx status still counts as successful if no error object was attached.
     */
    public boolean isSuccessful() {
        return (this.error == null);
    }

    /**
     * True only when the call succeeded and the body is exactly "1"; a body such as "1\n" or "ok"
     * returns false.
     */
    public boolean isOkBody() {
        if (isSuccessful() && !TextUtils.isEmpty(this.responseBody)) {
            return "1".equals(this.responseBody);
        }
        return false;
    }

    /**
     * Sum of sent and received byte counts; zero for error responses.
     */
    public int getTotalBytes() {
        return this.txBytes + this.rxBytes;
    }

    @Override
    public String toString() {
        return "Http Response:[httpCode:" + this.httpCode + "][response:" + this.responseBody + "][error:" + this.error + "][txBytes:" + this.txBytes + "][rxBytes:" + this.rxBytes + "]";
    }
}
