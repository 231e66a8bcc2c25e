package com.vivo.vcodeimpl.http;

/**
 * Result of an HttpRequest. Failure codes: 1 no connection or I/O error, 400 refused request
 * (HTTP 4xx), 500 server error (HTTP 5xx or a non-zero "code" in the answer), 501 answer not
 * understood.
 */
public interface HttpCallback<T> {
    int CODE_IO = 1;
    int CODE_CLIENT = 400;
    int CODE_SERVER = 500;
    int CODE_PARSE = 501;

    void onSuccess(T response);

    void onFailure(int code, String message);
}
