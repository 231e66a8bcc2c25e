/*
 * Lazily creates one shared instance that decides, on a low-priority background thread, whether to
 * collect and upload device data. sendAnalysisMsg builds an IdentityInfo from the IMEI and phone
 * model and checks it against the time since the last dispatch and the stored identity's expiry.
 * If it passes, the IdentityInfo is posted to the handler, whose handleMessage syncs stored info
 * and then uploads, skips, or only stores the identity. The choice depends on the stored
 * UploadInfo's day, the server's permission flag and the daily count. Uploads run as an
 * UploadInfoTask on the same handler after a random delay and report back through onUpdateInfo.
 */
package com.vivo.security.identity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.JVQException;
import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.DateUtils;
import com.vivo.security.identity.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Upload equipment data entrance
 */
public class UploadAnalysisWorker implements IdentityAndUploadInfoManager.IListener {
    /**
     * Supplies the context and the thresholds checkIdentityInfoMilliseconds, dayUploadMaxCount and
     * isChangeImei used throughout.
     */
    private Configuration mConfiguration;
    private static final int DATA_ANALYSIS = 1;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile UploadAnalysisWorker mInstance = null;

    private final Handler mhandler;
    private final IdentityAndUploadInfoManager mInfoManager;
    /**
     * Starts at 0, so the first check always passes the time gate; it is written in
     * sendAnalysisMsg under the instance lock.
     */
    private long mLastAnalysisTime;

    /**
     * Only the configuration from the first call is used; arguments to later calls are ignored
     * once the instance exists.
     */
    public static UploadAnalysisWorker getInstance(Configuration configuration) {
        if (mInstance == null) {
            synchronized (UploadAnalysisWorker.class) {
                if (mInstance == null) {
                    mInstance = new UploadAnalysisWorker(configuration);
                }
            }
        }
        return mInstance;
    }

    private UploadAnalysisWorker(Configuration configuration) {
        mConfiguration = configuration;
        //Create an independent thread, process queue messages
        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName(), Thread.MIN_PRIORITY);
        handlerThread.start();
        mhandler = new UploadAlalysisHandler(handlerThread.getLooper());

