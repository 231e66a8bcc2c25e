package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

/**
 * Turns the server's JSON answer into the request's result.
 */
public interface ResponseParser<T> {
    T parse(JSONObject jsonObject);
}
