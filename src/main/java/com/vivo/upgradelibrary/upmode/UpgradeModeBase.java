/*
 * Runs one app update from start to finish and drives the update dialog along the way.
 * performUpdate checks for an update file already on disk and verifies it with an MD5 task. The
 * result either reuses that file or leads, through a subclass dialog, to a DownloadAsyncTask that
 * reports back through the OnDownloadTaskListener callbacks. A finished download is verified again
 * before the install state is recorded in shared preferences. All dialog changes go out as handler
 * messages to VivoUpgradeActivityDialog, and every default button click passes through a proxy
 * that sends a statistics message first. mDownloadTask, mUpgradeStop and the report flag are
 * shared by these steps, so their order matters.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.UpgrageModleHelper.OnSlientDownloadModeCanceledCallback;
import com.vivo.upgradelibrary.download.DownloadAsyncTask;
import com.vivo.upgradelibrary.download.OnDownloadTaskListener;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager.RequestType;
import com.vivo.upgradelibrary.network.CombineUrl;
import com.vivo.upgradelibrary.network.JsonPraserManager.AppUpdateInfo;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesImpl;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.upmode.Md5Task.Mode;
import com.vivo.upgradelibrary.upmode.Md5Task.OnMd5TaskListener;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog.OnStoragePermissionResultListener;
import com.vivo.upgradelibrary.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.FileHelperUtils;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.PackageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the dialog shown before a download, the dialog for a verified existing file,
 * and the mode code sent with every button report.
 */
public abstract class UpgradeModeBase implements OnDownloadTaskListener {
    
    private static final String TAG = "UpgradeModeBase";
    
    //VivoUpgradeActivityDialog config method flags
    protected final int TITLE = 0x00000008;
    protected final int VERSION = 0x00000009;
    protected final int VERSION_SIZE = 11;
    protected final int PROGRESSBAR = 0x0000000A;
    protected final int TIP = 0x00000004;
    protected final int DESCRIPTION = 0x00000005;
    protected final int MESSAGE = 0x00000006;
    protected final int V_FUN_GUIDE = 0x0000000C;

    protected final int CHECKBOX = 0x00000007;
    
    /**
     * The button codes 1, 2 and 3 are the same literals BuriedPointOnClickListenerProxy compares
     * against, so changing them here breaks its reporting and dialog removal.
     */
    protected final int LEFT_OK = 0x00000001;
    protected final int MIDDLE_CANCEL = 0x00000002;
    protected final int RIGHT_CANCEL = 0x00000003;

    /**
     * Only stopUpgradeProgress sets this, and nothing in this class resets it, so once stopped
     * this instance never reaches installApk from showDialogAfterDownload.
     */
    private boolean mUpgradeStop = false;//标志位
    /**
     * Passed to the download builder as its connect timeout in milliseconds, so 45 seconds.
     */
    private int mConnectionTime = 45000;    // connection connectiontimeout ms
    /**
     * Passed unchanged to DownloadAsyncTask.Builder.setSizeCheck.
     */
    private int mCheckSize = 1048576;
    /**
     * Base progress-notify value; adjustUpdateTimes may double it before it reaches the task.
     */
    private int mNotifyUpdateTimes = 500;
    /**
     * Built lazily by fillDialogStringMap, so the localized texts are read from resources once per
     * instance and not refreshed later.
     */
    private Map<String, String> mDialogStringMap = null;
    protected Context mContext;
    protected DownloadAsyncTask mDownloadTask = null;
    protected AppUpdateInfo mAppUpdateInfo;
    protected ModifySharedPreferencesImpl mModifySharedPreferencesImpl_Upgrade = null;
    /**
     * Set by performUpdate; the click proxy calls it before the wrapped action runs.
     */
    private UpgrageModleHelper.OnUpgradeButtonOnClickListener mUpgradeButtonOnClickListener = null;
    private UpgrageModleHelper.OnExitApplicationCallback mExitApplicationCallback = null;
    /**
     * Bitmask tested through UpgrageModleHelper.containsFlag by isSupportBackDownloading,
     * isCheckedByUser and isEnsureUpdate.
     */
    protected int mFlag = 0;
    /**
     * Last progress passed to updateDialogProgress, kept so recoveryDialog has a value to send.
     */
    protected float mCurrentProgress = 0f;
    /**
     * Stops a repeated download-click report while a download is pending; onDownloadTaskDone sets
     * it back to false.
     */
    private boolean mDowanloadHaveReported = false;
    /**
     * Stays null if the package lookup in init fails; both MD5 checks pass its sourceDir to
     * Md5Task.
     */
    protected PackageInfo mCurrentPackageInfo = null;
    
    /**
     * init runs last, after mContext is set, because it uses the context for the preferences and
     * the package lookup.
     */
    protected UpgradeModeBase(Context context, AppUpdateInfo appinfo, int flag) {
        LogPrinter.print(TAG, "UpgradeModeBase construtcor");
        mContext = context;
        mAppUpdateInfo = appinfo;
        mFlag = flag;
        init();
    }

