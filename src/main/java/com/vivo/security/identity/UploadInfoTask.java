/*
 * Runnable that gathers a JSON snapshot of device, app, network, battery and locale data. It posts
 * the snapshot signed and encrypted to the upload endpoint and hands the server's answer to a
 * listener. run sets "di", fills the rest through getDeviceInfo, calls uploadInfo, and unregisters
 * the battery receiver its creator registered. uploadInfo URL-encodes the JSON as "data", adds
 * "ver", signs the map, then encrypts the parameters and posts them as a form body. It decrypts
 * the reply to read the status, token and permission, and once it runs it releases the identity
 * info whatever the outcome.
 */
package com.vivo.security.identity;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.SecurityCipher;
import com.vivo.security.SecuritySignature;
import com.vivo.security.ic.VLog;
import com.vivo.security.ic.imei.ImeiUtil;
import com.vivo.security.identity.utils.CPUUtils;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.DateUtils;
import com.vivo.security.identity.utils.DeviceUtils;
import com.vivo.security.identity.utils.LocationUtils;
import com.vivo.security.identity.utils.MemoryUtils;
import com.vivo.security.identity.utils.NetWorkUtils;
import com.vivo.security.identity.utils.PhoneUtils;
import com.vivo.security.identity.utils.SIMCardUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task, the equipment data is collected and uploaded to the server
 */

public class UploadInfoTask implements Runnable {
    private Configuration mConfiguration;
    private IdentityInfo mIdentityInfo;
    /**
     * Receives the parsed server reply; in the worker this is UploadAnalysisWorker.onUpdateInfo.
     */
    private IdentityAndUploadInfoManager.IListener mUpdateInfoListener;
    private UploadInfo mUploadInfo;
    private BatteryReceiver mBatteryReceiver;

    private static final String UPLOAD_URL = "https://upload.example/api/rpv1";
    private static final String UPLOAD_INTERFACE_VERSION = "1.0";

    private static final int CONS_8192 = 8192;

    public UploadInfoTask(Configuration configuration, IdentityInfo identityInfo, UploadInfo uploadinfo,
                          BatteryReceiver batteryReceiver, IdentityAndUploadInfoManager.IListener listener) {
        mConfiguration = configuration;
        mIdentityInfo = identityInfo;
        mUploadInfo = uploadinfo;
        mBatteryReceiver = batteryReceiver;
        mUpdateInfoListener = listener;
    }

    @Override
    public void run() {
        VLog.i("MobileAgentManager", "start UploadInfoTask");
        JSONObject mJsonObject = new JSONObject();
        try {
            // A fixed fallback value is sent as the device id when there is no record or its
            // deviceId is empty.
            if (mUploadInfo == null || TextUtils.isEmpty(mUploadInfo.deviceId)) {
                mJsonObject.put("di", "-123456789012345");
            } else {
                mJsonObject.put("di", mUploadInfo.deviceId);
            }
            getDeviceInfo(mConfiguration.context, mJsonObject);

            uploadInfo(mJsonObject);
        } catch (Exception e) {
            VLog.e("MobileAgentManager", "UploadInfoTask run", e);
        } finally {
            if (mBatteryReceiver != null) {
                mConfiguration.context.unregisterReceiver(mBatteryReceiver);
            }
        }
    }

    /**
     * Get Device information
     *
     * @param context   context
     * @param mJsonObject Equipment data related JSON
     * @throws JSONException
     */
    private void getDeviceInfo(Context context, JSONObject mJsonObject) throws JSONException {
        // CPU MEM DISK INFORMATION
        mJsonObject.put("ca", CPUUtils.getCpuName());//CPU architecture
        mJsonObject.put("cmaf", CPUUtils.getMaxCpuFreq());//CPU maximum frequency
        mJsonObject.put("cmif", CPUUtils.getMinCpuFreq());//CPU minimum frequency
        mJsonObject.put("ccf", CPUUtils.getCurCpuFreq());//CPU Current frequency
        mJsonObject.put("sdcard_total_size", MemoryUtils.getTotalExternalMemorySize());//Secure digital memory card capacity (it is empty when not inserted or damaged)
        mJsonObject.put("sdcard_free_size", MemoryUtils.getAvailableExternalMemorySize());//Secure digital memory card free capacity (it is empty when not inserted or damaged)
        mJsonObject.put("dts", MemoryUtils.getTotalInternalMemorySize());//Total capacity inside the phone's hard disk
        mJsonObject.put("dfs", MemoryUtils.getAvailableInternalMemorySize());//Free capacity inside the phone's hard disk
        mJsonObject.put("mt", MemoryUtils.getAllMemory(context));//Total RAM capacity
        mJsonObject.put("mu", MemoryUtils.getAvailMemory(context));//Ram free capacity (in bytes)

        // SDK information
        mJsonObject.put("an", DeviceUtils.getAppName(context));//Package name
        mJsonObject.put("apv", DeviceUtils.getAppVersion(context));//Application version
        mJsonObject.put("sdv", "1.0.9");//SDK version
        mJsonObject.put("syv", PhoneUtils.getBuildNumber()); //SYSTEM version
        mJsonObject.put("av", DeviceUtils.getBuildVersion());//System version number
        mJsonObject.put("avc", DeviceUtils.getBuildVersionCode());//System version code

        // DEVICE INFORMATION
        mJsonObject.put("mf", DeviceUtils.getPhoneBrand());//Mobile phone brand
        mJsonObject.put("mo", DeviceUtils.getPhoneModel());//Mobile phone model
        mJsonObject.put("et", DeviceUtils.getStartupTotalTime());//Total time spent on the boot process of the device

        //IMEI UFSID MAC
        mJsonObject.put("i", CommonUtils.getImei(context));
        mJsonObject.put("ui", ImeiUtil.getUsfid(context));
        mJsonObject.put("ma", DeviceUtils.getLocalMacAddress(context));

        //SCREEN INFORMATION
        mJsonObject.put("rl", DeviceUtils.getScreenResolution(context));//Mobile phone resolution
        mJsonObject.put("sd", DeviceUtils.getScreenDensity(context));//Mobile phone dpi
        mJsonObject.put("sb", DeviceUtils.getScreenBrightness(context));//Mobile phone brightness

        //NETWORK INFORMATION
        //NetWork type
        mJsonObject.put("nt", NetWorkUtils.getNetWorkType(context));
        mJsonObject.put("li", NetWorkUtils.getLocalIpAddress());
        mJsonObject.put("im", SIMCardUtils.getImsi(context));
        mJsonObject.put("co", SIMCardUtils.getProvidersName(context));

        //Charge capacity
        if (mBatteryReceiver != null) {
            // The battery level is sent only if the receiver has recorded a percentage by the time
            // this runs.
            if (mBatteryReceiver.batteryPercent != null) {
                mJsonObject.put("bl", mBatteryReceiver.batteryPercent); //Mobile phone battery level
            }
        }

        //LOCATION INFORMATION
        mJsonObject.put("cou", LocationUtils.getCountry());//Country
        mJsonObject.put("la", LocationUtils.getLanguage());//Language
        mJsonObject.put("tz", LocationUtils.getTimeZone());//Time zone

        //Time stamp
        mJsonObject.put("cd", DateUtils.getCurrentTime());

        // Logs the whole payload, identifiers included, at debug level.
        VLog.d("MobileAgentManager", mJsonObject.toString());
    }

