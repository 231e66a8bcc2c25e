/*
 * Turns download-task state codes and progress values into one status-bar notification, always
 * posted or cancelled under the fixed id 10000000. OnDownloadTaskWorkingBack forwards each code as
 * a message to a handler on the main looper, and that handler flips mNotificationEnable and calls
 * the matching handle* method. Static fields hold the context, the latest progress, whether a
 * notification is showing, and a detail state that the static getters expose. Progress messages
 * are throttled: one is posted only when no notification is showing, when progress has grown by at
 * least mNotifyProgressGap, or, when IS_REAL_ROM_3 is set, when 60 s have passed. The handler
 * exists only if getInstance has registered a context before the singleton is first built.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.download.OnDownloadTaskWorkingBackListener;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.RomVersionUtils;
import com.vivo.upgradelibrary.utils.Singleton;

/**
 * 升级Notification处理的相关类
 */
public class UpgradeWorkingBack implements OnDownloadTaskWorkingBackListener {
    private static final String TAG = "UpgradeWorkingBack";

    /**
     * Negative codes are failures and codes from 1000 up are commands; values 0 to 100 are also
     * read as progress percentages, so NOTIFY_UPDATE (0) shares its value with progress 0.
     */
    public static final int NOTIFY_NET_FAILED = -1;
    public static final int NOTIFY_DISK_FAILED = -2;
    public static final int NOTIFY_UPDATE = 0;
    public static final int NOTIFY_ENABLED = 1000;
    public static final int NOTIFY_DISABLED = -1000;
    public static final int NOTIFY_CANCELED = 1500;
    public static final int NOTIFY_OVER = 2000;
    public static final int NOTIFY_CHECK_FAILED = 2100;
    public static final int NOTIFY_CHECK_SUCCESS = 2200;
    public static final int NOTIFY_INSTALL = 3000;

    /**
     * Notification当前状态
     * 默认：无Notification
     * 下载：正在显示下载进度的Notification
     * 下载失败:正在显示下载失败的Notification
     * 校验:下载结束，正在校验
     * 校验失败:正在显示校验失败的Notification
     * 安装:校验成功
     */
    public enum NOTIFICATION_STATE {
        NONE,
        DOWNLOADING,
        DOWNLOAD_FAILED,
        CHECKING,
        CHECK_FAILED,
        INSTALL
    }

    /**
     * Set once by initContext; createNotification reads it for the system service and the channel
     * strings.
     */
    private static Context sContext = null;

    /**
     * Latest reported progress, stored even when no update message is posted; enabling redraws
     * with it, and the IS_REAL_ROM_3 delayed resend uses it.
     */
    private static int sCurrentProgress = 0;

    /**
     * True after a successful notify and false after a cancel; while false, every progress report
     * counts as a new notification and is posted.
     */
    private static boolean sHasNotification = false;
    private static boolean sForceShowNotification = false;

    private static NOTIFICATION_STATE sNotificationState = NOTIFICATION_STATE.NONE;

    private NotificationManager mNotificationManager = null;
    /**
     * Progress last drawn, which is the baseline for the gap rule; it is reset to 0 on cancel,
     * over, disable and failure, so after that any report of 10 or more passes the gap.
     */
    private int mProgress = 0;
    private int mNotifyProgressGap = 10;
    private Handler mHandler = null;
    /**
     * Elapsed-realtime stamp of the last drawn update, used by the 60-second rule in
     * isUpdateNotificationNeeded.
     */
    private long mLastNotificationUpdateTime;

    /**
     * 是否显示Notification
     */
    private boolean mNotificationEnable = false;

    /**
     * 升级模块内全局单例
     */
    UpgrageModleHelper mHelper;

    /**
     * Builds the single instance lazily through Singleton on the first getInstance call.
     */
    private static final Singleton<UpgradeWorkingBack> sSingletonInstance = new Singleton<UpgradeWorkingBack>() {
        @Override
        protected UpgradeWorkingBack newInstance() {
            LogPrinter.print(TAG,"sSingletonInstance","newInstance");
            return new UpgradeWorkingBack();
        }
    };

    /**
     * Without a registered context, init is skipped and mHandler stays null.
     */
    private UpgradeWorkingBack() {
        mHelper = UpgrageModleHelper.getInstance();

        if (sContext != null) {
            init();
        }
    }

    /**
     * Registers the context before fetching the instance, because the constructor needs it to
     * create the handler; only the first non-null context is kept.
     */
    public static UpgradeWorkingBack getInstance(Context context) {
        initContext(context);

        return sSingletonInstance.getInstance();
    }