    private void init() {
        LogPrinter.print(TAG, "UpgradeModeBase init");
        // Every preference read and write in this class goes through this named store.
        mModifySharedPreferencesImpl_Upgrade = ModifySharedPreferencesManager.getInstance().get("vivo_upgrade_prefs");
        try {
            mCurrentPackageInfo = (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is passed as a resource name, which showToast resolves.
     */
    public void handleNoneNetWork() {
        VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_network_unconnected");
    }
    
    public ModifySharedPreferencesImpl getSpImpl() {
        return mModifySharedPreferencesImpl_Upgrade;
    }

    /**
     * The base version never skips an update; a subclass can override it to return true, which
     * stops performUpdate before any file check.
     */
    protected boolean checkIgnoredDays() {
        return false;
    }
    
    /**
     * Entry point of the update flow. It stores both callbacks for later clicks and exit, and
     * clears the install-started flag so a leftover true from an earlier attempt isn't read as a
     * new install.
     */
    public final void performUpdate(UpgrageModleHelper.OnUpgradeButtonOnClickListener listener, UpgrageModleHelper.OnExitApplicationCallback callback) {
        LogPrinter.print(TAG, "performUpdate");
        mUpgradeButtonOnClickListener = listener;
        mExitApplicationCallback = callback;
        // reset the flag that records whether an install was started
        mModifySharedPreferencesImpl_Upgrade.
                       putBoolean("vivo_upgrade_install_start_flag",
                                  false);
        if (!checkIgnoredDays()) { 
            doCheckBeforeDownload();
        }
    }
    
    /**
     * If no update file exists, the pre-download dialog is shown at once. Otherwise Md5Task gets
     * the expected path, the expected MD5, the patch hash as a decimal string or null, and the
     * installed APK path. Its listener decides the next step: an empty path means the check failed
     * and a download is offered, and any other path opens the already-exists dialog.
     */
    protected void doCheckBeforeDownload() {
        LogPrinter.print(TAG, "doCheckBeforeDownload");
        if (!checkFileExists(mAppUpdateInfo)) {
            LogPrinter.print(TAG, "doCheckBeforeDownload", "file do not exists");
            showDialogBeforeDownload(false);
        } else {
            LogPrinter.print(TAG, "doCheckBeforeDownload", "file exists");
            Md5Task md5Task = new Md5Task(Mode.CHECK_MD5);
            md5Task.setOnMd5TaskListener(new OnMd5TaskListener() {
                @Override
                public void onMd5TaskCalculateOver(String filepath) {
                    if (TextUtils.isEmpty(filepath)) {
                        LogPrinter.print(TAG, "doCheckBeforeDownload", "onMd5TaskCheckOver", "md5 is wrong");
                        showDialogBeforeDownload(false);
                    } else {
                        LogPrinter.print(TAG, "doCheckBeforeDownload", "onMd5TaskCheckOver", "md5 is right");
                        showDialogFileAlreadyExistsAfterCheck(filepath);
                    }
                }
            });
            // The path comes from getFileName, which picks the extension from patchProperties.
            // checkFileExists may have found the file under the other extension.
            md5Task.executeParallel(getFileName(mAppUpdateInfo), 
                                    mAppUpdateInfo.md5, 
                                    (mAppUpdateInfo.patchProperties == null) ? null : Long.toString(mAppUpdateInfo.patchProperties.patchMd5Hash), 
                                    mCurrentPackageInfo.applicationInfo.sourceDir);
        }
    }
    
    /**
     * Builds download directory plus package name plus ".patch" when patch data exists, otherwise
     * ".apk".
     */
    private String getFileName(AppUpdateInfo info) {
        StringBuilder filepath = new StringBuilder(60);
        filepath.append(UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH).append(
                PackageUtils.getPackageName(mContext));
        if (info.patchProperties == null) {
            filepath.append(".apk");
        } else {
            filepath.append(".patch");
        }
        
        return filepath.toString();
    }
    

    /**
     * The full ".apk" file is looked for first. The ".patch" name is tried only when that file is
     * missing and the update carries patch data.
     */
    private boolean checkFileExists(AppUpdateInfo info) {
        boolean result = false;
        StringBuilder filepath = new StringBuilder(60);
        filepath.append(UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH).append(
                PackageUtils.getPackageName(mContext)).append(
                ".apk");
        String itemp = filepath.toString();
        
        result = FileHelperUtils.isFileExists(itemp);
        if (!result && info.patchProperties != null) {
            itemp = itemp.replace(".apk",
                    ".patch");
            
            result = FileHelperUtils.isFileExists(itemp);
        }
        
        return result;
    }
    
    /**
     * When storage permission is missing, the download starts from the permission callback only if
     * it is granted; a denial ends the flow with no message.
     */
    protected void doDownload() {
        if (ExtendUtils.hasStoragePermission(mContext)){
            doDownload(false);
        } else {
            LogPrinter.print(TAG, "doDownload:", "no storage permission, abort download.");
            VivoUpgradeActivityDialog.requestStoragePermission(new OnStoragePermissionResultListener() {
                @Override
                public void onStoragePermissionResult(boolean permission) {
                    if (permission) {
                        doDownload(false);
                    }
                }
            });
        }
    }
    
    /**
     * With no network, a toast is shown and the field is cleared without cancelling any task.
     * Otherwise the URL gets the collected request parameters, the filename gets the right suffix,
     * and a new task starts only if none is running for this durl. The silent path sets the notify
     * value to 0 after build, overriding adjustUpdateTimes.
     */
    protected void doDownload(boolean slient) {
        if (NetWorkHelperUtils.isNetworkOK(mContext)) {
            String downLoadUrl = getCombinedDownloadGetMothodUrl(mAppUpdateInfo);
            LogPrinter.print(TAG, "doDownload url:", downLoadUrl);
            
            // The filename suffix must match the payload type: ".patch" for a patch update, ".apk"
            // for a full package.
            if (mAppUpdateInfo.patchProperties != null) {
                mAppUpdateInfo.filename = setEndWith(mAppUpdateInfo.filename, 
                                                     ".patch");
            } else {
                mAppUpdateInfo.filename = setEndWith(mAppUpdateInfo.filename, 
                                                     ".apk");
            }
            LogPrinter.print(TAG, "doDownload filename:", mAppUpdateInfo.filename);
            // Keyed on durl, while the task itself is built with the combined URL.
            if (DownloadAsyncTask.hasTaskRunning(mAppUpdateInfo.durl)) {
                LogPrinter.print(TAG, mAppUpdateInfo.durl, "is downloading, stop new task.");
            } else {
                mDownloadTask = new DownloadAsyncTask.Builder(mContext, downLoadUrl, mAppUpdateInfo)
                    .setSizeCheck(mCheckSize)
                    .setConnectTimeOutMs(mConnectionTime)
                    .setNotifyUpdateTimes(adjustUpdateTimes()).build();
                if (slient) {
                    mDownloadTask.setNotifyUpdateTimes(0);
                }
                // The listener must be set before executeParallel so the prepare, progress and
                // done callbacks reach this instance.
                mDownloadTask.setOnDownloadTaskListener(this);
                mDownloadTask.executeParallel();
                // elapsedRealtime counts from boot and ignores wall-clock changes, so the stored
                // start time holds up if the user changes the clock.
                UpgradeModleConfig.setDownloadStartTime(SystemClock.elapsedRealtime());
                LogPrinter.print(TAG, "wait download start...");
            }
        } else {            
            handleNoneNetWork();
            mDownloadTask = null;
            LogPrinter.print(TAG, "doDownload:", "network unconnected...");
        }
    }
    
    /**
     * Appends the suffix only when both strings are non-empty and it is missing. For example,
     * "app" with ".apk" gives "app.apk", while "app.apk", null or "" come back unchanged.
     */
    private String setEndWith(String origin, String suffix) {
        LogPrinter.print(TAG, "origin:", origin, "suffix:", suffix );
        
        String result = origin;
        
        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(suffix) && !origin.endsWith(suffix)) {
            StringBuilder buffer = new StringBuilder(origin);
            buffer.append(suffix);
            result = buffer.toString();
        }
        
       return result;
    }
    
    /**
     *  Drops the references to the context and the update info.
     */
    void clearReference() {
        // Many methods here use these fields directly, so call this only when the instance is
        // finished; getSize alone has a fallback for a null update info.
        mContext = null;
        mAppUpdateInfo = null;
    }
    
    /**
     * Does nothing unless the task reports RUNNING. A task that is pending or finished keeps its
     * reference.
     */
    public void cancleDownload() {
        LogPrinter.print(TAG, "cancleDownload");
        if (downloadTaskIsRunning()) {
            LogPrinter.print(TAG, "cancleDownload", "downlaod");
            mDownloadTask.cancelTask();
            mDownloadTask = null;
        }
    }
    
    /**
     * One-shot callback stored by stopUpgradeProgress and fired by invokeDownloadCanceledCallback.
     */
    protected OnSlientDownloadModeCanceledCallback mOnDownloadCanceledCallback = null;
    
    /**
     * Returns true only if a callback was present. It is cleared after the call, so a second call
     * returns false and calls nothing.
     */
    protected boolean invokeDownloadCanceledCallback() {
        LogPrinter.print(TAG, "invokeDownloadCanceledCallback");
        
        boolean call = true;
        
        if (mOnDownloadCanceledCallback != null) {
            LogPrinter.print(TAG, "invokeDownloadCanceledCallback", "Callback invoked");
            mOnDownloadCanceledCallback.onSlientDownloadModeCanceled();
            mOnDownloadCanceledCallback = null;
        } else {
            LogPrinter.print(TAG, "invokeDownloadCanceledCallback", "no Callback");
            call = false;
        }
        
        return call;
    }
    
    @Override
    public void onDownloadTaskPrepare() {
    }
        
    @Override
    public void onDownloadTaskProgressUpdate(float currentProgress) {
        // Progress is forwarded to the dialog and also saved for recoveryDialog.
        updateDialogProgress(currentProgress);
    }
    
    @Override
    public void onDownloadTaskNetWorkFailed(int retryMax) {
    	LogPrinter.print(TAG, "onDownloadTaskNetWorkFailed", "download net failed");
        showDownloadTaskNetWorkFailedDialog(true);
    }
    
    /**
     * Starts from the default dialog, so LEFT_OK still calls doDownload and works as the retry
     * button. When show is false, the info is stored for the dialog but no show message is sent.
     */
    protected void showDownloadTaskNetWorkFailedDialog(boolean show) {
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo(true);
        dialogInfo.addViewInfo(TIP, willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
        dialogInfo.addViewInfo(DESCRIPTION, mAppUpdateInfo.description);
        dialogInfo.addViewInfo(LEFT_OK, getDownloadTipString(willBeReplaceBymDialogStringMap("重新下载")));
        dialogInfo.addViewInfo(RIGHT_CANCEL, willBeReplaceBymDialogStringMap("取消"));
       
        tryAddVFunGuide(dialogInfo);
        
        showDialog(dialogInfo, show);
    }
    
    /**
     * Returns the original text unless the VFun feature is both supported and active and the
     * replacement resource resolves to a positive id.
     */
    protected String getDownloadTipString(String original) {
        String result = original;
        
        if (UpgrageModleHelper.getInstance().getVFunConfigure().isSupportVFunCardFeature()
                && UpgrageModleHelper.getInstance().getVFunConfigure().isVFunCard()) {
            int id = VivoUpgradeActivityDialog.getIdByName(mContext, "string", "vivo_upgrade_v_fun_download");
            if (id > 0) {
                result = getIdString(id);
            }
        }
        
        return result;
    }
    
    /**
     * Adds the guide text and its click handler only when the configuration asks for the guide and
     * the URL string resource resolves. Otherwise the dialog has no guide entry.
     */
    protected void tryAddVFunGuide(VivoUpgradeDialogInfo dialogInfo) {
        if (dialogInfo != null
                && UpgrageModleHelper.getInstance().getVFunConfigure().shouldGuideVFun()) {
            int id = VivoUpgradeActivityDialog.getIdByName(mContext, "string", "vivo_upgrade_v_fun_card_url");
            if (id > 0) {
                dialogInfo.addViewInfo(V_FUN_GUIDE, getIdString(id));
                dialogInfo.addViewListener(V_FUN_GUIDE, new OnVFunGuideClickListener());
            }
        }
    }
    
    /**
     * Opens the configured guide URL in a browser. An empty URL is only logged.
     */
    public class OnVFunGuideClickListener implements OnClickListener{

        @Override
        public void onClick(View view) {
            final String url = UpgrageModleHelper.getInstance().getVFunConfigure().getVFunGuideUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                
                // NEW_TASK is needed because mContext may not be an Activity, and a start from
                // such a context fails without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                
                // The intent is pinned to one browser package only when that package is installed.
                // If the lookup fails, any app that handles the URL may open it.
                if (UpgrageModleHelper.getInstance().getVFunConfigure().isDefaultGuideToVivoBrowser()) {
                    try {
                        final String browserPackage = "com.vivo.browser";
                        PackageInfo info = mContext.getPackageManager().getPackageInfo(browserPackage, 0);
                        if (info != null) {
                            intent.setPackage(browserPackage);
                        }
                    } catch (NameNotFoundException e) {
                        LogPrinter.print(TAG, "parse browser package info error.", e.getMessage());
                    }
                }
                // Failures such as no matching activity are logged, so a click never crashes the
                // app.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    LogPrinter.print(TAG, "start browser failed.", e.getMessage());
                }

            } else {
                LogPrinter.print(TAG, "vfun guide url is null or empty, stop jump to browser.");
            }
        }        
    }
    
    @Override
    public void onDownloadTaskLowDisk(long size) {
        // The requested size isn't used. The toast depends only on whether external storage is
        // usable: an error toast when it isn't, a not-enough-space toast when it is.
        if (!FileHelperUtils.isExternalStorageOK()) {
            VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_error_impossible");
        } else {
            VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_error_disk_not_enough");
        }
        
        LogPrinter.print(TAG, "download sd failed");
    }

    @Override
    public void onDownloadTaskDone(String filepath) {
        LogPrinter.print(TAG, "onDownloadTaskDone", "download success", "file path:", filepath);
        VivoUpgradeBuriedPointHandlerThread.getHandler()
                .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                               new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                   13,
                                   mAppUpdateInfo.vercode,
                                   mAppUpdateInfo.level, isCheckedByUser()))
                .sendToTarget();
        mDowanloadHaveReported = false; 
        mDownloadTask = null;
                