    /**
     * The order is fixed: sign the plain parameters, then encrypt the whole map, then post it; the
     * reply goes through the reverse decryption before parsing.
     */
    private void uploadInfo(JSONObject mJsonObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        HttpURLConnection conn = null;
        try {
            // Java always supports utf-8, so the catch is not reached in practice.
            params.put("data", URLEncoder.encode(mJsonObject.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("ver", UPLOAD_INTERFACE_VERSION);
        try {
            // The signature covers only "data" and "ver", because "sign" is added after it is
            // computed.
            String sign = SecuritySignature.getValueForPostRequest(UPLOAD_URL, params);
            params.put("sign", sign);

            SecurityCipher mSecurityCipher = new SecurityCipher(mConfiguration.context);
            Map<String, String> encryptParams = mSecurityCipher.encodeUrlParams(params);
            String content = com.vivo.security.utils.CommonUtils.joinMapString(encryptParams, false, true);

            byte[] data = content.getBytes("utf-8");

            //the param post to the server
            // The setting security.server (e.g. https://127.0.0.1:8443) points the upload at another host.
            String server = System.getProperty("security.server");
            // Only the scheme and host prefix is replaced, so the "/api/rpv1" path stays the same
            // for an overridden server.
            URL url = new URL(server == null ? UPLOAD_URL : UPLOAD_URL.replace("https://upload.example", server));
            conn = openConnection(url);
            conn.setRequestMethod("POST"); //Communication is a POST method

            conn.setDoOutput(true);
            // Fixed-length streaming sends a Content-Length header and streams the body rather
            // than buffering it.
            conn.setFixedLengthStreamingMode(data.length);

            DataOutputStream outstream = new DataOutputStream(conn.getOutputStream());
            outstream.write(data);
            outstream.close();

            int code = conn.getResponseCode();
            // Any HTTP code other than 200 ends here without calling the listener, so nothing is
            // recorded for the attempt.
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream is = conn.getInputStream();
                String jsonString;
                try {
                    jsonString = inputStreamToString(is);
                } finally {
                    is.close();
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    SecurityCipher securityCipher = new SecurityCipher(mConfiguration.context);
                    String strJson = securityCipher.decodeString(jsonString);
                    VLog.d("MobileAgentManager", "uploadInfo onResponse received");
                    JSONObject jsonObject = new JSONObject(strJson);
                    int status = jsonObject.getInt("status");
                    // This status is the one inside the decrypted JSON, not the HTTP code.
                    // Example: {"status":200,"tk":"abc","ar":0} leads to onUpdateInfo(false,
                    // "abc", ...). Any other status reports permission granted with an empty
                    // token.
                    if (HttpURLConnection.HTTP_OK == status) {
                        String tokenKey = jsonObject.getString("tk");
                        int allowReport = jsonObject.getInt("ar");
                        boolean isDayUpload = true;
                        if (allowReport == 0) {
                            isDayUpload = false;
                        }
                        mUpdateInfoListener.onUpdateInfo(isDayUpload, tokenKey, mIdentityInfo);
                    } else {
                        mUpdateInfoListener.onUpdateInfo(true, "", mIdentityInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a timeout, a decryption error or missing JSON keys, is only
            // logged, and the listener is not called.
            VLog.e("MobileAgentManager", "getParams", e);
        } finally {
            // Released here on every path through uploadInfo, success or failure, before the
            // connection is dropped.
            IdentityInfo.releaseIdentityInfo(mIdentityInfo);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Copies the class-wide redirect default onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = createConnection(url);

        // A 2.5 s connect timeout and a 2.5 s read timeout bound how long a stalled server can
        // hold up the shared handler thread.
        connection.setConnectTimeout(2500);
        connection.setReadTimeout(2500);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Reads to end of stream in 8 KB chunks and decodes UTF-8 once at the end, so a multibyte
     * character split across chunks still decodes correctly.
     */
    private static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // buffer for reading data
        byte[] buffer = new byte[8192];

        int len;
        // loop through reading data
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, len);
        }

        os.flush();
        byte[] data = os.toByteArray();
        return new String(data, "utf-8");
    }
}
