/*
 * Builds the request that asks for a module's framework, native and kernel module ids.
 * createRequest gives the URL and content type, getRequestBody sends the module id, and the parser
 * reduces the server's answer to a map that always holds the three keys "fids", "nids" and "kids".
 */
package com.vivo.vcodeimpl.task.request;

import androidx.annotation.NonNull;

import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the rule server (getAllFNK.do) for the framework, native and kernel module ids; the answer's
 * "data" holds the lists "fids", "nids" and "kids".
 */
public class ModuleRequest extends HttpRequest<Map<String, List<String>>> {
    /**
     * Sets both the keys read from "data" and the keys of the result map.
     */
    private static final String[] KEYS = {"fids", "nids", "kids"};

    public ModuleRequest(String moduleId, @NonNull HttpCallback<Map<String, List<String>>> callback) {
        super(moduleId, null, callback);
    }

    @Override
    public HttpRequestConfig createRequest() {
        return new HttpRequestConfig.Builder()
                .contentType("application/json;charset=utf-8")
                .url(ConfigManager.getAllFnkUrl())
                .build();
    }

    @Override
    public byte[] getRequestBody() {
        try {
            // The body is {"mid": moduleId}; org.json drops a key whose value is null, so a null
            // moduleId sends {}. A failure to build the body yields null.
            return new JSONObject().put("mid", moduleId).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getRequestType() {
        return 5;
    }

    @NonNull
    @Override
    public ResponseParser<Map<String, List<String>>> createResponseParser() {
        return new ResponseParser<Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> parse(JSONObject json) {
                // A missing or non-object "data" still yields all three keys, each mapped to an
                // empty list.
                JSONObject data = json.optJSONObject("data");
                Map<String, List<String>> result = new HashMap<>();
                // For example, data {"fids":["a","b"]} gives fids [a, b], nids [] and kids [],
                // since keys that are missing or not arrays give empty lists.
                for (String key : KEYS) {
                    List<String> ids = new ArrayList<>();
                    JSONArray array = data == null ? null : data.optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        ids.add(array.optString(i));
                    }
                    result.put(key, ids);
                }
                return result;
            }
        };
    }
}