    /**
     * 强制取消Notification,不留痕迹
     */
    public static void forceCancelNotification(Context context) {
        // Drops queued update messages, including IS_REAL_ROM_3 delayed resends, and cancels
        // through a newly fetched NotificationManager, so it works even before createNotification
        // has run.
        if (context != null) {
            UpgradeWorkingBack core = getInstance(context);
            core.mHandler.removeMessages(NOTIFY_UPDATE);
            core.mNotificationEnable = false;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(10000000);
            setNotificationState(false);
        }
    }

    public static void tryForceShowNotification(Context context) {
        LogPrinter.print(TAG,"tryForceShowNotification");
        UpgradeWorkingBack core = getInstance(context);
        // The handler sets mNotificationEnable and redraws at sCurrentProgress, so progress that
        // was reported while disabled shows up at once.
        core.mHandler.obtainMessage(NOTIFY_ENABLED).sendToTarget();
    }

    public static boolean isNotificationShowing() {
        return sHasNotification;
    }

    public static NOTIFICATION_STATE getCurrentNotificationState() {
        return sNotificationState;
    }

    private void init() {
        mHandler = new InternalHandler(Looper.getMainLooper());
    }

    /**
     * Command and failure codes are queued in arrival order, NOTIFY_OVER skips the queue, and
     * values from 0 to 100 fall through to the throttled progress path below.
     */
    @Override
    public void OnDownloadTaskWorkingBack(int state) {
        switch (state) {
            case NOTIFY_DISABLED:
            case NOTIFY_CANCELED:
            case NOTIFY_DISK_FAILED:
            case NOTIFY_NET_FAILED:
            case NOTIFY_CHECK_FAILED:
            case NOTIFY_CHECK_SUCCESS:
            case NOTIFY_INSTALL:
                mHandler.obtainMessage(state).sendToTarget();
                break;
            case NOTIFY_ENABLED:
                mHandler.obtainMessage(state).sendToTarget();
                break;
            case NOTIFY_OVER:
                // 消息插在队首，立即响应
                Message msg = mHandler.obtainMessage(NOTIFY_OVER);
                mHandler.sendMessageAtFrontOfQueue(msg);
                break;
            default:
                break;
        }

        // Example: mProgress 30, gap 10, notification showing. A report of 35 is dropped unless
        // the 60-second rule applies, while 40 is posted and later becomes the new baseline.
        if (state >= 0
                && state <= 100
                && isUpdateNotificationNeeded(state)) {
            mHandler.obtainMessage(NOTIFY_UPDATE, state, 0)
                    .sendToTarget();
        }
    }

    private boolean isUpdateNotificationNeeded(int progress) {
        // This is stored before the decision, so even a progress value that is throttled away
        // remains available to later redraws.
        sCurrentProgress = progress;
        boolean isNewNotification = !isNotificationShowing();
        boolean isRealRom3TimeLimit = false;
        // The time rule only applies when IS_REAL_ROM_3 is set; otherwise only the showing and gap
        // tests count.
        if (RomVersionUtils.IS_REAL_ROM_3) {
            isRealRom3TimeLimit = SystemClock.elapsedRealtime() - mLastNotificationUpdateTime >= 60 * 1000;
        }
        return isNewNotification || progress >= (mProgress + mNotifyProgressGap) || isRealRom3TimeLimit;
    }