        mInfoManager = new IdentityAndUploadInfoManager(configuration);
    }

    /**
     * Returns true only when all four hold: no stored identity or it reports expired for the
     * interval, more than the interval has passed since the last dispatch, and the candidate is
     * non-null and valid. Example: with an interval of 3600000 ms and a dispatch 1000000 ms ago,
     * difTime is below the interval and the result is false.
     */
    private boolean checkIdentityInfoValid(IdentityInfo identityInfo) {
        IdentityInfo info = mInfoManager.getIdentityInfo();
        long difTime = System.currentTimeMillis() - mLastAnalysisTime;
        if ((info == null || info.isExpired(mConfiguration.checkIdentityInfoMilliseconds))
                && (difTime > mConfiguration.checkIdentityInfoMilliseconds)
                && identityInfo != null && identityInfo.isValid()) {
            return true;
        }
        VLog.d("MobileAgentManager", "check time internal: " + mConfiguration.checkIdentityInfoMilliseconds);
        return false;
    }

    /**
     * Synchronized so two callers cannot both pass the time gate before mLastAnalysisTime is
     * updated.
     */
    public synchronized void sendAnalysisMsg() {
        String imei = CommonUtils.getImei(mConfiguration.context);
        if (TextUtils.isEmpty(imei)) {
            VLog.w("MobileAgentManager", "sendAnalysisMsg imei is empty!");
            // A fixed fallback value keeps the flow going when no IMEI can be read.
            imei = "123456789012345";
        }
        if (mConfiguration.isChangeImei) {
            // Appending the current milliseconds gives each call a distinct identifier when
            // isChangeImei is set.
            imei = imei + System.currentTimeMillis();
        }
        String phoneModel = DeviceUtils.getPhoneModel();
        if (TextUtils.isEmpty(phoneModel)) {
            VLog.w("MobileAgentManager", "sendAnalysisMsg phoneModel is empty!");
        } else {
            IdentityInfo identityInfo = IdentityInfo.obtainIdentityInfo(imei, phoneModel);

            if (checkIdentityInfoValid(identityInfo)) {
                // Recorded before posting, so the gate blocks further messages for a full interval
                // even if the upload later fails.
                mLastAnalysisTime = System.currentTimeMillis();

                VLog.d("MobileAgentManager", "sendAnalysisMsg identityInfo：" + identityInfo.toString());
                Message msg = Message.obtain();
                msg.what = DATA_ANALYSIS;
                msg.obj = identityInfo;
                mhandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns whatever token is stored now. The analysis it triggers runs asynchronously, so a
     * token from a new upload only shows on a later call. Returns null when there is no
     * UploadInfo.
     */
    public String getToken() {
        String tokenKey = null;
        sendAnalysisMsg();
        UploadInfo uploadInfo = mInfoManager.getUploadInfo();
        if (uploadInfo != null) {
            tokenKey = uploadInfo.tokenKey;
        }
        VLog.d("MobileAgentManager", "getTokenKey: " + (TextUtils.isEmpty(tokenKey) ? "empty" : "present"));
        return tokenKey;
    }

    public void resetExterStorage() throws JVQException, UnsupportedEncodingException {
        mInfoManager.resetExterUploadInfo();
    }

    /**
     * Runs on the handler thread and picks one of four outcomes: a first upload, a new-day upload,
     * a skip because of the server flag or daily limit, or an identity check.
     */
    public void handleMessage(Message msg) {
        VLog.i("MobileAgentManager", "UploadAnalysisWorker handleMessage");
        VLog.d("MobileAgentManager", "UploadAnalysisWorker configuration: " + mConfiguration);
        switch (msg.what) {
            case DATA_ANALYSIS:
                IdentityInfo identityInfo = (IdentityInfo) msg.obj;

                // When syncing stored info fails, nothing is uploaded for this message.
                boolean result = mInfoManager.synInfo();
                if (!result) {
                    VLog.e("MobileAgentManager", "synInfo err");
                    break;
                }

                VLog.d("MobileAgentManager", "handleMessage identityInfo: " + identityInfo);
                UploadInfo uploadInfo = mInfoManager.getUploadInfo();

                // A missing record, or one with an empty deviceId or a zero count or timestamp, is
                // treated as never uploaded.
                boolean isUpload = uploadInfo == null || !uploadInfo.isValid();
                if (isUpload) { //First upload
                    VLog.d("MobileAgentManager", "Phone first upload!");
                    startUploadTask(identityInfo, uploadInfo);
                } else {
                    if (!DateUtils.isToday(uploadInfo.uploadTimestamp)) { //In a different day
                        VLog.d("MobileAgentManager", "In today, phone first upload!");
                        // A new day restarts the daily count before uploading, so the limit below
                        // counts from zero again.
                        uploadInfo.uploadNum = 0;
                        startUploadTask(identityInfo, uploadInfo);
                    } else if (!uploadInfo.isDayUpload) { //The server side indicated uploading was not allowed
                        VLog.d("MobileAgentManager", "In today, server not allow upload!");
                        IdentityInfo.releaseIdentityInfo(identityInfo);
                    } else if (uploadInfo.uploadNum >= mConfiguration.dayUploadMaxCount) {
                        //Had upload times, this date does not upload
                        VLog.d("MobileAgentManager", "In today, phone upload num >= " + mConfiguration.dayUploadMaxCount);
                        IdentityInfo.releaseIdentityInfo(identityInfo);
                    } else {
                        //Time and number of satisfies the condition
                        IdentityInfo info = mInfoManager.getIdentityInfo();

                        // With no valid stored identity, the new one is only saved; no upload
                        // happens.
                        if (info == null || !info.isValid()) {
                            mInfoManager.modifyIdentityInfo(identityInfo);
                            IdentityInfo.releaseIdentityInfo(identityInfo);
                            break;
                        }

                        // A stored identity that has not expired is refreshed with the new one
                        // instead of uploading.
                        if (!info.isExpired(mConfiguration.checkIdentityInfoMilliseconds)) {
                            mInfoManager.modifyIdentityInfo(identityInfo);
                            IdentityInfo.releaseIdentityInfo(identityInfo);
                            break;
                        }

                        // An upload happens here only when the stored identity has expired and
                        // differs from the new one.
                        if (!identityInfo.equals(info)) { //Identity changed
                            VLog.d("MobileAgentManager", "identityInfo is expired or changed!");
                            startUploadTask(identityInfo, uploadInfo);
                        } else {
                            mInfoManager.modifyIdentityInfo(identityInfo);
                            IdentityInfo.releaseIdentityInfo(identityInfo);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * nextInt(50) yields 0 to 49, times 100 gives 0 to 4900 ms in 100 ms steps; for example, 37
     * gives 3700 ms.
     */
    private void startUploadTask(IdentityInfo info, UploadInfo uploadInfo) {
        // delay 0-5 s
        long mills = (new SecureRandom().nextInt(50)) * 100;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        // Registered before the task is posted so the receiver can get the battery broadcast
        // before the task reads batteryPercent; the task unregisters it in its finally block.
        mConfiguration.context.registerReceiver(batteryReceiver, ifilter);

        // Passing this as the listener routes the server reply back into onUpdateInfo on the
        // handler thread.
        mhandler.postDelayed(new UploadInfoTask(mConfiguration, info, uploadInfo, batteryReceiver, this), mills);
    }

    @Override
    public void onUpdateInfo(boolean isDayUpload, String tokenKey, IdentityInfo identityInfo) {
        // Called by the upload task with the server's result; the update is stored first, and only
        // then is the manager's info cleared.
        mInfoManager.updateInfo(isDayUpload, tokenKey, identityInfo);
        mInfoManager.clearInfo();
    }

    /**
     * Forwards every message on the worker thread to the outer handleMessage.
     */
    class UploadAlalysisHandler extends Handler {
        public UploadAlalysisHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadAnalysisWorker.this.handleMessage(msg);
        }
    }
}