        closeDialog();
        doCheckAfterDownload(filepath);
    }
    
    @Override
    public void onDownloadTaskCanceled() {
    }

    /**
     * The listener's filepath parameter hides the method argument. An empty result from Md5Task
     * means the downloaded file failed the check.
     */
    protected void doCheckAfterDownload(String filepath) {
        Md5Task md5Task = new Md5Task(Mode.CHECK_MD5);
        md5Task.setOnMd5TaskListener(new OnMd5TaskListener() {
            @Override
            public void onMd5TaskCalculateOver(String filepath) {
                // Runs before the result is inspected, so a stop callback fires once the check
                // ends, whether it passed or failed.
                invokeDownloadCanceledCallback();
                if (TextUtils.isEmpty(filepath)) {
                    LogPrinter.print(TAG, "doCheckAfterDownload", "onMd5TaskCheckOver", "download file md5 wrong");
                    
                    closeDialog();
                    VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_check_error");
                } else {
                    showDialogAfterDownload(filepath);
                    LogPrinter.print(TAG, "doCheckAfterDownload", "onMd5TaskCheckOver", "download file md5 right");
                }
            }
        });
        // Takes the same inputs as the check in doCheckBeforeDownload, but uses the path reported
        // by the download instead of one built here.
        md5Task.executeParallel(filepath, 
                                mAppUpdateInfo.md5, 
                                (mAppUpdateInfo.patchProperties == null) ? null : Long.toString(mAppUpdateInfo.patchProperties.patchMd5Hash),
                                mCurrentPackageInfo.applicationInfo.sourceDir);
    }
    
    protected void showDialogAfterDownload(String filepath) {
        if (!mUpgradeStop) { // skip install once the upgrade has been stopped
            installApk(filepath);
        }
    }

    /**
     * Closes and then removes the dialog before the file check, so the dialog is gone on both
     * outcomes. On success it saves the currently installed version code and sets the
     * install-started flag. It returns true whenever the file exists, even if the version lookup
     * throws.
     */
    protected boolean installApk(String filepath) {
        boolean result = false;
        
        closeDialog();
        removeDialog();
        if (!checkApkPath(filepath)) {
            VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_apk_deleted_before_install");
        } else {
            // record the current version code
            try {
                // The version code read here belongs to the package installed now, before any
                // update.
                mModifySharedPreferencesImpl_Upgrade.putInt(
                    "vivo_upgrade_pref_version_code", 
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
                // record that an install was started
                mModifySharedPreferencesImpl_Upgrade.
                       putBoolean("vivo_upgrade_install_start_flag",
                                  true);
                
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            
            result = true;
        }
        
        return result;
    }

    /**
     * Records the install state for the APK without touching the dialog.
     * 
     * @param filepath The path of the APK.
     * @return True if the APK exists.
     */
    boolean installApkForce(String filepath) {
        // Same checks and preference writes as installApk but leaves the dialog alone, so a caller
        // can use it while the dialog must stay.
        boolean result = false;
        if (!checkApkPath(filepath)) {
            VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_apk_deleted_before_install");
        } else {       
            try {
                mModifySharedPreferencesImpl_Upgrade.putInt(
                    "vivo_upgrade_pref_version_code", 
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
                // record that an install was started
                mModifySharedPreferencesImpl_Upgrade.
                       putBoolean("vivo_upgrade_install_start_flag",
                                  true);
                
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }
    
    /**
     * True only for a non-empty path that names an existing regular file; a directory at that path
     * counts as missing.
     */
    private boolean checkApkPath(String filePath) {
        boolean result = false;
        
        if (!TextUtils.isEmpty(filePath)) {
            File apkfile = new File(filePath);
            if ((apkfile.exists()) && (apkfile.isFile())) {
              result = true;
            }
        }
        
        return result;
    }
    
    /**
     * These three helpers test single bits of mFlag and differ only in the mask.
     */
    protected boolean isSupportBackDownloading() {
        return UpgrageModleHelper.containsFlag(mFlag, 33554432);
    }
    
    protected boolean isCheckedByUser() {
        return UpgrageModleHelper.containsFlag(mFlag, 67108864);
    }
    
    protected boolean isEnsureUpdate() {
        return UpgrageModleHelper.containsFlag(mFlag, 8);
    }
    
    /**
     * Sets the ignore-days count and both timestamps to -1 and commits in one step.
     */
    protected void resetIgnoredTime() {
        mModifySharedPreferencesImpl_Upgrade.putIntValue("vivo_upgrade_pref_normal_mode_ignore_by_days", -1);
        mModifySharedPreferencesImpl_Upgrade.putLongValue("vivo_upgrade_pref_normal_mode_ignore_start_time", -1);
        mModifySharedPreferencesImpl_Upgrade.putLongValue("vivo_upgrade_pref_normal_mode_lastest_used_time", -1);
        
        mModifySharedPreferencesImpl_Upgrade.commit();
    }
    
    /**
     * Does nothing here; subclasses can override it.
     */
    public void startDownloadWorkingBack() {
    }

    /**
     * The stop flag must be set before the cancel. If the task can't be cancelled because it isn't
     * running, the flag still blocks the install and the callback fires after the next MD5 check.
     */
    public void stopUpgradeProgress(OnSlientDownloadModeCanceledCallback callBack) {
        mUpgradeStop = true;
        mOnDownloadCanceledCallback = callBack;
        cancleDownload();
    }
    
    /**
     * The flag says whether the dialog should be shown at once; doCheckBeforeDownload always
     * passes false.
     */
    protected abstract void showDialogBeforeDownload(boolean show);
    protected abstract void showDialogFileAlreadyExistsAfterCheck(String filepath);
    
    /**
     * Only RUNNING counts, so a built task that hasn't started yet reads as not running.
     */
    protected boolean downloadTaskIsRunning() {
        return ((mDownloadTask != null) && (mDownloadTask.getStatus() == Status.RUNNING));
    }
    
    /**
     * Keys are the Chinese literals used by callers, and each value is the matching string
     * resource. A resource that can't be read is stored as "", which
     * willBeReplaceBymDialogStringMap later turns into its fallback text.
     */
    protected void fillDialogStringMap() {
        if(mDialogStringMap == null){
            mDialogStringMap = new HashMap<String, String>();
            
            mDialogStringMap.put("发现新版本", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext, "string", "vivo_upgrade_app_new_version")));
            mDialogStringMap.put("本地新版本", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext, "string", "vivo_upgrade_app_local_new_version")));
            mDialogStringMap.put("版本号", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_update_dialog_version_text")));
            mDialogStringMap.put("大小", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_update_dialog_version_size")));
            mDialogStringMap.put("网络连接失败，请重试", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext, "string", "vivo_upgrade_retry_download")));
            mDialogStringMap.put("重新下载", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_redownload")));
            mDialogStringMap.put("取消", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_cancel")));
            mDialogStringMap.put("安装", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_install_app")));
            mDialogStringMap.put("下次再说", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_next_time")));
            mDialogStringMap.put("立即更新", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_update_now")));
            mDialogStringMap.put("忽略本次", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_update_ignore")));
            mDialogStringMap.put("后台下载", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_download_background")));
            mDialogStringMap.put("取消下载", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_cancel_download")));
            mDialogStringMap.put("更新", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_package_update")));
            mDialogStringMap.put("退出", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_exit_app")));
            // The placeholder "+_++_+" in the resource text is replaced with the application's
            // name.
            mDialogStringMap.put("本地检测到新版本", getIdString(VivoUpgradeActivityDialog.getIdByName(mContext,"string", "vivo_upgrade_app_down_complete")).
                                 replace("+_++_+", ApkSignatureUtils.getApplicationName(mContext)));

            
        }
    }
    
    /**
     * Fills the map on first use. An unknown key or an empty value is logged and returns the fixed
     * text "forgotten value" instead of null, so dialog text is never null.
     */
    protected String willBeReplaceBymDialogStringMap(String chinese) {
        if (mDialogStringMap == null) {
            fillDialogStringMap();
        }
        
        String result = mDialogStringMap.get(chinese);
        
        if (TextUtils.isEmpty(result)) {
            LogPrinter.print(TAG, "willBeReplaceBymDialogStringMap", chinese, "is forgotten");
            result = "forgotten value";
        }
        
        return result;
    }
    
    protected VivoUpgradeDialogInfo getDefaultVivoUpgradeDialogInfo() {
        return getDefaultVivoUpgradeDialogInfo(false);
    }
    
    /**
     * Sets the title, version and size texts and wraps all three buttons in the reporting proxy.
     * It also sets the target version, user mode and level, which the dialog info carries for
     * reporting. The back key state is set only when true is passed; otherwise
     * VivoUpgradeDialogInfo keeps its own default.
     */
    protected VivoUpgradeDialogInfo getDefaultVivoUpgradeDialogInfo(boolean backKeyTouchable) {
        VivoUpgradeDialogInfo dialogInfo = new VivoUpgradeDialogInfo();
        
        dialogInfo.addViewInfo(TITLE, willBeReplaceBymDialogStringMap("发现新版本"));
        dialogInfo.addViewInfo(VERSION, willBeReplaceBymDialogStringMap("版本号") + mAppUpdateInfo.vername);
        dialogInfo.addViewInfo(VERSION_SIZE, willBeReplaceBymDialogStringMap("大小") + getSize());
        // LEFT_OK starts the permission-checked download. Report first, then download: the proxy
        // sees mDownloadTask before this click creates a task.
        dialogInfo.addViewListener(LEFT_OK, new BuriedPointOnClickListenerProxy(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doDownload();
            }
        }, getUpgradeModeCode(), LEFT_OK));
        
        // Both cancel buttons close the dialog here; the proxy then removes it, because their
        // codes are 2 and 3.
        dialogInfo.addViewListener(MIDDLE_CANCEL, new BuriedPointOnClickListenerProxy(new OnClickListener() {
        
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        }, getUpgradeModeCode(), MIDDLE_CANCEL));
        
        dialogInfo.addViewListener(RIGHT_CANCEL, new BuriedPointOnClickListenerProxy(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        }, getUpgradeModeCode(), RIGHT_CANCEL));

        if (backKeyTouchable) {
            dialogInfo.setBackKeyState(true);
        }
        LogPrinter.print(TAG, "getDefaultVivoUpgradeDialogInfo", "useBackKey", backKeyTouchable);
        
        dialogInfo.setTargetVersion(mAppUpdateInfo.vercode);
        dialogInfo.setUserMode(isCheckedByUser());
        dialogInfo.setUpgradeLevel(mAppUpdateInfo.level);
        
        return dialogInfo;
    }
    
    /**
     * The download request parameters are collected on every call and joined to durl by
     * CombineUrl.
     */
    protected String getCombinedDownloadGetMothodUrl(AppUpdateInfo appinfo) {
        Map<String, String> params = CollectNetRequestParamsManager.collectParams(RequestType.DownloadApk, mContext);
        return getCombinedUrl(appinfo.durl, params);
    }

    /**
     * Shows the patch size when patch data exists and the full package size otherwise. The fixed
     * text "7.1M" is used only when the update info is null.
     */
    private String getSize() {
        return (mAppUpdateInfo != null) ? ((mAppUpdateInfo.patchProperties != null) ? getApdaptSize(mAppUpdateInfo.patchProperties.patchSize) : getApdaptSize(mAppUpdateInfo.size)) : "7.1M";
    }
    
    /**
     * Zero or negative gives "size_error", and below 1024 bytes the value is shown in bytes.
     * Larger values pick K, M or G by shifting: 1536 gives "1.5K", 3145728 shifts to 3 and gives
     * "3.0M", and 1610612736 shifts by 30 to 1 and gives "1.50G". String.format uses the default
     * locale, so the decimal separator can differ.
     */
    private String getApdaptSize(long size) {
        String resSize = "size_error";
        
        if (size <= 0) {
            return resSize;
        }
        
        if (size < 1024) {
            resSize = String.format("%dB", size);
            return resSize;
        }
        
        
        // A zero result of the shift means the size is under 1 MiB, so the K format is used.
        long resultM = size >> 20;
        if (resultM == 0) {
            resSize = String.format("%.1fK", size / 1024.0d);
        } else {
            long resultGB = size >> 30;
            if (resultGB == 0) {
                resSize = String.format("%.1fM", size / (1024.0d * 1024.0d));
            } else {
                resSize = String.format("%.2fG", size / (1024.0d * 1024.0d * 1024.0d));
            }
        }
        
        return resSize;
    }
    
    private String getCombinedUrl(String url, Map<String, String> params) {
        CombineUrl cu = new CombineUrl(url, params);
        return cu.getCombineUrl();
    }
    
    protected abstract int getUpgradeModeCode();
    
    /**
     * A missing resource is logged and returned as "", so callers never get null.
     */
    private String getIdString(int resId) {
        Resources resources = mContext.getResources();
        String result = null;
        try {
            result = resources.getString(resId);
        } catch (NotFoundException e) {
            LogPrinter.print(TAG, "not founded id:", Integer.valueOf(resId),  "use empty string \"\" ");
        }
        return (result == null) ? "" : result;
    }
    
    /**
     * Closes the dialog, calls the exit callback, and then, unless the OS is API 23 or newer and
     * installQuit is true, force-stops this app's own package through reflection.
     */
    public void exitApp(boolean installQuit) {
        LogPrinter.print(TAG, "exitApp", mExitApplicationCallback, ", install quit kill process", installQuit);
        // On API 23 and up the dialog is closed at once through VivoUpgradeActivityDialog, not
        // through the handler message.
        if (Build.VERSION.SDK_INT >= 23) {
            VivoUpgradeActivityDialog.closeDlgImmediately();  
        } else {
            closeDialog();
        }
        
        if (mExitApplicationCallback != null) {
            mExitApplicationCallback.OnExitApplication();
            LogPrinter.print(TAG, "exitApp", "mExitApplicationCallback called");
        }
        
        if (Build.VERSION.SDK_INT >= 23 && installQuit) {
            LogPrinter.print(TAG, "exitApp", mExitApplicationCallback, ", quit kill process");
        } else {
            try{
                ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService("activity");

                // forceStopPackage is called through reflection. Any failure to find or invoke it
                // is swallowed, so this step can do nothing without any sign of it.
                Method method = Class.forName("android.app.ActivityManager")

                                     .getMethod("forceStopPackage", String.class);

                method.invoke(mActivityManager, mContext.getPackageName());

            } catch (Exception e) {
            }
        }
    }
          
    
    /**
     * The base value 500 is doubled to 1000 when NetWorkHelperUtils reports connection type 0.
     * Type 1 and every other value keep 500.
     */
    private int adjustUpdateTimes() {
        int netWorkType = NetWorkHelperUtils.getConnectionType(mContext);
        int notumes = mNotifyUpdateTimes;
                
        switch (netWorkType) {
            case 0:
                notumes <<= 1;
                break;
            case 1:
            default:
                break;
        }
        
        return notumes;
    }
    
    /**
     * removeDialog and closeDialog send different message codes; installApk and the cancel buttons
     * use both, close first.
     */
    protected void removeDialog() {
        LogPrinter.print(TAG, "removeDialog");
        sendDialogMessage(5, 0.0f);
    }
    
    public void closeDialog() {
        LogPrinter.print(TAG, "closeDialog");
        sendDialogMessage(4, 0.0f);
    }
    
    /**
     * The stored value is what recoveryDialog later passes along.
     */
    protected void updateDialogProgress(float progress) {
        mCurrentProgress = progress;
        sendDialogMessage(6, progress);
    }
    
    protected void showDialog(Map<Integer, String> bundle, Map<Integer, OnClickListener> listener) {
        showDialog(new VivoUpgradeDialogInfo(bundle, listener));
    }

    protected void showDialog(VivoUpgradeDialogInfo info) {
        showDialog(info, true);
    }
    
    /**
     * The info is stored in the holder from getThreadLoaclInsatnce before the show message goes
     * out, so the dialog finds it when the message is handled. When generated is false the info is
     * stored but nothing is sent.
     */
    protected void showDialog(VivoUpgradeDialogInfo info, boolean generated) {
        LogPrinter.print(TAG,"useBackKey:" +  info.getBackKeyState());
        VivoUpgradeDialogInfo.getThreadLoaclInsatnce().set(info);
        if (generated) {
            sendDialogMessage(2, 0.0f);
        }
    }
    
    /**
     * Code 3 is sent as a bare message, so the progress passed here doesn't reach the handler.
     */
    public void recoveryDialog() {
        LogPrinter.print(TAG, "recoveryDialog");
        sendDialogMessage(3, mCurrentProgress);
    }
    
    // 2 show, 3 recovery, 4 close, 5 remove, 6 progress
    private void sendDialogMessage(int code, float progress) {
        // Codes 3, 4 and 5 are always forwarded, and unknown codes are dropped.
        switch (code) {
            case 2:
                // A show request is dropped when the helper reports it has been cleared and no
                // download is running. Otherwise it falls through to the plain send below.
                if (UpgrageModleHelper.isCleared() && !downloadTaskIsRunning()) break;
                // fall through
            case 3:
            case 4:
            case 5:
                VivoUpgradeActivityDialog.getHandler().obtainMessage(code).sendToTarget();
                break;
            case 6:
                // The progress is split into two integers for the message arguments. For example,
                // 0.125 becomes 1250, sent as 12 and 50; the cast drops any digits beyond these
                // four.
                int curProgress = (int) (progress * 10000);
                VivoUpgradeActivityDialog.getHandler().obtainMessage(code, curProgress / 100, curProgress % 100).sendToTarget();
                break;
            default:
                break;
        }
    }
    
    /**
     * Wraps a button listener so that a click first notifies the outer button listener, then
     * reports statistics, then runs the wrapped action. If the wrapped listener is null, the click
     * does nothing at all, not even the report.
     */
    public class BuriedPointOnClickListenerProxy implements OnClickListener {

        private static final String PROXY_TAG = "BuriedPointOnClickListenerProxy";
        private OnClickListener mOnClickListener = null;
        private int mUpgradeModeCode = -1;
        private int mOnClickButtonCode = -1;
        
        public BuriedPointOnClickListenerProxy(OnClickListener listener, int upgradeModeCode, int onClickButtonCode) {
            mOnClickListener = listener;
            mUpgradeModeCode = upgradeModeCode;
            mOnClickButtonCode = onClickButtonCode;
        }
        
        @Override
        public void onClick(View view) {
            // need buried point here, view and click type
            if (mOnClickListener != null) {
                LogPrinter.print(PROXY_TAG, "onClick", "mUpgradeModeCode:", mUpgradeModeCode, "mOnClickButtonCode:", mOnClickButtonCode);
                if (mUpgradeButtonOnClickListener != null) {
                    mUpgradeButtonOnClickListener.OnUpgradeButtonOnClick(mUpgradeModeCode, mOnClickButtonCode);
                }
                handleBuriedPoint();
                mOnClickListener.onClick(view);
                // The cancel buttons are removed after the wrapped close runs, so they are both
                // closed and removed.
                if (3 == mOnClickButtonCode || 2 == mOnClickButtonCode) {
                	removeDialog();
                }
                LogPrinter.print(PROXY_TAG, "onClick", "mUpgradeModeCode:", mUpgradeModeCode, "mOnClickButtonCode:", mOnClickButtonCode, "over");
            }
        }
        
        /**
         * Cancel buttons 2 and 3 always report code 12. Button 1 reports code 11 when there is no
         * task or no report yet; other codes report nothing. The flag is set only while no task
         * exists, so the first click sets it; a later click while a task exists and the flag is
         * true reports nothing.
         */
        public void handleBuriedPoint() {
            if (3 != mOnClickButtonCode && 2 != mOnClickButtonCode) {
                LogPrinter.print(PROXY_TAG, "handleBuriedPoint", "mDownloadTask:", mDownloadTask, "mDowanloadHaveReported:", mDowanloadHaveReported);
                if ((1 == mOnClickButtonCode)
                        && (mDownloadTask == null || (!mDowanloadHaveReported))) {
                    sendBuriedMsg(11);

                    if(mDownloadTask == null){
                        LogPrinter.print(PROXY_TAG, "handleBuriedPoint", "mDownloadTask:", "here");
                        mDowanloadHaveReported = true; 
                    }
                }                                
            } else {
                sendBuriedMsg(12);
            }
        }

        /**
         * Uses the outer instance's update info, so it must not run after clearReference.
         */
        public void sendBuriedMsg(int from) {
            VivoUpgradeBuriedPointHandlerThread.getHandler()
                    .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                                   new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                       from, mAppUpdateInfo.vercode, mAppUpdateInfo.level,
                                       isCheckedByUser()))
                    .sendToTarget();
        }
        
    }
}