    /**
     * On Android 8 and later, the channel group and the low-importance channel are created before
     * posting, because notifications there need a channel. The first notification comes from the
     * notify dealer and is posted whether or not mNotificationEnable is set.
     */
    private void createNotification(int progress) {
        mNotificationManager = (NotificationManager) sContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 适配Android 8.0的通知渠道
        if(AndroidSdkVersion.isUpAndroid8()){
            int catId = VivoUpgradeActivityDialog.getIdByName(sContext, "string",
                    "vivo_upgrade_notification_channel_category");
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("vivo_upgrade_channel_group_id",sContext.getString(catId));
            int channelId = VivoUpgradeActivityDialog.getIdByName(sContext, "string",
                    "vivo_upgrade_notification_channel_name");
            NotificationChannel notificationChannel = new NotificationChannel("vivo_upgrade_channel_id",sContext.getString(channelId), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setGroup("vivo_upgrade_channel_group_id");
            mNotificationManager.createNotificationChannelGroup(notificationChannelGroup);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        notifyNotification(mNotificationManager, mHelper.getNotifyDealer().createNotification(progress));
        mProgress = progress;
    }

    /**
     * 使能Notification
     */
    private void handleEnableNotification() {
        LogPrinter.print(TAG,"handleEnableNotification");
        // If no manager has been created yet, notifyNotification ignores the null manager and
        // nothing is drawn, but the state is still set to DOWNLOADING.
        updateNotification(sCurrentProgress);
        setNotificationDetailState(NOTIFICATION_STATE.DOWNLOADING);
    }

    /**
     * 更新Notification
     */
    private void handleUpdateNotification(int progressIntValue) {

        // The manager is created lazily by the first in-range update; later updates only go
        // through updateNotification, which respects the enable flag.
        if (progressIntValue >= 0 && progressIntValue <= 100) {
            if (mNotificationManager == null) {
                createNotification(progressIntValue);
            }
            updateNotification(progressIntValue);
        }

    }

    /**
     * 下载取消
     */
    private void handleDownloadCanceled() {
        LogPrinter.print(TAG,"handleDownloadCanceled");
        cancelNotification();
        resetProgress();
    }

    /**
     * 下载结束
     */
    private void handleDownloadOver() {
        // The notification is left as it is, and only the detail state moves to CHECKING.
        setNotificationDetailState(NOTIFICATION_STATE.CHECKING);
        resetProgress();
    }


    /**
     * 即将安装
     */
    private void handleInstallPrepare() {
        // Removes the progress notification once installation is about to start.
        cancelNotification();
    }

    /**
     * 禁用Notification
     */
    private void handleDisableNotification() {
        resetProgress();
        cancelNotification();
    }

    /**
     * 无网、网络错误
     */
    private void handleNetFailed() {
        setNotificationDetailState(NOTIFICATION_STATE.DOWNLOAD_FAILED);
        dealWithFailed("vivo_upgrade_download_notification_download_failed_text");
    }

    /**
     * 磁盘空间不足
     */
    private void handleDiskFailed() {
        setNotificationDetailState(NOTIFICATION_STATE.DOWNLOAD_FAILED);
        dealWithFailed("vivo_upgrade_download_notification_sdcard_failed_text");
    }

    /**
     * 校验失败
     */
    private void handleFileCheckFailed() {
        setNotificationDetailState(NOTIFICATION_STATE.CHECK_FAILED);
        dealWithFailed("vivo_upgrade_download_notification_check_failed_text");
    }

    private void handleFileCheckSuccess() {
        setNotificationDetailState(NOTIFICATION_STATE.INSTALL);
    }

    private void updateNotification(int progressIntValue) {
        // Only draws while enabled; it records the drawn progress and time that the gap and
        // 60-second rules compare against.
        if (mNotificationEnable) {
            notifyNotification(mNotificationManager, mHelper.getNotifyDealer().createUpdateNotification(progressIntValue));
            mProgress = progressIntValue;
            mLastNotificationUpdateTime = SystemClock.elapsedRealtime();
            setNotificationDetailState(NOTIFICATION_STATE.DOWNLOADING);
            LogPrinter.print(TAG,"updateNotification:  notify, progress = ",progressIntValue);
        }
    }

    /**
     * dic is a string resource name passed to the notify dealer. Nothing is posted unless a
     * notification was created earlier, and while the upgrade dialog is active the notification is
     * cancelled instead of showing the failure text.
     */
    private void dealWithFailed(String dic) {

        resetProgress();

        if (mNotificationManager != null) {
            if (VivoUpgradeActivityDialog.isActive()) {
                cancelNotification();
            } else {
                notifyNotification(mNotificationManager,
                        mHelper.getNotifyDealer().createFailedNotification(dic));
                LogPrinter.print(TAG,"failed tip:");
            }
        }
    }

    private void notifyNotification(NotificationManager notificationManager,
                                    Notification notification) {
        // The showing flag is set only when there is both a manager and a notification, so a null
        // from the dealer leaves the flag unchanged.
        if (notificationManager != null && notification != null) {
            setNotificationState(true);
            notificationManager.notify(10000000, notification);
        }

    }

    private void cancelNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(10000000);
            setNotificationState(false);
        }
    }

    private void resetProgress() {
        mProgress = 0;
    }

