package com.vivo.security.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import security.crypto.util.ParamSerializer;

public class CommonUtils {

    /** The url before its query. */
    public static String getBaseUrl(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /** The query of url ("" without one); with a charset its values are URL-encoded in it. */
    public static String encodeParameters(String url, String charset) throws UnsupportedEncodingException {
        int index = url.indexOf('?');
        String query = index < 0 ? "" : url.substring(index + 1);
        if (charset == null || query.isEmpty()) {
            return query;
        }
        StringBuilder builder = new StringBuilder();
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            builder.append(i > 0 ? "&" : "").append(eq < 0 ? pairs[i] : pairs[i].substring(0, eq + 1))
                    .append(eq < 0 ? "" : URLEncoder.encode(pairs[i].substring(eq + 1), charset));
        }
        return builder.toString();
    }

    /** "k1=v1&k2=v2" of map in its order. */
    public static String joinMapString(Map<String, String> map, boolean skipEmpty, boolean urlEncode)
            throws UnsupportedEncodingException {
        return ParamSerializer.serializeUnsorted(map, skipEmpty, urlEncode);
    }

    /** Splits "k1=v1&k2=v2" at each '&' and the first '=' of each pair; values stay as written. */
    public static Map<String, String> parseRequestParams(String query) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
