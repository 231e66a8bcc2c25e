/*
 * Runs the normal upgrade flow. An automatic check can be held back by checkIgnoredDays, either
 * for the rest of the day or for a stored number of days; otherwise dialogs are shown before
 * download, during download, and when a checked package is already on disk.
 * startDownloadWorkingBack moves a running download to the background, and from then on
 * mWorkingBack routes progress and state codes to a lazily fetched UpgradeWorkingBack. After
 * download, an MD5 task checks the file and either shows the post-download dialog or closes the
 * dialog with a toast.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.ActivityUtils;
import com.vivo.upgradelibrary.utils.PackageUtils;

/**
 * 模式1:打开机器开始检测是否有升级包，如果有，提示用户，而且提供下次再说后忽略一周
 */

public class UpgradeModeNormal extends UpgradeModeBase {

    public static final String TAG = "UpgradeModeNormal";

    public static final int mModeLevel = 1;
    /**
     * Preference keys for this mode, all read through mModifySharedPreferencesImpl_Upgrade.
     * checkIgnoredDays reads the two day counts and reads and writes the two timestamps.
     */
    private final String mKeyIgnoredDays;
    private final String mKeyIgnoredByDays;
    private final String mKeyLatestUsedTime;
    private final String mKeyIgnoredStartTime;

    /**
     * Day count shown in the pre-download dialog. It starts at 7 and is replaced only by a
     * non-negative stored value through setIgnoreDays.
     */
    private int mIgnoreDays ;

    private UpgradeWorkingBack mUpgradeWorkingBackInstance = null;

    /**
     * Set while the running download works in the background. While it is false,
     * updateNotificationState does nothing.
     */
    private boolean mWorkingBack = false;

    public UpgradeModeNormal(Context context, JsonPraserManager.AppUpdateInfo appinfo, int flag) {
        super(context, appinfo, flag);

        mKeyIgnoredDays = "vivo_upgrade_pref_normal_mode_ignore_days";
        mKeyIgnoredByDays = "vivo_upgrade_pref_normal_mode_ignore_by_days";
        mKeyLatestUsedTime = "vivo_upgrade_pref_normal_mode_lastest_used_time";
        mKeyIgnoredStartTime = "vivo_upgrade_pref_normal_mode_ignore_start_time";

        mIgnoreDays = 7;

        LogPrinter.print(TAG, "UpgradeModeNormal constructor");
    }

    /**
     * Returns true to hold back an automatic check, and returns false at once for user-started
     * checks and forced updates. With no positive stored day count, the latest use time is
     * recorded, and the result is true only if the previous use fell on today's date. Otherwise
     * the first call stores the start time and returns true. Later calls return true until more
     * than bydays days pass: for bydays 7 that is 7 * 24 * 3600 * 1000 = 604,800,000 ms, after
     * which the ignore state is reset and false is returned.
     */
    @Override
    protected boolean checkIgnoredDays() {
        boolean ignore = false;
        if (isCheckedByUser() || isEnsureUpdate()) {
            LogPrinter.print(TAG," checkIgnoredDays",
                    "isCheckedByUser>>",isCheckedByUser(),
                    "isEnsureUpdate>>",isEnsureUpdate());
            return false;
        }
        // A missing key yields -1, which setIgnoreDays skips, so the count keeps its current
        // value.
        setIgnoreDays(mModifySharedPreferencesImpl_Upgrade.getInt(mKeyIgnoredDays, -1));
        int bydays = mModifySharedPreferencesImpl_Upgrade.getInt(mKeyIgnoredByDays, -1);
        if (bydays <= 0) {
            ignore = checkAndRecordUsedTime();
            LogPrinter.print(TAG,"sameDay:" + ignore);
        } else {
            LogPrinter.print(TAG,"isgnore days:" + bydays);

            long starttime = mModifySharedPreferencesImpl_Upgrade.getLong(mKeyIgnoredStartTime, -1);
            if (starttime <= 0) {
                mModifySharedPreferencesImpl_Upgrade.putLong(mKeyIgnoredStartTime, System.currentTimeMillis());
                ignore = true;
            } else {
                long currenttime = System.currentTimeMillis();
                // 24L makes the product a long, so large day counts do not overflow int
                // arithmetic.
                if (currenttime - starttime > bydays * 24L * 3600 * 1000) {
                    LogPrinter.print(TAG,"currentTime:", currenttime, "startTime:", starttime);
                    resetIgnoredTime();
                    mModifySharedPreferencesImpl_Upgrade.putLong(mKeyLatestUsedTime, System.currentTimeMillis());
                } else {
                    ignore = true;
                }
            }
        }

        return ignore;
    }