    /**
     * Passing false also resets the detail state to NONE; passing true leaves the detail state as
     * it is.
     */
    private static void setNotificationState(boolean notificationIsOn) {
        LogPrinter.print(TAG,"setNotificationState:",notificationIsOn);
        sHasNotification = notificationIsOn;
        if (!sHasNotification) {
            setNotificationDetailState(NOTIFICATION_STATE.NONE);
        }
    }

    private static void setNotificationDetailState(NOTIFICATION_STATE notificationState) {
        LogPrinter.print(TAG,"setNotificationDetailState:",notificationState);
        if (notificationState != null) {
            sNotificationState = notificationState;
        }
    }

    private static boolean isForceShowNotification() {
        boolean ret = sForceShowNotification;
        if (sForceShowNotification) {
            sForceShowNotification = false;
        }
        return ret;
    }

    /**
     * Keeps the application context rather than the passed one, so this static field does not hold
     * a shorter-lived context.
     */
    private static void initContext(Context context) {
        if (sContext == null
                && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * Returns a readable name for logging, or null for any value that is not listed, such as a
     * progress percentage.
     */
    public String getMsgString(int type) {
        String string = null;
        switch (type) {
            case NOTIFY_DISABLED:
                string = "NOTIFY_DISABLED";
                break;
            case NOTIFY_CANCELED:
                string = "NOTIFY_CANCELED";
                break;
            case NOTIFY_DISK_FAILED:
                string = "NOTIFY_DISK_FAILED";
                break;
            case NOTIFY_NET_FAILED:
                string = "NOTIFY_NET_FAILED";
                break;
            case NOTIFY_UPDATE:
                string = "NOTIFY_UPDATE";
                break;
            case NOTIFY_ENABLED:
                string = "NOTIFY_ENABLED";
                break;
            case NOTIFY_OVER:
                string = "NOTIFY_OVER";
                break;
            case NOTIFY_CHECK_FAILED:
                string = "NOTIFY_CHECK_FAILED";
                break;
            case NOTIFY_CHECK_SUCCESS:
                string = "NOTIFY_CHECK_SUCCESS";
                break;
            case NOTIFY_INSTALL:
                string = "NOTIFY_INSTALL";
                break;
        }
        return string;
    }

    /**
     * Runs on the main looper, so every handle* method and the instance notification fields are
     * used on the main thread.
     */
    private class InternalHandler extends Handler {
        private InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Apart from NOTIFY_ENABLED and NOTIFY_UPDATE, each code clears mNotificationEnable,
            // so no further progress is drawn until NOTIFY_ENABLED arrives.
            switch (msg.what) {
                case NOTIFY_DISABLED:
                    mNotificationEnable = false;
                    handleDisableNotification();
                    break;
                case NOTIFY_ENABLED:
                    mNotificationEnable = true;
                    handleEnableNotification();
                    break;
                case NOTIFY_UPDATE:
                    handleUpdateNotification(msg.arg1);
                    // After each update while a notification is showing, this drops pending
                    // updates and schedules one resend in 60 s with the latest progress; each
                    // resend does the same, so the notification refreshes at least once a minute.
                    if (RomVersionUtils.IS_REAL_ROM_3
                            && isNotificationShowing()) {
                        LogPrinter.print(TAG,"send delay update notification message.");
                        removeMessages(NOTIFY_UPDATE);
                        sendMessageDelayed(obtainMessage(NOTIFY_UPDATE, sCurrentProgress, 0), 60 * 1000);
                    }
                    break;
                case NOTIFY_CANCELED:
                    mNotificationEnable = false;
                    handleDownloadCanceled();
                    break;
                case NOTIFY_DISK_FAILED:
                    mNotificationEnable = false;
                    handleDiskFailed();
                    break;
                case NOTIFY_NET_FAILED:
                    mNotificationEnable = false;
                    handleNetFailed();
                    break;
                case NOTIFY_CHECK_FAILED:
                    mNotificationEnable = false;
                    handleFileCheckFailed();
                    break;
                case NOTIFY_CHECK_SUCCESS:
                    mNotificationEnable = false;
                    handleFileCheckSuccess();
                    break;
                case NOTIFY_OVER:
                    mNotificationEnable = false;
                    handleDownloadOver();
                    break;
                case NOTIFY_INSTALL:
                    mNotificationEnable = false;
                    handleInstallPrepare();
                    break;
            }
            // Progress updates are frequent, so they are not logged here.
            if (msg.what != NOTIFY_UPDATE) {
                LogPrinter.print(TAG, "handleMessage:", getMsgString(msg.what), "Notification Enabled:", mNotificationEnable);
            }
        }
    }
}
