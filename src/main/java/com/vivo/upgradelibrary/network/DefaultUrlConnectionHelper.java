/*
 * Opens HTTP connections with fixed defaults and reads a response body into a string.
 * getURLConnection builds an unconnected HttpURLConnection with timeouts, a fixed User-Agent, gzip
 * accepted and caching off, and returns null if that setup throws. The caller then sends the
 * request and passes the same connection to getResponseData. That method rejects declared lengths
 * of 1 MiB or more, unwraps gzip when the server reports it, and returns the body, or null on
 * failure.
 */
package com.vivo.upgradelibrary.network;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 一个共通的联网类
 *
 */
public class DefaultUrlConnectionHelper {
    private static final String TAG = "DefaultUrlConnectionHelper";
    /**
     * Milliseconds; used for both the connect and read timeouts whenever a caller passes zero or a
     * negative value.
     */
    private static final int SOCKET_OPERATION_TIMEOUT = 10000;
    /**
     * 1024 * 1024 = 1,048,576 bytes; compared only against the declared Content-Length, not
     * against the bytes actually read.
     */
    private static final int MAX_RESPONSE_SIZE = 1024 * 1024;
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

    public static HttpURLConnection getURLConnection(String url) {
        return getURLConnection(url, SOCKET_OPERATION_TIMEOUT, SOCKET_OPERATION_TIMEOUT);
    }

    /**
     * Non-positive timeouts fall back to 10000 ms, so (url, 0, 5000) gives a 10000 ms connect
     * timeout and a 5000 ms read timeout; openConnection only creates the object and sends
     * nothing.
     */
    public static HttpURLConnection getURLConnection(String url, int connectiontimeout, int readtimeout) {
        HttpURLConnection conn = null;

        try {
            if (connectiontimeout <= 0) {
                connectiontimeout = SOCKET_OPERATION_TIMEOUT;
            }

            if (readtimeout <= 0) {
                readtimeout = SOCKET_OPERATION_TIMEOUT;
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectiontimeout);
            conn.setReadTimeout(readtimeout);

            final String userAgent = DEFAULT_USER_AGENT;
            conn.setRequestProperty("User-Agent", userAgent);
            // Because gzip is requested here, getResponseData must check Content-Encoding and wrap
            // the stream in GZIPInputStream.
            conn.setRequestProperty("Accept-Encoding", "gzip");

            conn.setUseCaches(false);
        } catch (Exception e) {
            LogPrinter.print(TAG, "getURLConnection error.", e);
            conn = null;
        }

        return conn;
    }

    public static String getResponseData(HttpURLConnection conn) {
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        InputStream is = null;
        String retStr = null;

        try {
            // getContentLength returns -1 when the header is absent, so such responses pass the
            // size check below.
            int size = conn.getContentLength();
            LogPrinter.print(TAG, "getResponseData, size = ", size);

            if (size >= MAX_RESPONSE_SIZE) {
                LogPrinter.print(TAG, "getResponseData, content length =", size, ", beyond max size", MAX_RESPONSE_SIZE, ", illegal size, abort.");
                return retStr;
            }

            is = conn.getInputStream();

            String encoding = conn.getContentEncoding();
            if (encoding != null && encoding.toLowerCase().equals("gzip")) {
                isReader = new InputStreamReader(new GZIPInputStream(is));
            } else {
                isReader = new InputStreamReader(is);
            }

            reader = new BufferedReader(isReader);
            StringBuilder strb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                strb.append(line);
            }

            LogPrinter.print(TAG, "getResponseData, read size = ", strb.length());

            retStr = strb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogPrinter.print(TAG, "readResponseData error.", e);
        } finally {
            try {
                // The outer reader is closed first; the later checks cover cases where a wrapper
                // was never built, and any failure while closing is ignored.
                if (reader != null) {
                    reader.close();
                }

                if (isReader != null) {
                    isReader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }

        return retStr;
    }
}