    /**
     * Reads the previous use time before overwriting it with now, so each call compares against
     * the prior call. With no stored time (-1), the result is false.
     */
    private boolean checkAndRecordUsedTime() {
        long lasttime = mModifySharedPreferencesImpl_Upgrade.getLong(mKeyLatestUsedTime, -1);
        mModifySharedPreferencesImpl_Upgrade.putLong(mKeyLatestUsedTime, System.currentTimeMillis());
        return lasttime > 0 ? isToday(lasttime) : false;
    }

    /**
     * 设置忽略天数，负数不生效
     * @param days 忽略天数
     */
    public void setIgnoreDays(int days) {
        if (days >= 0) {
            mIgnoreDays = days;
        }
    }

    @Override
    protected void showDialogFileAlreadyExistsAfterCheck(final String filepath) {
        LogPrinter.print(TAG, "showDialogFileAlreadyExistsAfterCheck",filepath,"exits and is right");
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo(true);
        updateInfo.addViewInfo(8, willBeReplaceBymDialogStringMap("本地新版本"));
        updateInfo.addViewInfo(6, willBeReplaceBymDialogStringMap("本地检测到新版本"));
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);

        updateInfo.addViewInfo(1, willBeReplaceBymDialogStringMap("安装"));
        updateInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("下次再说"));

        // Only the install button gets a listener here; it installs the file at the path that was
        // checked.
        updateInfo.addViewListener(1, new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击安装按钮
                installApk(filepath);
            }
        }, getUpgradeModeCode(), 1));

        showDialog(updateInfo, true);
    }

    @Override
    protected void showDialogBeforeDownload(boolean needCheckStorage) {
        LogPrinter.print(TAG, "showDialogBeforeDownload start");
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo(true);
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        // The ignore-days count is shown only for automatic checks, which are the same cases in
        // which checkIgnoredDays can hold a prompt back.
        if (!isCheckedByUser() && !isEnsureUpdate()) {
            LogPrinter.print(TAG," showDialogBeforeDownload","isCheckedByUser false");
            updateInfo.addViewInfo(7, Integer.toString(mIgnoreDays));
        }

        updateInfo.addViewInfo(1, getDownloadTipString(
                willBeReplaceBymDialogStringMap("立即更新")));
        updateInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("忽略本次"));
        tryAddVFunGuide(updateInfo);
        showDialog(updateInfo, true);
    }

    @Override
    public void onDownloadTaskPrepare() {
        LogPrinter.print(TAG, "onDownloadTaskPrepare");
        prepareDialog(0, true);
    }

    /**
     * Builds the download-progress dialog, with progress as a whole percentage. With background
     * downloading supported, slot 1 moves the download to the background and slot 3 cancels it;
     * otherwise only a cancel action in slot 2 is offered. Each listener is wrapped with the mode
     * code and its own slot number.
     */
    public void prepareDialog(int progress, boolean isShowDialog) {
        LogPrinter.print(TAG, "prepareDialog");
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo();
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        updateInfo.addViewInfo(10, progress + "");
        if (isSupportBackDownloading()) {
            updateInfo.addViewInfo(1, willBeReplaceBymDialogStringMap("后台下载"));
            updateInfo.addViewListener(1, new BuriedPointOnClickListenerProxy(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogPrinter.print(TAG, "prepareDialog LEFT_OK clicked");
                            closeDialog();
                            startDownloadWorkingBack();
                        }
                    }, getUpgradeModeCode(), 1));

            updateInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("取消下载"));
            updateInfo.addViewListener(3,
                    new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogPrinter.print(TAG, "prepareDialog RIGHT_CANCEL clicked");
                    cancleDownload();
                    closeDialog();
                }
            }, getUpgradeModeCode(), 3));
        } else {
            updateInfo.addViewInfo(2, willBeReplaceBymDialogStringMap("取消下载"));
            updateInfo.addViewListener(2,
                    new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogPrinter.print(TAG, "prepareDialog MIDDLE_CANCEL clicked");
                            cancleDownload();
                            closeDialog();
                        }
                    }, getUpgradeModeCode(), 2));
        }
        showDialog(updateInfo, isShowDialog);
    }

    @Override
    public void onDownloadTaskNetWorkFailed(final int trynums) {
        LogPrinter.print(TAG, "onDownloadTaskNetWorkFailed","download net failed");
        Activity a = ActivityUtils.getVisibleActivity();
        LogPrinter.print(TAG, "onDownloadTaskNetWorkFailed","onDownloadTaskNetWorkFailed activity:",a);
        // Passes false only when no activity is visible and the upgrade dialog activity is not
        // active; a visible activity or an active dialog gives true.
        if (a == null && !VivoUpgradeActivityDialog.isActive()) {
            showDownloadTaskNetWorkFailedDialog(false);
        }else{
            showDownloadTaskNetWorkFailedDialog(true);
        }
    }

    @Override
    public void onDownloadTaskCanceled() {
        LogPrinter.print(TAG, "onDownloadTaskCanceled","download canceled");
        closeDialog();
    }

    @Override
    public void onDownloadTaskLowDisk(long needSpace) {
        // After the base handling, the pre-download dialog is shown again so the user can choose
        // again.
        super.onDownloadTaskLowDisk(needSpace);
        showDialogBeforeDownload(true);
    }



    /**
     * Checks the downloaded file through Md5Task.executeParallel. It passes the expected MD5, the
     * patch MD5 hash as a string (or null without patch properties), and the installed app's
     * source directory.
     */
    @Override
    protected void doCheckAfterDownload(final String apkpath) {
        Md5Task md5Task = new Md5Task(Md5Task.Mode.CHECK_MD5);

        md5Task.setOnMd5TaskListener(new Md5Task.OnMd5TaskListener() {

            @Override
            public void onMd5TaskCalculateOver(String md5) {
                // An empty MD5 result counts as a failed download: the background state is
                // updated, the dialog is closed and an error toast is shown. A non-empty result
                // goes on to showDialogAfterDownload.
                if (TextUtils.isEmpty(md5)) {//download failed
                    LogPrinter.print(TAG, "doCheckAfterDownload","onMd5TaskCheckOver","download file md5 wrong");
                    updateNotificationState(2100);
                    closeDialog();
                    VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_check_error");
                } else {//download successed
                    updateNotificationState(2200);
                    showDialogAfterDownload(md5);
                    LogPrinter.print(TAG, "doCheckAfterDownload","onMd5TaskCheckOver","download file md5 right");
                }
            }
        });

        md5Task.executeParallel(apkpath, mAppUpdateInfo.md5,
                        mAppUpdateInfo.patchProperties == null ? null :Long.toString(mAppUpdateInfo.patchProperties.patchMd5Hash),
                        mCurrentPackageInfo.applicationInfo.sourceDir);
    }


    @Override
    protected boolean installApk(String filePath) {
        LogPrinter.print(TAG,"installApk:",filePath);
        // Base handling runs first, then the background state is updated. The return value comes
        // from PackageUtils.installNormal.
        super.installApk(filePath);
        updateNotificationState(3000);
        return PackageUtils.installNormal(mContext, filePath);
    }

    @Override
    protected int getUpgradeModeCode() {
        return 1;
    }

    /**
     * Compares the calendar year, month and day of when with those of the current time, both in
     * the default time zone. Two times a few minutes apart across midnight give false.
     */
    public boolean isToday(long when) {
        Time time = new Time();
        time.set(when);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());
        return (thenYear == time.year)
                && (thenMonth == time.month)
                && (thenMonthDay == time.monthDay);
    }

    /**
     * When a task is running, mWorkingBack is set, the current progress is sent as a truncated
     * percent (0.425 becomes 42), and the task is handed the background listener. The progress
     * dialog is then rebuilt with isShowDialog false, whether or not a task was running.
     */
    @Override
    public void startDownloadWorkingBack() {
        LogPrinter.print(TAG, "startDownloadWorkingBack");
        NotifyDealer notifyDealer = UpgrageModleHelper.getInstance().getNotifyDealer();
        // Only the default notify dealer is asked to refresh its app name.
        if (notifyDealer instanceof DefaultNotifyDealer){
            ((DefaultNotifyDealer)notifyDealer).updateAppName();
        }

        if(downloadTaskIsRunning()){
            LogPrinter.print(TAG, "startDownloadWorkingBack","downloadTaskIsRunning true");
            mWorkingBack = true;
            getWorkingBackInstance().OnDownloadTaskWorkingBack((int)(mCurrentProgress * 100));
            mDownloadTask.setWorkBackground(true, getWorkingBackInstance());
        }

        prepareDialog((int)(mCurrentProgress * 100), false);
    }

    /**
     * Acts only while a task runs; otherwise mWorkingBack keeps its value.
     */
    public void cancelDownloadWorkingBack() {
        if(downloadTaskIsRunning()){
            mWorkingBack = false;
            mDownloadTask.setWorkBackground(false,null);
        }
    }

    private void updateNotificationState(int state) {
        if (mWorkingBack) {
            getWorkingBackInstance().OnDownloadTaskWorkingBack(state);
        }
    }

    /**
     * Fetches the UpgradeWorkingBack for mContext on first use and caches it in the field.
     */
    private UpgradeWorkingBack getWorkingBackInstance(){
        if (mUpgradeWorkingBackInstance == null) {
            mUpgradeWorkingBackInstance = UpgradeWorkingBack.getInstance(mContext);
        }
        return mUpgradeWorkingBackInstance;
    }

}
