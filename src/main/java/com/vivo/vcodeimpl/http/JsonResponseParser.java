package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

/**
 * The answer as it came.
 */
public class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public JSONObject parse(JSONObject jsonObject) {
        return jsonObject;
    }
}
