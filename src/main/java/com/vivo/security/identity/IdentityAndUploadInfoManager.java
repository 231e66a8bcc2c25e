/*
 * Keeps an upload record (device id plus upload state) and an identity record in sync between the
 * app's private settings and one shared store, which is an SD-card file or a system setting
 * depending on configuration.isSaveSDCard. Each record is stored as its toString text, passed
 * through SecurityCryptor.nativeBase64Encrypt and saved as ASCII; reads reverse this and parse the
 * result with parseRequestParams. synInfo loads the private copy, reads the shared copy, and then
 * makes both hold whichever UploadInfo the comparison ranks higher, creating a UUID device id when
 * neither store has one. updateInfo and modifyIdentityInfo replace the cached records and write
 * them back, and the identity record goes only to private settings. clearInfo drops the cache so
 * the next synInfo rereads storage.
 */
package com.vivo.security.identity;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.JVQException;
import com.vivo.security.Reporter;
import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.SystemSettingUtils;
import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class IdentityAndUploadInfoManager {
    /**
     * Private-settings key that holds the encoded identity record.
     */
    private static final String IDENTITY_INFO = "param_new_1";
    /**
     * Private-settings key that holds the encoded upload record.
     */
    private static final String UPLOAD_INFO = "param_new_2";
    private Configuration configuration;
    private UploadInfo mUploadInfo;
    private IdentityInfo mIdentityInfo;
    /**
     * Together with SDCARD_FILE, forms the relative path Identity/identity_new.bin that is used
     * when the shared store is the SD card.
     */
    private static final String SDCARD_DIR = "Identity";
    private static final String SDCARD_FILE = "identity_new.bin";
    /**
     * System-setting name that is used as the shared store when isSaveSDCard is false.
     */
    private static final String SYS_UPLOAD_INFO = "security_info";
    /**
     * Error codes sent to Reporter when a stored private or SD-card value fails to decode.
     */
    private static final int READ_INTERNAL_ERR_CODE = -5;
    private static final int READ_EXTERNAL_ERR_CODE = -6;

    public interface IListener {
        void onUpdateInfo(boolean isDayUpload, String conType, IdentityInfo identityInfo);
    }

    public IdentityAndUploadInfoManager(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns false if any step throws, and keeps whatever fields were assigned before the
     * failure. readInterInfo loads both records, but it runs only while no identity record is
     * cached.
     */
    boolean synInfo() {
        try {
            VLog.i("MobileAgentManager", "synInfo");
            if (mIdentityInfo == null) {
                readInterInfo();
            }
            //read upload info from public storage
            UploadInfo uploadInfoExter = readExterUploadInfo();
            //no upload info
            if (mUploadInfo == null) {
                if (uploadInfoExter == null) {
                    VLog.i("MobileAgentManager", "init deviceId");
                    // Neither store had a usable record, so a new device id is created; the check
                    // below then writes it to the shared store because uploadInfoExter is null.
                    mUploadInfo = new UploadInfo(CommonUtils.generateUUID());
                    VLog.d("MobileAgentManager", "init deviceId: " + mUploadInfo.deviceId);
                } else {
                    VLog.d("MobileAgentManager", "sys uploadInfoExter");
                    // Adopts the shared copy and mirrors it into private settings, so both stores
                    // agree.
                    mUploadInfo = uploadInfoExter;
                    updateInterUploadInfo();
                }
            } else {
                VLog.d("MobileAgentManager", "mUploadInfo:" + mUploadInfo);
            }

            // If the comparison returns 0, neither this branch nor the next one writes anything.
            // If the cached record ranks higher, only the shared store is rewritten.
            if (uploadInfoExter == null
                    || mUploadInfo.compareTo(uploadInfoExter) > 0) {
                //update public storage first when public storage is empty or inter storage data is newer
                updateExterUploadInfo();
            }

            // The shared copy ranks higher, so it replaces the cache and the private copy.
            if (uploadInfoExter != null
                    && mUploadInfo.compareTo(uploadInfoExter) < 0) {
                mUploadInfo = uploadInfoExter;
                updateInterUploadInfo();
            }
            return true;
        } catch (Exception ex) {//not accept any exception
            VLog.e("MobileAgentManager", "IdentityAndUploadInfoManager synInfo", ex);
            return false;
        }
    }

    /**
     * Because mIdentityInfo becomes null, the next synInfo calls readInterInfo again and reloads
     * both records.
     */
    void clearInfo() {
        mUploadInfo = null;
        mIdentityInfo = null;
    }

    /**
     * Any exception is logged and swallowed, so callers get no sign that a write failed.
     */
    void updateInfo(boolean isDayUploaded, String connectionType, IdentityInfo identityInfo) {
        //1. update info to inter storage
        //2. update info to public storage
        VLog.i("MobileAgentManager", "update info after upload request");
        VLog.d("MobileAgentManager", "updateInfo: " + identityInfo);
        try {
            // An invalid identity is ignored, and the previous cached identity stays. An identity
            // is invalid when it is null or its imei or phoneModel is empty.
            if (isIdentityValid(identityInfo)) {
                // Caching a clone means that later reassignments of the caller's fields do not
                // alter what gets stored.
                mIdentityInfo = identityInfo.clone();
                updateIdentityInfo();
            }

            // Upload state is updated only after synInfo has established a record; otherwise this
            // half is silently skipped.
            if (mUploadInfo != null) {
                mUploadInfo.updateInfo(isDayUploaded, connectionType);
                //update inter storage first
                updateInterUploadInfo();
                updateExterUploadInfo();
            }
        } catch (Exception ex) {//not accept any exception
            VLog.e("MobileAgentManager", "IdentityAndUploadInfoManager updateInfo", ex);
        }
    }

    /**
     * Same as the identity half of updateInfo, and it leaves the upload record and its counters
     * untouched.
     */
    void modifyIdentityInfo(IdentityInfo identityInfo) {
        VLog.i("MobileAgentManager", "modifyIdentityInfo");
        try {
            if (isIdentityValid(identityInfo)) {
                VLog.d("MobileAgentManager", "modifyIdentityInfo: " + identityInfo);
                mIdentityInfo = identityInfo.clone();
                updateIdentityInfo();
            }
        } catch (Exception ex) {//not accept any exception
            VLog.e("MobileAgentManager", "IdentityAndUploadInfoManager modifyIdentityInfo", ex);
        }
    }

    /**
     * If the upload record fails to decode, READ_INTERNAL_ERR_CODE is reported and reading goes on
     * to the identity record. If the identity record fails to decode, the method simply returns.
     * Parse errors propagate to synInfo, which then returns false, for example a missing timeStamp
     * that makes Long.parseLong throw.
     */
    private void readInterInfo() throws Exception {
        VLog.i("MobileAgentManager", "read info from app settings");
        String interUploadInfoStr;
        //read upload info
        interUploadInfoStr = SettingSp.getInstance(configuration.context).getString(UPLOAD_INFO, "");
        if (!TextUtils.isEmpty(interUploadInfoStr)) {
            VLog.d("MobileAgentManager", "read upload info from app settings: " + interUploadInfoStr);
            byte[] bytes = SecurityCryptor.nativeBase64Decrypt(interUploadInfoStr.getBytes("US-ASCII"));
            if (bytes == null){
                Reporter.getInstance().reportError(configuration.context, "readInterInfo err:" + CommonUtils.bytesToHexString(bytes), -1, READ_INTERNAL_ERR_CODE);
            } else {
                String jsonInfo = new String(bytes, "utf-8");
                VLog.d("MobileAgentManager", "read upload info from app settings: " + jsonInfo);
                Map<String, String> map = com.vivo.security.utils.CommonUtils.parseRequestParams(jsonInfo);
                mUploadInfo = new UploadInfo(map);
                // A record that parses but fails isValid is discarded, as if nothing had been
                // stored.
                if (mUploadInfo != null && !mUploadInfo.isValid()) {
                    mUploadInfo = null;
                }
            }
        }

        //read identity info
        interUploadInfoStr = SettingSp.getInstance(configuration.context).getString(IDENTITY_INFO, "");
        if (!TextUtils.isEmpty(interUploadInfoStr)) {
            VLog.d("MobileAgentManager", "read identity info from app settings: " + interUploadInfoStr);
            byte[] bytes = SecurityCryptor.nativeBase64Decrypt(interUploadInfoStr.getBytes("US-ASCII"));
            if (bytes == null) {
                return;
            }
            String jsonInfo = new String(bytes, "utf-8");
            Map<String, String> map = com.vivo.security.utils.CommonUtils.parseRequestParams(jsonInfo);
            mIdentityInfo = IdentityInfo.obtainIdentityInfo(map);
            // Invalid identity data is dropped, so getIdentityInfo returns null until a valid
            // identity is supplied.
            if (mIdentityInfo != null && !mIdentityInfo.isValid()) {
                VLog.d("MobileAgentManager", "read identity info from app settings: " + mIdentityInfo);
                mIdentityInfo = null;
            }
        }
    }

    /**
     * Returns null when nothing is stored, the stored value does not decode, or it is invalid.
     * Other decode and parse errors propagate to the caller.
     */
    private UploadInfo readExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        UploadInfo uploadInfo = null;
        String uploadInfoStr;
        // Only one shared store is consulted, and it is chosen by the same flag that the writers
        // use, so reads and writes always target the same place.
        if (configuration.isSaveSDCard) {
            byte[] uploadInfoByteArray = SDCardUtils.getFileFromSDCard(SDCARD_DIR + File.separator + SDCARD_FILE);
            if (uploadInfoByteArray != null) {
                VLog.d("MobileAgentManager", "read upload info from sd card: " + new String(uploadInfoByteArray, "US-ASCII"));
                uploadInfoByteArray = SecurityCryptor.nativeBase64Decrypt(uploadInfoByteArray);
                // Only the SD-card branch reports a decode failure; the system-settings branch at
                // its own null check returns null without reporting.
                if (uploadInfoByteArray == null){
                    Reporter.getInstance().reportError(configuration.context, "READ_EXTERNAL_ERR_CODE err:" + CommonUtils.bytesToHexString(uploadInfoByteArray), -1, READ_EXTERNAL_ERR_CODE);
                    return null;
                }

                uploadInfoStr = new String(uploadInfoByteArray, "utf-8");
                VLog.d("MobileAgentManager", "read upload info from After decode: " + uploadInfoStr);
                Map<String, String> map = com.vivo.security.utils.CommonUtils.parseRequestParams(uploadInfoStr);
                uploadInfo = new UploadInfo(map);
                if (uploadInfo != null && !uploadInfo.isValid()) {
                    VLog.w("MobileAgentManager", "uploadinfo from sd card is valid!");
                    uploadInfo = null;
                }
            }
        } else {
            uploadInfoStr = SystemSettingUtils.getString(configuration.context.getContentResolver(), SYS_UPLOAD_INFO);
            if (!TextUtils.isEmpty(uploadInfoStr)) {
                VLog.d("MobileAgentManager", "read upload info from system settings: " + uploadInfoStr);
                byte[] decodeArray = uploadInfoStr.getBytes("US-ASCII");
                byte[] bytes = SecurityCryptor.nativeBase64Decrypt(decodeArray);
                if (bytes == null) {
                    return null;
                }
                String decodeStr = new String(bytes, "utf-8");
                VLog.d("MobileAgentManager", "read upload info from After decode: " + decodeStr);
                Map<String, String> map = com.vivo.security.utils.CommonUtils.parseRequestParams(decodeStr);
                uploadInfo = new UploadInfo(map);
                if (uploadInfo != null && !uploadInfo.isValid()) {
                    VLog.w("MobileAgentManager", "uploadinfo from system settings is valid!");
                    uploadInfo = null;
                }
            }
        }
        return uploadInfo;
    }

    /**
     * Writes only private settings, and it is skipped when the cached identity is invalid.
     */
    private void updateIdentityInfo() throws JVQException, UnsupportedEncodingException {
        VLog.i("MobileAgentManager", "updateIdentityInfo");
        if (isIdentityValid(mIdentityInfo)) {
            VLog.d("MobileAgentManager", "updateIdentityInfo: " + mIdentityInfo);
            byte[] bytes = SecurityCryptor.nativeBase64Encrypt(mIdentityInfo.toString().getBytes("utf-8"));
            SettingSp.getInstance(configuration.context).putString(IDENTITY_INFO, new String(bytes, "US-ASCII"));
        }
    }

    /**
     * Mirrors the cached upload record into private settings, and it skips null or invalid
     * records.
     */
    private void updateInterUploadInfo() throws JVQException, UnsupportedEncodingException {
        VLog.i("MobileAgentManager", "updateInterUploadInfo");
        if (isUploadValid(mUploadInfo)) {
            VLog.d("MobileAgentManager", "updateInterUploadInfo: " + mUploadInfo);
            byte[] bytes = SecurityCryptor.nativeBase64Encrypt(mUploadInfo.toString().getBytes("utf-8"));
            SettingSp.getInstance(configuration.context).putString(UPLOAD_INFO, new String(bytes, "US-ASCII"));
        }
    }

    /**
     * The SD-card save result is only logged, so a failed save does not throw and synInfo still
     * returns true.
     */
    private void updateExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        if (isUploadValid(mUploadInfo)) {
            boolean saveResult;
            if (configuration.isSaveSDCard) {
                VLog.d("MobileAgentManager", "updateExterUploadInfo(SDCard): " + mUploadInfo);
                saveResult = SDCardUtils.saveFileIntoSDCard(SecurityCryptor.nativeBase64Encrypt(mUploadInfo.toString().getBytes("utf-8")), SDCARD_DIR, SDCARD_FILE);
                VLog.i("MobileAgentManager", "updateExterUploadInfo(SDCard) result: " + saveResult);
            } else {
                VLog.d("MobileAgentManager", "updateExterUploadInfo(system settings): " + mUploadInfo);
                ContentResolver contentResolver = configuration.context.getContentResolver();
                byte[] bytes = SecurityCryptor.nativeBase64Encrypt(mUploadInfo.toString().getBytes("utf-8"));
                SystemSettingUtils.putString(contentResolver, SYS_UPLOAD_INFO, new String(bytes, "US-ASCII"));
            }
        }
    }

    /**
     * Resets a clone rather than mUploadInfo itself, so the cache and the private copy keep their
     * state and only the shared store receives the reset record. It throws NullPointerException if
     * no upload record is cached, for example before synInfo or after clearInfo.
     */
    void resetExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        UploadInfo uploadInfoCopy = mUploadInfo.clone();
        uploadInfoCopy.reset();
        boolean saveResult;
        if (configuration.isSaveSDCard) {
            VLog.d("MobileAgentManager", "resetExterUploadInfo(SDCard): " + uploadInfoCopy);
            saveResult = SDCardUtils.saveFileIntoSDCard(SecurityCryptor.nativeBase64Encrypt(uploadInfoCopy.toString().getBytes("utf-8")), SDCARD_DIR, SDCARD_FILE);
            VLog.i("MobileAgentManager", "resetExterUploadInfo(SDCard) result: " + saveResult);
        } else {
            VLog.d("MobileAgentManager", "resetExterUploadInfo(system settings): " + uploadInfoCopy);
            byte[] bytes = SecurityCryptor.nativeBase64Encrypt(uploadInfoCopy.toString().getBytes("utf-8"));
            ContentResolver contentResolver = configuration.context.getContentResolver();
            SystemSettingUtils.putString(contentResolver, SYS_UPLOAD_INFO, new String(bytes, "US-ASCII"));
        }
    }

    /**
     * Returns the cached instance itself, which is null before a successful synInfo, after
     * clearInfo, or when the stored identity was invalid.
     */
    public IdentityInfo getIdentityInfo() {
        if (mIdentityInfo != null) {
            VLog.d("MobileAgentManager", "getIdentityInfo: " + mIdentityInfo);
        }
        return mIdentityInfo;
    }

    public UploadInfo getUploadInfo() {
        return mUploadInfo;
    }

    /**
     * These null-safe checks gate every write, so null or incomplete records are never persisted.
     */
    private boolean isIdentityValid(IdentityInfo identityInfo) {
        return identityInfo != null && identityInfo.isValid();
    }

    private boolean isUploadValid(UploadInfo uploadInfo) {
        return uploadInfo != null && uploadInfo.isValid();
    }
}
