/*
 * Sends a payload supplied by a subclass to a visualization endpoint over HTTPS, then logs the
 * status code and the response body. doRequest drives the flow: it asks getPostData for the bytes,
 * builds the URL from a system property or the default, writes the body, reads the reply only on
 * status 200, and finally closes the streams through the subclass's closeQuietly and disconnects.
 * getSystemProperties reads Android system properties by reflection. isLogSensitiveTestMode
 * decides whether the URL and the elapsed time are logged.
 */
package com.vivo.vcode.visualization;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import vivo.util.VLog;

/**
 * Visualization report tool class.
 */
@Keep
public abstract class VisualizationReport {
    public static final String TAG = "_V_VCode/VisualizationReport";
    public static final String URL = "https://visual-report.example";
    public static final int STATUS_CODE_OK = 200;
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_READ_TIMEOUT = 5000;
    public static final String DEFAULT_ENCODED = "UTF-8";
    public static final String CONTENT_TYPE_OCTET = "application/json";
    public static final String POST = "POST";

    /**
     * Start request work.
     */
    public void doRequest() {
        HttpsURLConnection connect = null;
        BufferedOutputStream writer = null;
        OutputStream os = null;
        try {
            long startTime = System.currentTimeMillis();
            byte[] data = getPostData();
            // A null or empty payload returns before any connection is opened, but the finally
            // block still runs with writer, os and connect all null, so closeQuietly must accept
            // null.
            if (data == null || data.length == 0) {
                return;
            }
            // The port and path are always appended, so with the property unset or empty the
            // result is URL + ":10280/postData"; a property value that already carries a port
            // would get a second one.
            String reqUrl = getSystemProperties("vcode.visual.url", URL) + ":10280/postData";
            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "request: " + reqUrl);
            }
            URL url = new URL(reqUrl);
            // The cast needs an https URL; with any other scheme it throws, and the catch below
            // logs that.
            connect = (HttpsURLConnection) url.openConnection();
            connect.setRequestMethod(POST);
            connect.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connect.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connect.setRequestProperty("Content-type", CONTENT_TYPE_OCTET);
            // Redirects are not followed, so a 3xx reply is only logged by its status, and its
            // body is never read because only 200 reads it.
            connect.setInstanceFollowRedirects(false);
            // set connection default value
            connect.setRequestProperty("Connection", "Keep-Alive");
            connect.setRequestProperty("Cache-Control", "no-cache");
            connect.setUseCaches(false);
            os = connect.getOutputStream();
            writer = new BufferedOutputStream(os);
            writer.write(data);
            writer.flush();
            int statusCode = connect.getResponseCode();
            VLog.i(TAG, "response statusCode = " + statusCode);
            String response = "";
            if (statusCode == STATUS_CODE_OK) {
                response = getResponseData(connect);
                VLog.d(TAG, "response = " + response);
            }
            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "get response spend:" + (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            VLog.e(TAG, "doRequest error.", e);
        } finally {
            // The buffered writer wraps os and is closed first; closing os again afterwards relies
            // on a repeated close being harmless.
            closeQuietly(writer);
            closeQuietly(os);
            if (connect != null) {
                try {
                    connect.disconnect();
                } catch (Exception e) {
                    // intentionally do nothing
                }
            }
        }
    }

    /**
     * Lines are joined without their terminators, and InputStreamReader decodes with the platform
     * default charset, not DEFAULT_ENCODED.
     */
    private String getResponseData(HttpsURLConnection connect) throws IOException {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            VLog.i(TAG, "getResponseData, size = " + connect.getContentLength());
            is = connect.getInputStream();
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            closeQuietly(reader);
            closeQuietly(isr);
            closeQuietly(is);
        }
    }

    /**
     * Calls SystemProperties.get(String) through reflection; a lookup or invoke failure, a null
     * result, or an empty result all fall back to defaultValue.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String value;
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            value = defaultValue;
            VLog.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * close reader quietly.
     *
     * @param reader reader
     */
    public abstract void closeQuietly(AutoCloseable reader);

    /**
     * Get the post data.
     *
     * @return post data byte array
     */
    public abstract byte[] getPostData() throws UnsupportedEncodingException;

    /**
     * Check if the print log need desensitization.
     *
     * @return boolean
     */
    public abstract boolean isLogSensitiveTestMode();
}
