/*
 * Holds process-wide security state in a lazily created singleton. init loads the app's raw
 * security_data resource into native code once and keeps the Configuration it was given. Later
 * identity upload, token and storage calls hand that configuration to UploadAnalysisWorker.
 * isInited only reports that a configuration was stored, while checkInited also requires the
 * native init to have returned 0. A nonzero native status is logged and reported through Reporter,
 * and thrown errors become JVQException with the unknown code.
 */
package com.vivo.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.vivo.security.ic.VLog;
import com.vivo.security.identity.UploadAnalysisWorker;
import com.vivo.security.jni.SecurityCryptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Manages resources and schedules native code.
 */
public class MobileAgentManager {
    public static final String TAG = "MobileAgentManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MobileAgentManager mInstance = null;

    private Configuration configuration;

    /**
     * Set only when nativeSecurityInit returns 0 and never cleared in this class.
     */
    private boolean mIsInitSuccess = false;

    private MobileAgentManager() {}

    /**
     * Singleton
     *
     * @return MobileAgentManager instance.
     */
    static MobileAgentManager getInstance() {
        if (mInstance == null) {
            synchronized (MobileAgentManager.class) {
                if (mInstance == null) {
                    mInstance = new MobileAgentManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Synchronized so two concurrent callers cannot both pass the isInited check and load the
     * native data twice.
     */
    synchronized boolean init(Configuration configuration) throws JVQException {

        if (configuration == null) {
            throw new JVQException("configuration is null!",
                    JVQException.JVQ_ERROR_INVALID_INPUT);
        }

        if (isInited()) {
            // A repeat call, such as testChangeImei(ctx, true, false) after an earlier init, flips
            // only these two flags and does not reload security_data.
            this.configuration.isChangeImei = configuration.isChangeImei;
            this.configuration.isSaveSDCard = configuration.isSaveSDCard;
            VLog.w(TAG, "MobileAgentManager had already been initialized");
            return true;
        }

        AssetFileDescriptor afd = null;
        try {
            // Assigned before the native call, so after a failed or throwing attempt isInited is
            // already true and a later init takes the early-return branch. reportInitError also
            // depends on it for the context.
            this.configuration = configuration;
            // The resource is found by name at run time. If no raw resource named security_data
            // exists, getIdentifier yields 0, openRawResourceFd throws, and the catch below wraps
            // it as code 520.
            afd = configuration.context.getResources().openRawResourceFd(
                    getResourceId(configuration.context, "security_data", "raw"));
            // The offset and length are passed along with the descriptor because a raw resource
            // can sit inside the package file rather than start at position 0.
            int status = SecurityCryptor.nativeSecurityInit(configuration.context,
                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            if (status == 0) {
                VLog.i(TAG, "Security init success!");
                mIsInitSuccess = true;
                return true;
            } else {
                VLog.i(TAG, "Security init err code " + status);
                reportInitError(status);
            }
            return false;
        } catch (Throwable e) {
            VLog.e(TAG, "initSecurityData", e);
            throw new JVQException(e, JVQException.JVQ_ERROR_UNKNOWN);
        } finally {
            // Runs on the success return, the failure return and the thrown path alike; a close
            // failure is only logged.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    VLog.e(TAG, "close security_data", e);
                }
            }
        }
    }

    boolean isInited() {
        return configuration != null;
    }

    boolean checkInited() {
        if (configuration == null) {
            VLog.w(TAG, "checkInited SecuritySDK is not inited!");
            return false;
        }

        if (!mIsInitSuccess) {
            VLog.w(TAG, "checkInited SecuritySDK init failed!");
            return false;
        }
        return true;
    }

    private static int getResourceId(Context context, String name, String
            defType) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // NameNotFoundException from this lookup propagates to init's catch.
        Resources resources = pm.getResourcesForApplication(packageName);
        return resources.getIdentifier(name, defType, packageName);
    }


    void initIdentity() throws JVQException {
        if (configuration == null) {
            throw new JVQException("configuration is null!",
                    JVQException.JVQ_ERROR_INVALID_INPUT);
        }

        // Identity upload is opt-in, and with the Builder default of false this returns after a
        // warning.
        if (!configuration.isUploadInfo) {
            VLog.w(TAG, "isUploadInfo is false!");
            return;
        }

        VLog.i(TAG, "Identity init");
        UploadAnalysisWorker.getInstance(configuration).sendAnalysisMsg();
    }

    String getTokenKey() {
        return UploadAnalysisWorker.getInstance(configuration).getToken();
    }

    void resetExterStorage() throws JVQException, UnsupportedEncodingException {
        UploadAnalysisWorker.getInstance(configuration).resetExterStorage();
    }

    void freeResource() {
        // Only success is logged; a false result passes silently.
        if (SecurityCryptor.nativeFreeResource()) {
            VLog.i(TAG, "free resource success!");
        }
    }

    void reportInitError(int code) {
        Reporter reporter = Reporter.getInstance();
        // Reads the stored configuration's context, so it works only after init has assigned it.
        reporter.reportError(configuration.context,"init err",-1,code);
    }

}
