/*
 * Fetches key material over HTTPS and returns it as an UpdateKeyResult, optionally reusing a
 * recent response saved in SharedPreferences. call runs updateKey, which picks requestKey
 * (built-in or property-configured server, body from requestData) or requestKeyFrom (keyParam used
 * as the URL, no body). Both paths check the INTERNET permission, go through sendRequest and
 * finish in parseResponse. sendRequest reads and fills the cache, keyed by a Base64 form of the
 * URL plus body, and the cache lifetime is cacheTime minutes. The static helpers read Android
 * system properties by reflection to derive a country code.
 */
package seckey.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import sdk.security.seckey.util.ByteCodec;
import sdk.security.seckey.util.Logger;
import sdk.security.seckey.util.UrlCleaner;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateKeyTask implements Callable {
    /**
     * Supplies the Context for preferences and the permission check and is passed to Logger, so it
     * must be non-null before any network or cache method runs.
     */
    public CipherConfig holder = null;
    public final String requestData;
    public final String keyParam;
    /**
     * Only stops sendRequest from reading the cache; whether POST is used depends solely on a body
     * being present.
     */
    public boolean enforcePost;
    /**
     * Cache lifetime in whole minutes: an entry counts as fresh while its age in whole minutes is
     * below this, so 1 means younger than 60 seconds.
     */
    public int cacheTime = 1;
    /**
     * Controls both reading and writing of the cache in sendRequest.
     */
    public boolean useCache = true;

    public UpdateKeyTask(CipherConfig config, String requestData, String keyParam, boolean enforceSendPost, boolean cacheUpdateKeyResponse, int cacheResponseTime) {
        this.holder = config;
        this.requestData = requestData;
        this.keyParam = keyParam;
        this.enforcePost = enforceSendPost;
        this.cacheTime = cacheResponseTime;
        this.useCache = cacheUpdateKeyResponse;
    }

    /**
     * Turns every exception into a failed result instead of throwing: a SecurityKeyException is
     * kept as the error, and any other exception becomes a new one with code 1000.
     */
    public UpdateKeyResult updateKey() throws Exception {
        Logger.info("SecurityKey", Thread.currentThread().getName() + " start UpdateKeyTask!");
        UpdateKeyResult updateKeyResult = null;
        try {
            // A non-null keyParam is taken as the full request URL and no body is sent.
            if (this.keyParam != null) {
                byte[] keyData = requestKeyFrom(this.keyParam, this.enforcePost);
                UpdateKeyResult updateKeyResult2 = new UpdateKeyResult(true, keyData, null);
                return updateKeyResult2;
            }
            byte[] keyData2 = requestKey(this.enforcePost);
            updateKeyResult = new UpdateKeyResult(true, keyData2, null);
        } catch (SecurityKeyException e) {
            Logger.error("SecurityKey", this.holder, "Get security keys fail:" + e.getMessage());
            updateKeyResult = new UpdateKeyResult(false, null, e);
        } catch (Exception e2) {
            Logger.error("SecurityKey", this.holder, "Get security keys fail:" + e2.getMessage());
            updateKeyResult = new UpdateKeyResult(false, null, new SecurityKeyException("update key fail", 1000));
        }
        return updateKeyResult;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        return updateKey();
    }

    /**
     * Null here makes requestKey fail with code 160; otherwise the text is encoded with the
     * platform default charset.
     */
    public final byte[] getRequestData() {
        if (this.requestData == null) {
            return null;
        }
        return this.requestData.getBytes();
    }

    /**
     * Stores the response as JSON holding its Base64 text and the write time in milliseconds,
     * under the given key in the private "seckey_cache" preferences; the result is always true.
     */
    public final boolean cacheResponse(String cacheFileName, String response) throws JSONException {
        long updateTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        // Flags 11 must stay identical to those passed to Base64.decode in getCachedResponse or
        // cached entries will not read back.
        json.put("response", Base64.encodeToString(response.getBytes(), 11));
        json.put("updatetime", updateTime);
        String jsonStr = json.toString();
        Context context = this.holder.getContext();
        SharedPreferences sp = context.getSharedPreferences("seckey_cache", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(cacheFileName, jsonStr);
        // commit writes synchronously, so the entry is saved before sendRequest returns the
        // response.
        editor.commit();
        return true;
    }

    /**
     * Returns the cached response text only if the entry exists, parses, is non-empty and is
     * younger than cacheTime minutes; otherwise null, which sends the caller to the network.
     */
    public final String getCachedResponse(String cacheFileName) {
        Context context = this.holder.getContext();
        SharedPreferences sp = context.getSharedPreferences("seckey_cache", 0);
        // A missing key yields the empty default and therefore null.
        String cachedStr = sp.getString(cacheFileName, "");
        if (TextUtils.isEmpty(cachedStr)) {
            return null;
        }
        try {
            JSONObject cachedObj = new JSONObject(cachedStr);
            String responseStr = cachedObj.getString("response");
            long updateTime = cachedObj.getLong("updatetime");
            long passTime = System.currentTimeMillis() - updateTime;
            long passDays = passTime / 86400000;
            long passHours = (passTime / 3600000) - (passDays * 24);
            long miniuTes = ((passTime / 60000) - (passDays * 24) * 60) - (passHours * 60);
            // Only this total decides freshness; e.g. 59,999 ms gives 0, below a cacheTime of 1,
            // while 60,000 ms gives 1 and the entry is ignored.
            long totalPassMinutes = passTime / 60000;
            if (totalPassMinutes < this.cacheTime) {
                if (!TextUtils.isEmpty(responseStr)) {
                    Logger.info("SecurityKey", this.holder, "get response data from cache...");
                    String response = new String(Base64.decode(responseStr, 11));
                    return response;
                }
            }
        } catch (JSONException e) {
            // A corrupt entry or one lacking either field is logged and treated as a miss.
            Logger.log("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8; an IOException while
     * reading gives null, which requestKey and requestKeyFrom report as code 165.
     */
    public final String readStream(InputStream inputStream) {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            try {
                try {
                    int len = inputStream.read(buf);
                    if (-1 == len) {
                        break;
                    }
                    baos.write(buf, 0, len);
                } catch (IOException e) {
                    Logger.log("SecurityKey", this.holder, "Read response steam error:" + e.getMessage(), e);
                    try {
                        baos.close();
                    } catch (IOException e2) {
                        Logger.log("SecurityKey", "Error: " + e2.getMessage(), e2);
                    }
                    return null;
                }
            } catch (Throwable th) {
                try {
                    baos.close();
                } catch (IOException e3) {
                    Logger.log("SecurityKey", "Error: " + e3.getMessage(), e3);
                }
                throw th;
            }
        }
        String responseData = new String(baos.toByteArray(), Charset.forName("UTF-8"));
        try {
            baos.close();
        } catch (IOException e4) {
            Logger.log("SecurityKey", "Error: " + e4.getMessage(), e4);
        }
        return responseData;
    }

    /**
     * Builds the cache key: a URL containing "ukparam=" is cleaned by UrlCleaner and given this
     * app's package name as ukparam, then "?" and the body are appended when present, and the
     * result is Base64-encoded.
     */
    public final String encodeRequest(String serverUrl, byte[] data) {
        if (serverUrl.contains("ukparam=")) {
            String cleanUrl = UrlCleaner.clean(serverUrl);
            Context context = this.holder.getContext();
            serverUrl = cleanUrl + "?ukparam=" + context.getPackageName();
        }
        String requestUrl = data != null ? serverUrl + "?" + new String(data) : serverUrl;
        return Base64.encodeToString(requestUrl.getBytes(), 11);
    }

    /**
     * Returns the response text from the cache or the network; any failure is thrown as
     * SecurityKeyException, except that a stream read error comes back as null.
     */
    public final String sendRequest(String serverUrl, byte[] data, boolean isEnforceSendPost) throws SecurityKeyException {
        HttpsURLConnection conn = null;
        OutputStream os = null;
        InputStream inputStream = null;
        try {
            String cacheUpdateKeyResponseKey = encodeRequest(serverUrl, data);
            StringBuilder append = new StringBuilder().append("sendRequest cacheUpdateKeyResponse=").append(this.useCache).append(",isEnforceSendPost=").append(isEnforceSendPost).append(",cacheResponseTime=");
            int i = this.cacheTime;
            Logger.info("SecurityKey", this.holder, append.append(i).toString());
            // A forced request skips the cached copy but may still store its fresh response below.
            if (this.useCache && !isEnforceSendPost) {
                String cachedResponse = getCachedResponse(cacheUpdateKeyResponseKey);
                // Returning here still runs the finally block, where every resource is still null.
                if (cachedResponse != null) {
                    return cachedResponse;
                }
            }
            // The URL must be https, since the connection is cast to HttpsURLConnection.
            conn = (HttpsURLConnection) new URL(serverUrl).openConnection();
            // Connecting and reading are each capped at 3 seconds.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoInput(true);
            // With a body the request is a form-encoded POST; without one it stays the default
            // GET.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                os = conn.getOutputStream();
                if (os != null) {
                    os.write(data);
                    os.flush();
                } else {
                    Logger.error("SecurityKey", this.holder, "conn outputStream is null");
                    throw new SecurityKeyException("update key connection outputstream is null", 166);
                }
            }
            // Any status other than 200 is rejected before the body is read.
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                Logger.error("SecurityKey", this.holder, "HttpsURLConnection response code is:" + responseCode);
                throw new SecurityKeyException("update key server return error code:" + responseCode, 164);
            }
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                String returnRes3 = readStream(inputStream);
                Logger.info("SecurityKey", this.holder, "get response data from network...");
                // Only responses over 100 characters whose JSON status is 200 are cached, so
                // errors and short replies are never served from cache; a JSON parse failure just
                // skips caching.
                if (this.useCache && returnRes3 != null) {
                    if (returnRes3.length() > 100) {
                        try {
                            JSONObject joData = new JSONObject(returnRes3);
                            int responseStatus = joData.getInt("status");
                            if (200 == responseStatus) {
                                cacheResponse(cacheUpdateKeyResponseKey, returnRes3);
                            }
                        } catch (JSONException e3) {
                            Logger.log("SecurityKey", "Error: " + e3.getMessage(), e3);
                        }
                    }
                }
                return returnRes3;
            }
            Logger.error("SecurityKey", this.holder, "conn inputStream is null");
            throw new SecurityKeyException("update key connection inputstream is null", 167);
        } catch (ProtocolException e6) {
            Logger.log("SecurityKey", "Error: " + e6.getMessage(), e6);
            throw new SecurityKeyException("" + e6.getMessage(), 168);
        } catch (MalformedURLException e7) {
            Logger.log("SecurityKey", "Error: " + e7.getMessage(), e7);
            throw new SecurityKeyException("" + e7.getMessage(), 169);
        } catch (IOException e8) {
            Logger.log("SecurityKey", "Error: " + e8.getMessage(), e8);
            throw new SecurityKeyException("" + e8.getMessage(), 170);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e4) {
                    Logger.log("SecurityKey", "Error: " + e4.getMessage(), e4);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    Logger.log("SecurityKey", "Error: " + e5.getMessage(), e5);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public final String getServerUrl() {
        // The setting security.server (e.g. https://127.0.0.1:8443) points key requests at another host.
        String server = System.getProperty("security.server");
        // Without the property the built-in default server is used; with it, "/api/tkdist" is
        // appended to the property value.
        return server == null ? "https://seckey.example/api/tkdist" : server + "/api/tkdist";
    }

    /**
     * Sends requestData to the server from getServerUrl and returns the decoded key bytes, failing
     * with 158 without the INTERNET permission, 160 without request data or 165 on a null
     * response.
     */
    public byte[] requestKey(boolean isEnforceSendPost) throws SecurityKeyException {
        if (!hasInternetPermission()) {
            Logger.error("SecurityKey", this.holder, "Update key Internet permission deny");
            throw new SecurityKeyException("update key network connection deny", 158);
        }
        byte[] requestData = getRequestData();
        if (requestData == null) {
            Logger.error("SecurityKey", this.holder, "Update key build request data fail");
            throw new SecurityKeyException("update key device init data error", 160);
        }
        String serverUrl = getServerUrl();
        String responseData = sendRequest(serverUrl, requestData, isEnforceSendPost);
        if (responseData == null) {
            Logger.error("SecurityKey", this.holder, "Update key server has no response");
            throw new SecurityKeyException("update key fail", 165);
        }
        return parseResponse(responseData);
    }

    /**
     * Same as requestKey but for a caller-supplied URL with no body, so the request is a GET and
     * the cache key is the encoded URL alone.
     */
    public final byte[] requestKeyFrom(String url, boolean isEnforceSendPost) throws SecurityKeyException {
        if (!hasInternetPermission()) {
            Logger.error("SecurityKey", this.holder, "Update key Internet permission deny");
            throw new SecurityKeyException("update key network connection deny", 158);
        }
        String responseData = sendRequest(url, null, isEnforceSendPost);
        if (responseData == null) {
            Logger.error("SecurityKey", this.holder, "Update key server has no response");
            throw new SecurityKeyException("update key fail", 165);
        }
        byte[] result = parseResponse(responseData);
        return result;
    }

    public final boolean hasInternetPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (this.holder.getContext().checkCallingOrSelfPermission("android.permission.INTERNET") == 0) {
            return true;
        }
        Logger.error("SecurityKey", this.holder, "no permission of internet");
        return false;
    }

    /**
     * Extracts the key from a JSON reply of the form {status, data}: only status 200 with
     * non-empty data succeeds, and data is passed through ByteCodec.decode.
     */
    public final byte[] parseResponse(String responseData) throws SecurityKeyException {
        JSONObject joData = null;
        try {
            joData = new JSONObject(responseData);
            if (!joData.has("status")) {
                Logger.error("SecurityKey", this.holder, "security server response no status info:" + responseData);
                throw new SecurityKeyException("update key fail", 156);
            }
            int status = joData.getInt("status");
            if (status == 200) {
                if (!joData.has("data")) {
                    Logger.error("SecurityKey", this.holder, "security server return has no data item,response:" + responseData);
                    throw new SecurityKeyException("update key fail", 163);
                }
                String encodeData = joData.getString("data");
                if (!TextUtils.isEmpty(encodeData)) {
                    byte[] decode = ByteCodec.decode(encodeData);
                    return decode;
                }
                Logger.error("SecurityKey", this.holder, "security server return data is empty,response:" + responseData);
                throw new SecurityKeyException("update key fail", 162);
            }
            Logger.error("SecurityKey", this.holder, "security server error: " + status);
            // The server's status becomes the error code, e.g. status 403 gives code 403.
            throw new SecurityKeyException("Server return Status:" + status, status);
        } catch (JSONException e) {
            Logger.error("SecurityKey", this.holder, "security server response not json format:" + responseData);
            throw new SecurityKeyException("update key fail", 156);
        }
    }

    /**
     * True when the country code is "N" or begins with "CN"; a null context gives false.
     */
    public static boolean isChinaRegion(Context ctx) {
        if (ctx == null) {
            return false;
        }
        String countryCode = getCountryCode(ctx);
        Logger.log("SecurityKey", "countryCode:" + countryCode);
        return countryCode != null && ("N".equals(countryCode) || countryCode.startsWith("CN"));
    }

    public static String getCountryCode(Context ctx) {
        String countryRegion = getSystemProperty(ctx, "ro.product.country.region", "unknown");
        // "unknown" or "N" from the first property falls back to the second, which may itself
        // return "unknown".
        if ("unknown".equals(countryRegion) || "N".equals(countryRegion)) {
            return getSystemProperty(ctx, "ro.product.customize.bbk", "unknown");
        }
        return countryRegion;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) through reflection; a null
     * context, null class loader or any reflection failure yields defaultValue.
     */
    public static String getSystemProperty(Context ctx, String prop, String defaultValue) {
        if (ctx == null) {
            return defaultValue;
        }
        String value = defaultValue;
        try {
            ClassLoader classLoader = ctx.getClassLoader();
            if (classLoader != null) {
                Class buildClazz = classLoader.loadClass("android.os.SystemProperties");
                Method method = buildClazz.getMethod("get", String.class, String.class);
                // The method is static, so the receiver passed to invoke is ignored.
                value = (String) method.invoke(buildClazz, prop, defaultValue);
            }
        } catch (Exception e) {
            Logger.log("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return value;
    }
}
