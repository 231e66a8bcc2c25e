/*
 * Sends the map as a form-urlencoded POST and returns the response body as text, or null when the
 * status is not 200. I/O errors propagate, and the connection is disconnected either way.
 */
package com.vivo.nat.client.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Form POST to the NAT dispatcher. */
public class HttpClientUtils {
    /**
     * The value is in milliseconds and is used for both the connect and the read timeout: 10 s
     * each.
     */
    private static final int TIMEOUT = 10000;

    public static String sendPost(String url, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded in Constants.UTF8, so {"a":"x y"} becomes a=x+y; a
            // null key or value makes encode throw.
            body.append(URLEncoder.encode(entry.getKey(), Constants.UTF8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), Constants.UTF8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(Constants.UTF8));
            }
            // Any other status, even 201, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString(Constants.UTF8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
