/*
 * Runs an app self-upgrade flow as one shared singleton that callers reach through static and
 * public methods. Each public entry point posts its work to the main looper. That work sets up the
 * application context and package info, merges the caller's flags with the defaults into mFlag,
 * checks which earlier progress is still running, and then queries the server. When the
 * system-update flag is set and an Activity is alive, a system-update query runs first and falls
 * back to the app query. The app result is checked against its patch metadata and its level is
 * remapped. It is then either returned to the caller's listener or handed to an upgrade-mode
 * object built by UpgradeModeInstanceFactory. mFlag, mActivityContext, the stored callbacks and
 * mUpgradeModeBase carry state between these steps, and doDownloadProgress does nothing until an
 * earlier query or update call has initialised the helper.
 */
package com.vivo.upgradelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmerel.appstore.download.BspatchApk;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.network.QueryNetThreadFactory;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesImpl;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.upmode.NotifyDealer;
import com.vivo.upgradelibrary.upmode.UpgradeModeBase;
import com.vivo.upgradelibrary.upmode.UpgradeModeForce;
import com.vivo.upgradelibrary.upmode.UpgradeModeInstanceFactory;
import com.vivo.upgradelibrary.upmode.UpgradeModeSlientDownloadNotifySetup;
import com.vivo.upgradelibrary.upmode.UpgradeVFunConfigure;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.FileHelperUtils;
import com.vivo.upgradelibrary.utils.Md5Utils;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.NetworkConnectivityException;
import com.vivo.upgradelibrary.utils.ReflectHelperUtils;
import com.vivo.upgradelibrary.utils.Singleton;

import java.lang.ref.WeakReference;

/**
 * @Description : 升级帮助类，单例，客户端调用设置升级入口
 */

public class UpgrageModleHelper {
    private static final String TAG = "UpgrageModleHelper";

    /**
     * 当前SDK版本号
     */
    public static final String VERSION = "24f39cb";
    /**
     * Result codes of currentUpdateProgress. A visible notification progress is checked first,
     * then an unfinished silent download, and EXISTS_NONE_PROGRESS means neither was found.
     */
    public static final int EXISTS_NONE_PROGRESS = 3;
    public static final int EXISTS_NOTIFICATION_PROGRESS = 1;
    public static final int EXISTS_SLIENT_MODE_PROGRESS = 2;
    /**
     * 忽略升级等级，等级为NOT_HANDLE时也按普通模式处理
     */
    public static final int FLAG_SHOW_DIALOG_IGNORE_UPGRADE_LEVEL = 0x08;
    /**
     * 打开差分升级
     */
    public static final int FLAG_SUPPORT_PATCH_UPDATE = 0x02;
    /**
     * 查询系统升级
     */
    public static final int FLAG_SUPPORT_SYSTEM_UPDATE = 0x04;
    /**
     * Marks a check the user started. With it set, userModeToast shows toasts, adjustUpdateLevel
     * always yields NORMAL_MODE, and query results whose userMode is false are dropped with no
     * callback.
     */
    public static final int FLAG_CHECK_BY_USER = 0x04000000;
    public static final int FLAG_DIALOG_BACKGROUND_COLOR_WHITE = 0x200;
    public static final int FLAG_DOWNLOAD_DIALOG_HAS_BACKGROUND_BTN = 0x1 << 25;
    /**
     * Application context, set only by the first non-null context passed to initContext. Static
     * members such as tryToRecoveryUpgrade and the toasts read it directly.
     */
    public static Context sContext = null;
    /**
     * 默认的Flag
     */
    private static int DEFAULT_FLAG = FLAG_DOWNLOAD_DIALOG_HAS_BACKGROUND_BTN | FLAG_DIALOG_BACKGROUND_COLOR_WHITE
            | FLAG_SUPPORT_PATCH_UPDATE;
    /**
     * Set by setClearedFlag during doClearWork and cleared again by initFlag. needShowDialog reads
     * it so that no system-update dialog is shown once the helper has been cleared.
     */
    private static boolean sHasCleared = false;
    private static boolean sNightMode = false;
    public static boolean sForceUseFileAuthority = false;
    /**
     * Upgrade levels as the server returns them and as adjustUpdateLevel remaps them. NOT_HANDLE
     * makes doUpdateWork do nothing, and the other values choose the mode instance from
     * UpgradeModeInstanceFactory.
     */
    private static final int NOT_HANDLE = -1;
    private static final int NORMAL_MODE = 1;
    private static final int WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE = 2;
    private static final int FORCE_MODE = 3;
    private static final int HAND_MODE = 5;
    private static final int WIFI_FORCE_MODE = 6;

    static {
        // DEFAULT_FLAG starts as 0x02000000 | 0x200 | 0x02 = 0x02000202. When BspatchApk reports
        // no patch support, the patch bit is cleared, leaving 0x02000200, so later queries and
        // resetFlag never ask for patch updates.
        if (!BspatchApk.isSupportPatch()) {
            DEFAULT_FLAG = removeFlag(DEFAULT_FLAG, FLAG_SUPPORT_PATCH_UPDATE);
        }
    }

    /**
     * Filled once by init. It stays null if the package lookup fails, yet checkUpdateInfo and
     * doLatestVersion read its versionCode and packageName.
     */
    public PackageInfo mCurrentPackageInfo;
    private UpgradeVFunConfigure mVFunConfigure = new UpgradeVFunConfigure();
    private boolean mIsDialogGravityCenter;
    /**
     * 不感知等级忽略天数
     */
    private int mIgnoreDays = 7;
    /**
     * Limits the full-package retry to one per query. doQueryProgress and doRealUpdateProgress set
     * it back to false, and handleUpdateInfoWrong sets it to true after it re-queries without the
     * patch flag.
     */
    private boolean mHaveRetryPatchError = false;
    /**
     * Mode object chosen by doUpdateWork for the current upgrade level. isForceMode,
     * tryStopDownload, doStopQuery and cancelUpgradeWork act on it, and cancelUpgradeWork sets it
     * to null after it asks a silent download to stop.
     */
    private UpgradeModeBase mUpgradeModeBase = null;
    private OnUpgradeQueryListener mUpgradeQueryListener = null;
    private OnUpgradeButtonOnClickListener mUpgradeButtonOnClickListener = null;
    private OnExitApplicationCallback mExitApplicationCallback = null;
    private OnActivityMultiWindowChangedCallback mOnActivityMultiWindowChangedCallback = null;
    /**
     * Request flags sent with every query. doBeforeProgress builds them, handleUpdateInfoWrong may
     * clear the patch bit, and resetFlag returns them to DEFAULT_FLAG after network failure, query
     * failure, update work or a latest-version result.
     */
    private int mFlag = DEFAULT_FLAG;
    private boolean mInitialized = false;
    /**
     * Weak reference to the calling Activity, kept only while a system-update query may need it to
     * show a dialog. It is set by checkFlag and cleared by doQueryAppUpdate, by a failed network
     * check before a system query, and by doStopQuery.
     */
    private WeakReference<Activity> mActivityContext = null;
    /**
     * Bound to the main looper, so work posted by the public entry points reads and writes the
     * helper's fields on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holder for the one process-wide instance. releaseInstance lets it go, so a later getInstance
     * call is served by newInstance with every instance field reset.
     */
    private static final Singleton<UpgrageModleHelper> sSingletonInstance =
            new Singleton<UpgrageModleHelper>() {
                @Override
                protected UpgrageModleHelper newInstance() {
                    LogPrinter.print(TAG, "sSingletonInstance", "newInstance");
                    return new UpgrageModleHelper();
                }
            };
    /**
     * 构造函数
     */

    private UpgrageModleHelper() {
        LogPrinter.print(TAG, "UpgrageModleHelper", "constuctor");
    }

    public static UpgrageModleHelper getInstance() {
        return sSingletonInstance.getInstance();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setNightMode(boolean nightMode) {
        sNightMode = nightMode;
    }

    public static boolean isNightMode() {
        return sNightMode;
    }

    /**
     * 设置使用调试服务器
     *
     * @return void
     */
    public static void setUpgradeUseDebugServer() {
        UpgradeModleConfig.DEBUG = true;
    }

    /**
     * 设置为ex项目，ex项目不查询系统升级
     *
     * @return void
     */
    public static void setUpgradeUseEx() {
        UpgradeModleConfig.IS_EX = true;
    }

    /**
     * 设置是否使用动态的忽略升级天数
     *
     * @return void
     */
    public static void setUpgradeUseDynamicDays(boolean isUseDynatmicDays) {
        UpgradeModleConfig.USE_DYNATIC_IGNORE_DAYS = isUseDynatmicDays;
    }

    /**
     * 调整dialog的位置
     *
     * @return void
     */
    public void setDialogGravityCenter(boolean isCenter) {
        mIsDialogGravityCenter = isCenter;
    }

    /**
     * get dialog的位置
     *
     * @return boolean true为居中， 否则居底
     */
    public boolean isDialogGravityCenter() {
        return mIsDialogGravityCenter;
    }

    /**
     * Tells the SDK whether to force using the file authority.
     *
     * @param isUseFileAuthority boolean set to true if the file authority should be used.
     */
    public void setForceUseFileAuthority(boolean isUseFileAuthority) {
        // The setter is an instance method, but it writes a static field, so the choice is visible
        // to every caller, including code that never holds the instance.
        sForceUseFileAuthority = isUseFileAuthority;
    }

    /**
     * detect whether use cross file authority.
     *
     * @return boolean the value set to ture if use cross file authority.
     */
    public boolean getForceUseFileAuthority() {
        return sForceUseFileAuthority;
    }

    /**
     * getVFunConfigure 获取vfun定制配置
     *
     * @return UpgradeVFunConfigure 返回值
     */
    public UpgradeVFunConfigure getVFunConfigure() {
        return mVFunConfigure;
    }

    /**
     * setSupportVFunCardFeature 支持vfun卡片
     *
     * @param isSupport boolean true:支持，false:不支持
     * @return void 返回void
     */
    public void setSupportVFunCardFeature(boolean isSupport) {
        mVFunConfigure.setIsSupportVFunCardFeature(isSupport);
    }

    /**
     * setIsVFunCard 设置是否为vfun卡片
     *
     * @param isVFunCard boolean true：是，false：不是，vfunGuideUrl String vfun wifi静默下载提示框，到应用商店指导页引导url
     * @return void 返回void
     */
    public void setIsVFunCard(boolean isVFunCard, String vfunGuideUrl) {
        setIsVFunCard(isVFunCard, vfunGuideUrl, true);
    }

    /**
     * setIsVFunCard 设置是否为vfun卡片
     *
     * @param isVFunCard                   boolean true：是，false：不是，vfunGuideUrl String vfun wifi静默下载提示框，到应用商店指导页引导url
     * @param isDefaultGuideToVivoBrowser 是否支持跳转到浏览器
     * @return void 返回void
     */
    public void setIsVFunCard(boolean isVFunCard, String vfunGuideUrl, boolean isDefaultGuideToVivoBrowser) {
        mVFunConfigure.setIsVFunCard(isVFunCard);
        mVFunConfigure.setVFunGuideUrl(vfunGuideUrl, isDefaultGuideToVivoBrowser);
    }

    /**
     * 触发升级查询，查询到新版本后直接执行升级
     *
     * @param context 上下文
     */
    public void doUpdateProgress(final Context context, final UpgradeConfigure config,
                                 final OnExitApplicationCallback callback) {
        // A null context makes this method return before anything is posted, so neither the update
        // nor the exit callback is ever reached.
        if (context == null) {
            return;
        }
        // Setup and the update run together inside one posted Runnable on the main thread, so the
        // flags that doBeforeProgress computes are the ones the update query sends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrinter.print(TAG, "doUpdateProgress main thread");
                doBeforeProgress(context, config);
                doUpdateProgress(callback);
            }
        });
    }

    /**
     * doQueryProgress 用于触发查询请求，查询结果通过回调返回
     *
     * @param context  参数
     * @param callback 查询结果回调
     */
    public void doQueryProgress(final Context context,
                                final UpgradeConfigure config, final OnUpgradeQueryListener callback,
                                final OnExitApplicationCallback exitCallback) {
        LogPrinter.print(TAG, "doQueryProgress");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrinter.print(TAG, "doQueryProgress main thread");
                // The exit callback is stored before the context check. A non-null callback is
                // therefore kept even when the null context ends the call.
                if (exitCallback != null) {
                    mExitApplicationCallback = exitCallback;
                }
                if (context == null) {
                    return;
                }
                // doBeforeProgress must run first, because it initialises sContext and mFlag, and
                // the query path reads both.
                doBeforeProgress(context, config);
                doQueryProgress(callback);
            }
        });
    }

    private void doQueryProgress(final Context context,
                                 final UpgradeConfigure config, final OnUpgradeQueryListener callback) {
        doQueryProgress(context, config, callback, null);
    }

    /**
     * Decides whether a new query may start given earlier progress. It answers the listener itself
     * when a notification-driven update is already running, and it may cancel a silent download
     * first.
     */
    private void doQueryProgress(OnUpgradeQueryListener callback) {
        LogPrinter.print(TAG, "doQueryProgress", "requestFlag mFlag is:",
                String.format("0x%08x", mFlag));
        int progress = currentUpdateProgress();
        switch (progress) {
            // A notification progress blocks any new query. The caller receives an AppUpdateInfo
            // built with stat 400 right away, plus a one-time toast in user mode.
            case EXISTS_NOTIFICATION_PROGRESS:
                JsonPraserManager.AppUpdateInfo appUpdateInfo = new JsonPraserManager.AppUpdateInfo(400);
                userModeToast("vivo_upgrade_is_updating", appUpdateInfo);
                if (callback != null) {
                    callback.onUpgradeQueryResult(appUpdateInfo);
                }
                LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NOTIFICATION_PROGRESS");
                return;
            // A silent download in progress blocks automatic checks. For a user check,
            // cancelUpgradeWork returns true when there is nothing to wait for, and the query then
            // runs at once. When it returns false, the listener stored here is used later by
            // DownloadCanceledCallbackImpl to rerun the query.
            case EXISTS_SLIENT_MODE_PROGRESS:
                mUpgradeQueryListener = callback;
                LogPrinter.print(TAG, "doQueryProgress", "EXISTS_SLIENT_MODE_PROGRESS");
                if (isUserMode()) {
                    boolean isCanceled = cancelUpgradeWork();
                    if (isCanceled) {
                        break;
                    }
                }
                return;
            case EXISTS_NONE_PROGRESS:
                LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NONE_PROGRESS");
                break;
            default:
                break;
        }

        // The listener is also kept in the field, because a patch retry in handleUpdateInfoWrong
        // and the re-query after a cancelled download read it from there.
        mUpgradeQueryListener = callback;
        mHaveRetryPatchError = false;
        doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL,
                false, mUpgradeQueryListener);
    }

    /**
     * doDownloadProgress 触发开始下载
     *
     * @param appUpdateInfo 升级包相关信息
     */
    public void doDownloadProgress(JsonPraserManager.AppUpdateInfo appUpdateInfo) {
        doDownloadProgress(appUpdateInfo, null, null);
    }

    /**
     * doDownloadProgress 触发开始下载
     *
     * @param appUpdateInfo 升级包相关信息
     * @param callback      退出应用回调
     */
    public void doDownloadProgress(final JsonPraserManager.AppUpdateInfo appUpdateInfo,
            OnExitApplicationCallback callback) {
        doDownloadProgress(appUpdateInfo, callback, null);
    }

    /**
     * Starts an upgrade from an AppUpdateInfo the caller already got from a query. No new query is
     * made, and the info goes straight to doUpdate on the main thread.
     */
    public void doDownloadProgress(final JsonPraserManager.AppUpdateInfo updateInfo,
            final OnExitApplicationCallback callback, final OnUpgradeButtonOnClickListener listener) {

        LogPrinter.print(TAG, "doDownloadProgress", "requestFlag mFlag is >>",
                String.format("0x%08x", mFlag), "mFlag should be reset if doClearWork is called");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrinter.print(TAG, "doDownloadProgress main thread");
                // Downloading depends on the package info and context that init sets up, so
                // calling this before doQueryProgress or doUpdateProgress only logs.
                if (!mInitialized || sContext == null) {
                    LogPrinter.print(TAG, "doDownloadProgress", "can not download before init");
                    return;
                }
                if (updateInfo == null) {
                    LogPrinter.print(TAG, "params updateInfo is null",
                            "return directly");
                    return;
                } else {
                    if (callback != null) {
                        mExitApplicationCallback = callback;
                    }
                    // The click listener is always replaced, even with null, while the exit
                    // callback is replaced only when a non-null one is given.
                    mUpgradeButtonOnClickListener = listener;
                    doUpdate(updateInfo);
                }
            }
        });
    }

    /**
     * 停止正在进行的查询，关闭升级对话框并清空回调
     */
    public void doStopQuery() {
        // Stops every query thread, closes the dialog of the current mode if one exists, and drops
        // the Activity reference and all stored callbacks. mUpgradeModeBase itself is kept.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrinter.print(TAG, "doStopQuery main thread");
                QueryNetThreadFactory.getFactoryInstance().stopAllQueryThread();
                if (mUpgradeModeBase != null) {
                    VivoUpgradeActivityDialog.setStopQuery();
                    mUpgradeModeBase.closeDialog();
                }

                mActivityContext = null;
                mExitApplicationCallback = null;
                mUpgradeQueryListener = null;
                mOnActivityMultiWindowChangedCallback = null;

                LogPrinter.print(TAG, "doStopQuery", "mActivityContext:", mActivityContext);
            }
        });
    }

    /**
     * Runs directly on the calling thread, unlike the posted entry points, and does nothing when
     * no mode object has been created yet.
     */
    public void tryStopDownload() {
        if (mUpgradeModeBase != null) {
            mUpgradeModeBase.cancleDownload();
        }
    }

    public void setOnActivityMultiWindowChangedCallback(OnActivityMultiWindowChangedCallback callback) {
        mOnActivityMultiWindowChangedCallback = callback;
    }

    public OnActivityMultiWindowChangedCallback getOnActivityMultiWindowChangedCallback() {
        return mOnActivityMultiWindowChangedCallback;
    }

    /**
     * 检测升级状态是否需要保存
     *
     * @return boolean 升级对话框处于活动状态时返回true
     */
    public static boolean tryToSaveUpgradeState() {
        LogPrinter.print(TAG, "tryToSaveUpgradeState", "VivoUpgradeActivityDialog.isActive()>>",
                VivoUpgradeActivityDialog.isActive());

        return VivoUpgradeActivityDialog.isActive();
    }

    /**
     * Tries recovery only when the current mode object is UpgradeModeForce, and returns false for
     * any other mode or when no mode has been created.
     */
    public static boolean tryToRecoveryForForceUpgrade() {
        boolean recovried = false;
        LogPrinter.print(TAG, "tryToRecoveryForForceUpgrade()");
        if (getInstance().isForceMode()) {
            recovried = tryToRecoveryUpgrade();
        } else {
            LogPrinter.print(TAG, "not force upgrade mode, stop.");
        }
        return recovried;
    }

    /**
     * 尝试恢复升级对话框
     *
     * @return boolean 是否发起了恢复
     */
    public static boolean tryToRecoveryUpgrade() {
        boolean recovried = false;
        LogPrinter.print(TAG, "tryToRecoveryUpgrade", "VivoUpgradeActivityDialog.isActive()>>",
                VivoUpgradeActivityDialog.isActive(),
                "VivoUpgradeActivityDialog.isDialogInfoExists()>>",
                VivoUpgradeActivityDialog.isDialogInfoExists(),
                "UpgradeWorkingBack.isNotificationShowing()>>",
                UpgradeWorkingBack.isNotificationShowing());
        // 即使安装完成，isDialogInfoExists也可能为ture，此时通过安装完成flg判断是否重建
        VivoUpgradeActivityDialog.getHandler()
                .obtainMessage(4).sendToTarget();
        // Recovery needs stored dialog info and no visible progress notification. When a
        // notification is showing, that notification already represents the upgrade, so the dialog
        // is not rebuilt.
        if (sContext != null && VivoUpgradeActivityDialog.isDialogInfoExists()
                && !UpgradeWorkingBack.isNotificationShowing()) {

            SharedPreferences sharedPreferences = sContext.getSharedPreferences(
                    "vivo_upgrade_prefs", Context.MODE_PRIVATE);
            // The install-start flag in vivo_upgrade_prefs defaults to false. Once it is true, the
            // dialog is not rebuilt and the method returns false.
            boolean haveInstalled = sharedPreferences.getBoolean(
                    "vivo_upgrade_install_start_flag",
                    false);
            LogPrinter.print(TAG, "tryToRecoveryUpgrade", "haveInstalled>>", haveInstalled);

            if (!haveInstalled) {
                LogPrinter.print(TAG, "tryToRecoveryUpgrade", "stopAllQueryThread");
                QueryNetThreadFactory.getFactoryInstance().stopAllQueryThread();
                LogPrinter.print(TAG, "tryToRecoveryUpgrade", "recovery dialog");
                // Pending queries are stopped before message code 3 is sent, so a query result
                // cannot start a second flow next to the restored dialog.
                VivoUpgradeActivityDialog.getHandler()
                        .obtainMessage(3).sendToTarget();
                recovried = true;
            }
        }

        return recovried;
    }

    /**
     * initContext must run before initFlag, because initFlag throws UpgradeContextNullException
     * while sContext is still null.
     */
    private static UpgrageModleHelper getInstance(Context context, boolean useDefaultFlag) {

        initContext(context);
        sSingletonInstance.getInstance().initFlag(useDefaultFlag);
        return sSingletonInstance.getInstance();
    }

    /**
     * Bitwise OR only adds bits and never clears any. For example, 0x02000202 with 0x04 gives
     * 0x02000206.
     */
    private void requestFlag(int flag) {
        mFlag = mFlag | flag;
        LogPrinter.print(TAG, "requestFlag", "requestFlag mFlag is:",
                String.format("0x%08x", mFlag));
    }

    /**
     * Runs a query that updates directly (needDoUpdate true) with no result listener, unless a
     * notification or silent download is already in progress. In that case it only logs.
     */
    private void doUpdateProgress(OnExitApplicationCallback callback) {
        LogPrinter.print(TAG, "doUpdateProgress", "requestFlag mFlag is:",
                String.format("0x%08x", mFlag));
        mExitApplicationCallback = callback;
        int progress = currentUpdateProgress();
        switch (progress) {
            case EXISTS_NOTIFICATION_PROGRESS:
                LogPrinter
                        .print(TAG, "doUpdateProgress", "EXISTS_NOTIFICATION_PROGRESS, return");
                break;
            case EXISTS_SLIENT_MODE_PROGRESS:
                LogPrinter
                        .print(TAG, "doUpdateProgress", "EXISTS_SLIENT_MODE_PROGRESS, return");
                break;
            // This case has no break, so it falls through into default and starts the real query,
            // like any unknown progress code.
            case EXISTS_NONE_PROGRESS:
                LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NONE_PROGRESS");
            default:
                doRealUpdateProgress(true, null);
                break;
        }
    }


    /**
     * 在升级状态完结后清理单例中的数据
     *
     * @return void
     */
    private void doClearWork() {
        // setClearedFlag runs before releaseInstance, so isCleared() still reports true to
        // listeners held by the instance being released. resetFlag runs before the singleton is
        // dropped.
        mActivityContext = null;
        resetFlag();
        QueryNetThreadFactory.releaseInstance();
        UpgradeModleConfig.releaseInstance();
        UpgradeModeInstanceFactory.releaseInsatnce();
        VivoUpgradeBuriedPointHandlerThread.releaseThread();
        setClearedFlag();
        releaseInstance();

        LogPrinter.print(TAG, "doClearWork over");
    }

    /**
     * 设置Normal mode 从通知栏查询的忽略天数
     *
     * @param days 忽略的天数
     * @return void
     */
    public void setNormalModeIgnoreDays(int days) {
        // Negative values are ignored and 0 is accepted. doUpdateWork writes the value to
        // vivo_upgrade_prefs each time it starts a mode.
        if (days >= 0) {
            mIgnoreDays = days;
        }
    }

    /**
     * 内部真实的更新查询
     *
     * @param needDoUpdate 查询后是否直接执行升级
     * @param listener     查询结果回调
     * @return void
     */
    private void doRealUpdateProgress(boolean needDoUpdate, OnUpgradeQueryListener listener) {
        LogPrinter.print(TAG, "doRealdoUpdateProgress");

        mHaveRetryPatchError = false;
        doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL,
                needDoUpdate, listener);
    }

    /**
     * 此FLAG是否包含某个FLAG
     */
    public static boolean containsFlag(int originFlag, int flag) {
        // Every bit of flag must be set, not just one. For example, (0x02000202 & 0x02) == 0x02
        // gives true, but a mask of 0x06 gives false because bit 0x04 is clear.
        return (originFlag & flag) == flag;
    }

    /**
     * 去掉此FLAG中的某个FLAG
     */
    public static int removeFlag(int originFlag, int flag) {
        // Clears only the bits in flag. For example, 0x02000202 with 0x02 removed gives
        // 0x02000200, and removing a bit that is already clear changes nothing.
        return (originFlag & (~flag));
    }

    /**
     * 是否已经被清理
     *
     * @return boolean
     */
    public static boolean isCleared() {
        return sHasCleared;
    }

    /**
     * Throws UpgradeContextNullException when no context has been stored. Otherwise it clears the
     * cleared flag and starts mFlag from either DEFAULT_FLAG or 0.
     */
    private void initFlag(boolean useDefaultFlag) {
        if (sContext == null) {
            throw new UpgradeContextNullException("upgrade context should not be null.");
        }
        resetClearedFlag();
        if (useDefaultFlag) {
            mFlag = DEFAULT_FLAG;
        } else {
            mFlag = 0;
        }

        LogPrinter.print(TAG, "initFlag", "initFlag mFlag is:",
                String.format("0x%08x", mFlag));
    }

    /**
     * The system-update flag needs an Activity, both to hold in mActivityContext and later to show
     * the dialog. Any other context, or null, strips that bit and leaves the rest of the flags as
     * they were.
     */
    private int checkFlag(Context context, int flag) {
        int fixedFlag = flag;

        if (containsFlag(fixedFlag, FLAG_SUPPORT_SYSTEM_UPDATE)) {
            if (context != null && context instanceof Activity) {
                mActivityContext = new WeakReference<>((Activity) context);
            } else {
                fixedFlag = removeFlag(fixedFlag, FLAG_SUPPORT_SYSTEM_UPDATE);
            }
        }

        return fixedFlag;
    }

    /**
     * A null config falls back to the defaults. With mUseDefultFlags set, the caller's flags are
     * ORed onto DEFAULT_FLAG: for example, 0x04000000 gives 0x06000202. Without it, only the
     * checked caller flags are used.
     */
    private void doBeforeProgress(Context context, UpgradeConfigure config) {
        if (context != null) {
            init(context);
            if (config == null) {
                config = UpgradeConfigure.getConfigure(DEFAULT_FLAG);
            }
            int configurFlag = checkFlag(context, config.mFlags);

            if (config.mUseDefultFlags) {
                mFlag = DEFAULT_FLAG | configurFlag;
            } else {
                mFlag = configurFlag;
            }
        }
    }

    // 信息初始化
    private void init(Context context) {
        // Runs its body once per instance. It stores the context, resets the flags, sets up the
        // preference manager and publishes the package name, version and source dir for request
        // parameters.
        initContext(context);
        if (!mInitialized) {
            resetFlag();
            ModifySharedPreferencesManager.getInstance().init(sContext);
            // On NameNotFoundException the helper is still marked initialised, but
            // mCurrentPackageInfo stays null and no request parameters are published.
            try {
                mCurrentPackageInfo = sContext.getPackageManager().getPackageInfo(
                        sContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mInitialized = true;

            if (mCurrentPackageInfo != null) {
                CollectNetRequestParamsManager.setPackageName(sContext.getPackageName());
                CollectNetRequestParamsManager.setVersionCode(mCurrentPackageInfo.versionCode);
                CollectNetRequestParamsManager.setVersionName(mCurrentPackageInfo.versionName);
                if (mCurrentPackageInfo.applicationInfo != null) {
                    CollectNetRequestParamsManager.setPackageSrcDir(mCurrentPackageInfo.applicationInfo.sourceDir);
                }
            }
        }
    }

    /**
     * The notification check comes first, so a visible download, check or install notification is
     * reported even when a silent download is also unfinished.
     */
    private int currentUpdateProgress() {
        LogPrinter.print(TAG, "UpgradeWorkingBack.isNotificationShowing()",
                UpgradeWorkingBack.isNotificationShowing());
        if (isFormerNormalProgressAlive()) {
            LogPrinter.print(TAG, "currentUpdateProgress",
                    "notification exists, continue former update progress");
            return EXISTS_NOTIFICATION_PROGRESS;
        } else if (isFormerSlientProgressAlive()) {
            LogPrinter.print(TAG, "currentUpdateProgress",
                    "former silent download still exists");
            return EXISTS_SLIENT_MODE_PROGRESS;
        } else {
            return EXISTS_NONE_PROGRESS;
        }
    }

    /**
     * IS_EX projects always skip the system query. Otherwise the system query runs only when mFlag
     * still holds the system-update bit and the Activity is still alive, and every other case goes
     * straight to the app query.
     */
    private void doQuery(String urlIp, boolean needDoUpdate,
                         OnUpgradeQueryListener queryListener) {
        LogPrinter.print(TAG, "doQuery", "urlIp\uff1a", urlIp, "needDoUpdate:",
                needDoUpdate, "queryListener:", queryListener, "supportPatch:", hasFlag(FLAG_SUPPORT_PATCH_UPDATE));

        if (UpgradeModleConfig.IS_EX) {
            LogPrinter.print(TAG, "ex project abort system update");
            doQueryAppUpdate(urlIp, needDoUpdate, queryListener);
        } else if (hasFlag(FLAG_SUPPORT_SYSTEM_UPDATE)
                && mActivityContext != null && mActivityContext.get() != null) {
            doQuerySystemUpdate(urlIp, needDoUpdate, queryListener);
        } else {
            doQueryAppUpdate(urlIp, needDoUpdate, queryListener);
        }
    }

    private void doQuerySystemUpdate(String urlIp, boolean needDoUpdate, OnUpgradeQueryListener queryListener) {
        LogPrinter.print(TAG, "doQuerySystemUpdate");
        boolean networkOk = checkNetwork(needDoUpdate, queryListener);
        // Without network the Activity reference is dropped, and checkNetwork has already answered
        // a listener that does not update directly. No fallback app query is made.
        if (!networkOk) {
            mActivityContext = null;
            return;
        }

        // If the query thread cannot be created, the exception is only printed, and no listener
        // callback or fallback follows.
        try {
            QueryNetThreadFactory.getQueryThreadInstance(sContext,
                    UpgradeModleConfig.getInstance().SYSTEM_UPDATE,
                    CollectNetRequestParamsManager.RequestType.QuerySystemUpdateServer, mFlag,
                    new QuerySystemUpdateListenerImpl(urlIp, needDoUpdate, queryListener));
        } catch (NetworkConnectivityException e) {
            e.printStackTrace();
        }
    }

    private void doQueryAppUpdate(String urlIp, boolean needDoUpdate,
                                  OnUpgradeQueryListener queryListener) {
        LogPrinter.print(TAG, "doQueryAppUpdate");

        // The Activity is needed only for the system dialog, so the reference is dropped as soon
        // as the flow reaches the app query.
        mActivityContext = null;
        boolean networkOk = checkNetwork(needDoUpdate, queryListener);

        if (!networkOk) {
            return;
        }

        try {
            QueryNetThreadFactory.getQueryThreadInstance(sContext, urlIp,
                    CollectNetRequestParamsManager.RequestType.QueryAppUpdateServer, mFlag,
                    new QueryListenerImpl(needDoUpdate, queryListener));
        } catch (NetworkConnectivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the network is down, the listener gets an AppUpdateInfo with stat 302, a user-mode
     * toast is shown and the flags are reset. The listener is called only when the query does not
     * update directly.
     */
    private boolean checkNetwork(boolean needDoUpdate,
                                 OnUpgradeQueryListener queryListener) {
        boolean networkTypeOK = NetWorkHelperUtils.isNetworkOK(sContext);
        if (!networkTypeOK) {
            LogPrinter.print(TAG, "checkNetwork", "<<<<<<<<network unconnected>>>>>>>>");

            JsonPraserManager.AppUpdateInfo appUpdateInfo = new JsonPraserManager.AppUpdateInfo(302);

            userModeToast("vivo_upgrade_network_unconnected", appUpdateInfo);
            resetFlag();
            if (!needDoUpdate && queryListener != null) {
                queryListener.onUpgradeQueryResult(appUpdateInfo);
            }
        }

        return networkTypeOK;
    }

    /**
     * Acts on a query result only when no earlier progress is running. Stat 200 leads to the
     * latest-version handling, stat 210 to the upgrade or dialog recovery, and 300, 301 or 303 to
     * a failure toast. The return value is always true.
     */
    private boolean doUpdate(JsonPraserManager.AppUpdateInfo appinfo) {
        if (appinfo != null) {
            LogPrinter.print(TAG, "doUpdate", "current update is",
                    (appinfo.patchProperties == null) ? "all mode" : "patch mode");

            if (currentUpdateProgress() != EXISTS_NONE_PROGRESS) {
                LogPrinter.print(TAG, "doUpdate, background progress is running, return.");
            } else {
                if (appinfo.stat == 200) {
                    doLatestVersion(appinfo);
                } else if (appinfo.stat == 210) {
                    // 升级dialog已经存在，并且不在最前面
                    if (VivoUpgradeActivityDialog.isActive() && !VivoUpgradeActivityDialog.isForeground()) {
                        // A stat 210 result with an upgrade dialog that is active but not in the
                        // foreground brings that dialog back, instead of creating a second mode
                        // instance.
                        tryToRecoveryUpgrade();
                        LogPrinter.print(TAG, "doUpdate, upgrade dialog is active, but is not at foreground, recovery.");
                    } else {
                        doUpdateWork(appinfo);
                    }
                } else if (appinfo.stat == 300
                        || appinfo.stat == 301
                        || appinfo.stat == 303) {
                    LogPrinter.print(TAG, "doUpdate server return code failed");
                    userModeToast("vivo_upgrade_query_failed", appinfo);
                }
            }
        }

        return true;
    }

    private void doUpdateWork(JsonPraserManager.AppUpdateInfo appinfo) {
        if (appinfo == null) {
            LogPrinter.print(TAG, "doUpdateWork", "appinfo is null, return");
        } else {
            LogPrinter.print(TAG, "doUpdateWork", "level:" + appinfo.level);
            // NOT_HANDLE comes from adjustUpdateLevel, for example HAND_MODE or an unknown network
            // type. Such a result starts nothing and leaves mFlag as it is.
            if (NOT_HANDLE == appinfo.level) {
                LogPrinter.print(TAG, "doUpdateWork", "appinfo level is NOT_HANDLE, return");
            } else {
                // Event code 10 is sent with the version code, the level and whether this is a
                // user check, before the mode is created.
                VivoUpgradeBuriedPointHandlerThread.getHandler()
                        .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                                new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                        10, appinfo.vercode,
                                        appinfo.level, isUserMode())).sendToTarget();
                ModifySharedPreferencesImpl impl = ModifySharedPreferencesManager.getInstance().get(
                        "vivo_upgrade_prefs");
                impl.putInt("vivo_upgrade_pref_normal_mode_ignore_days",
                        mIgnoreDays);
                // The factory picks the mode class from the adjusted level. performUpdate receives
                // the click listener and exit callback held at that moment.
                mUpgradeModeBase = UpgradeModeInstanceFactory.getModeInstance(
                        appinfo.level, sContext, appinfo, appinfo.modeFlag);
                mUpgradeModeBase.performUpdate(mUpgradeButtonOnClickListener, mExitApplicationCallback);
                resetFlag();
            }
        }
    }

    private void doLatestVersion(final JsonPraserManager.AppUpdateInfo appinfo) {
        LogPrinter.print(TAG, "LatestVersion over");

        // The toast appears only in user mode and only once per info object. The file cleanup and
        // bookkeeping below run on a new thread, while resetFlag runs at once on the calling
        // thread.
        userModeToast("vivo_upgrade_msg_latest_version", appinfo);
        // 清除原文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The suffix is appended to the path itself, not placed inside a directory. For
                // example, a root of /d/com.a deletes /d/com.a.apk and /d/com.a.patch.
                String rootPath = UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH +
                        mCurrentPackageInfo.packageName;
                deleteApks(rootPath, ".apk", ".patch");

                // A second copy under external storage Download/upgrade is cleaned only when its
                // path differs from the configured one, so the same files are not deleted twice.
                String backupRootPath = Environment.getExternalStorageDirectory().getPath() +
                        "/Download/upgrade/" + mCurrentPackageInfo.packageName;
                if (!TextUtils.isEmpty(backupRootPath) && !backupRootPath.equals(rootPath)){
                    deleteApks(backupRootPath, ".apk", ".patch");
                }
                sendBuriedData();
            }

            void deleteApks(String rootPath, String... suffixes) {
                if (!TextUtils.isEmpty(rootPath) && suffixes != null) {
                    for (String suffix : suffixes) {
                        FileHelperUtils.deleteFile(rootPath + suffix);
                    }
                }
            }

            void sendBuriedData() {
                int versionCode = mCurrentPackageInfo.versionCode;

                ModifySharedPreferencesImpl impl = ModifySharedPreferencesManager
                        .getInstance().get("vivo_upgrade_prefs");
                // A missing stored value reads as -1, so the first run always counts as new. For
                // example, a stored 10 and a current 12 writes 12 and reports once, and a later
                // run with 12 reports nothing.
                int oldVersionCode = impl.getInt("vivo_upgrade_pref_version_code", -1);
                LogPrinter.print(TAG, "old version:", oldVersionCode, "new version:", versionCode);
                if (oldVersionCode < versionCode) {
                    impl.putInt("vivo_upgrade_pref_version_code", versionCode);
                    VivoUpgradeBuriedPointHandlerThread.getHandler()
                            .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                                    new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                            14,
                                            versionCode, appinfo.level, false)).sendToTarget();
                    // After event code 14 is queued, a THREAD_QUIT message follows right behind it
                    // on the same buried-point handler.
                    VivoUpgradeBuriedPointHandlerThread.getHandler()
                            .obtainMessage(VivoUpgradeBuriedPointHandlerThread.THREAD_QUIT).sendToTarget();
                    LogPrinter
                            .print(TAG, "old version:", oldVersionCode, "new version:",
                                    versionCode, "update success");
                }
            }
        }).start();
        resetFlag();
    }

    // 升级结束时通知栏可能还在显示
    private boolean isFormerNormalProgressAlive() {
        // Counts as alive only while a notification is showing in the downloading, checking or
        // install state. The download-failed and check-failed states count as ended.
        UpgradeWorkingBack.NOTIFICATION_STATE state = UpgradeWorkingBack.getCurrentNotificationState();
        boolean alive = false;
        if (UpgradeWorkingBack.isNotificationShowing()
                && (UpgradeWorkingBack.NOTIFICATION_STATE.DOWNLOADING == state
                || UpgradeWorkingBack.NOTIFICATION_STATE.CHECKING == state
                || UpgradeWorkingBack.NOTIFICATION_STATE.INSTALL == state)) {
            alive = true;
        }
        if (UpgradeWorkingBack.isNotificationShowing()) {
            if (UpgradeWorkingBack.NOTIFICATION_STATE.DOWNLOAD_FAILED == state
                    || UpgradeWorkingBack.NOTIFICATION_STATE.CHECK_FAILED == state) {
                alive = false;
            }
        }
        LogPrinter
                .print(TAG, "isFormerNormalProgressAlive", "state:", state,
                        "former normal progress isAlive:", alive);
        return alive;
    }

    /**
     * Depends only on the static state of the silent-download mode class, not on mUpgradeModeBase,
     * which is only logged.
     */
    private boolean isFormerSlientProgressAlive() {
        LogPrinter.print(TAG, "isFormerSlientProgressAlive", "mUpgradeModeBase:", mUpgradeModeBase);
        return !UpgradeModeSlientDownloadNotifySetup.isFormerProgressOver();
    }

    /**
     * 取消正在做的升级工作
     *
     * @return boolean 没有需要等待取消的工作时返回true，已发起取消并等待回调时返回false
     */
    private boolean cancelUpgradeWork() {
        // Returns true when nothing is waiting to be cancelled, including when mUpgradeModeBase is
        // null or is another mode. It returns false after it asks an unfinished silent download to
        // stop. In that case DownloadCanceledCallbackImpl reruns the query later.
        boolean canceled = true;

        if (mUpgradeModeBase == null
                || !(mUpgradeModeBase instanceof UpgradeModeSlientDownloadNotifySetup)) {

            LogPrinter.print(TAG, "cancelUpgradeWork", "no work to cancel");
        } else {
            if (!UpgradeModeSlientDownloadNotifySetup.isFormerProgressOver()) {
                mUpgradeModeBase.stopUpgradeProgress(new DownloadCanceledCallbackImpl());
                // The mode is set to null right after the stop request, so a second call sees no
                // silent mode and does not issue the request again.
                mUpgradeModeBase = null;
                canceled = false;
                LogPrinter.print(TAG, "cancelUpgradeWork", "SlientDownload is canceled, wait for callback");
            }
        }
        return canceled;
    }

    /**
     * 此实例是否包含某个flag
     *
     * @return boolean
     */
    private boolean hasFlag(int flag) {
        // Same test as containsFlag, applied to mFlag.
        return (mFlag & flag) == flag;
    }

    /**
     * 重置Flag
     *
     * @return void
     */
    private void resetFlag() {
        // Returns to DEFAULT_FLAG, which may lack the patch bit if the static check found no patch
        // support. Any bits a caller added, such as the user-check or system-update bit, are
        // dropped.
        mFlag = DEFAULT_FLAG;
    }

    /**
     * 获取现版本的hash值
     *
     * @return long 现版本的hash值
     */
    private long getOldApkMd5Hash() {
        // Hashes the apk MD5 string stored in preferences, so checkUpdateInfo can compare it with
        // the oldMd5Hash in the patch properties.
        ModifySharedPreferencesImpl impl = ModifySharedPreferencesManager.getInstance().get(
                "vivo_upgrade_prefs");
        String oldAPKMd5 = impl.getString("vivo_upgrade_pref_app_self_md5", "");
        return Md5Utils.hashMd5(oldAPKMd5);
    }

    /**
     * 是否是用户主动检查模式
     */
    private boolean isUserMode() {
        return hasFlag(FLAG_CHECK_BY_USER);
    }

    /**
     * True only while the current mode object is UpgradeModeForce. It is false before any mode
     * exists and after cancelUpgradeWork has set the mode to null.
     */
    public boolean isForceMode() {
        return (mUpgradeModeBase instanceof UpgradeModeForce);
    }

    /**
     * 用户模式下弹出toast
     *
     * @param tag
     * @param info
     * @return void
     */
    private void userModeToast(String tag, JsonPraserManager.AppUpdateInfo info) {
        if (isUserMode()) {
            toastControl(tag, info);
        }
    }

    /**
     * 同一个这种toast只显示一次。
     *
     * @param tag
     * @param info
     * @return void
     */
    private void toastControl(String tag, JsonPraserManager.AppUpdateInfo info) {
        // Setting haveToasted on the info object means that one result is toasted at most once,
        // even when several paths pass it here.
        if (!TextUtils.isEmpty(tag)
                && info != null
                && !info.haveToasted) {
            LogPrinter.print(TAG, "toastControl", "toast show");
            VivoUpgradeActivityDialog.showToast(sContext, tag);
            info.haveToasted = true;
        }
    }

    private static void releaseInstance() {
        LogPrinter.print(TAG, "releaseInstance", "sSingletonInstance");
        sSingletonInstance.releaseInstance();
    }

    private static void setClearedFlag() {
        LogPrinter.print(TAG, "setClearedFlag");
        sHasCleared = true;
    }

    private static void resetClearedFlag() {
        LogPrinter.print(TAG, "resetClearedFlag");
        sHasCleared = false;
    }

    /**
     * Only the application context is kept, and only the first time. Later calls with another
     * context do not replace it, and holding it does not keep an Activity alive.
     */
    private static void initContext(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * Returns false without showing anything when the Activity is gone, and the query listener
     * then falls back to the app query. The dialog is built on the Activity, while the update
     * action is launched from the application context.
     */
    private boolean showSystemUpdateDialog(JsonPraserManager.SystemUpdateInfo result) {

        if (mActivityContext == null || mActivityContext.get() == null) {
            return false;
        }

        Activity activity = mActivityContext.get();

        String title = activity.getResources().getString(
                VivoUpgradeActivityDialog.getIdByName(activity, "string",
                        "vivo_upgrade_system_new_version"));
        String msg = result.instruction;
        String installBtnText = activity.getResources().getString(
                VivoUpgradeActivityDialog.getIdByName(activity, "string",
                        "vivo_upgrade_system_install"));
        String cancelBtnText = activity.getResources().getString(
                VivoUpgradeActivityDialog.getIdByName(activity, "string",
                        "vivo_upgrade_system_cancel"));
        // The title and button texts are looked up as string resources by name through
        // VivoUpgradeActivityDialog.getIdByName. The message is the instruction text from the
        // server response.
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(installBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogPrinter.print(TAG, "showSystemUpdateDialog",
                                ReflectHelperUtils.getProperty(dialog, "android.app.Dialog", "mShowing"));

                        // 只把mShowing标记为false，不真正关闭对话框
                        pretendDissmisDialog(dialog);
                        // Below Android 5 a broadcast is sent. Otherwise an activity is started,
                        // and it needs FLAG_ACTIVITY_NEW_TASK because sContext is an application
                        // context, not an Activity.
                        if (AndroidSdkVersion.isBelowAndroid5()) {
                            Intent updater = new Intent("com.evmerel.action.SYSTEM_UPDATE");
                            sContext.sendBroadcast(updater);
                        } else {
                            Intent updater = new Intent("com.vivo.action.ACTION_SYSTEM_UPDATER");
                            updater.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sContext.startActivity(updater);
                        }
                    }

                    private void pretendDissmisDialog(DialogInterface dialog) {
                        ReflectHelperUtils.setProperty(dialog,
                                "android.app.Dialog", "mShowing", false);
                    }
                }).setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogPrinter.print(TAG, "showSystemUpdateDialog NegativeButton clicked");
                        // Without an exit callback the dialog just closes. With one, the callback
                        // is called and the dialog is not dismissed here.
                        if (mExitApplicationCallback == null) {
                            dialog.dismiss();
                            LogPrinter.print(TAG, "showSystemUpdateDialog mExitApplicationCallback is null");
                        } else {
                            mExitApplicationCallback.OnExitApplication();
                        }
                    }
                }).create();
        // Back and touches outside cannot close the dialog, so only its two buttons end it.
        dialog.setCancelable(false);
        dialog.show();

        return true;
    }

    public void setNotifyDealer(NotifyDealer dealer) {
        mDealer = dealer;
    }

    public NotifyDealer getNotifyDealer() {
        // When no dealer has been set, it is created on first use from sContext, so this must not
        // run before a context is stored.
        if (mDealer == null) {
            mDealer = ExtendUtils.getNotifyDealer(sContext);
        }

        return mDealer;
    }

    /**
     * Notification dealer, either set by the caller or created lazily by getNotifyDealer.
     */
    NotifyDealer mDealer;

    /**
     * Passed on unchanged to UpgradeModeBase.performUpdate. The helper itself never calls it.
     */
    public interface OnUpgradeButtonOnClickListener {
        public void OnUpgradeButtonOnClick(int upgradeType, int level);
    }

    /**
     * Receives query results for queries that do not update directly, including the results the
     * helper builds itself with stat 302, 303 or 400.
     */
    public interface OnUpgradeQueryListener {
        void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo info);
    }

    public interface OnExitApplicationCallback {
        /**
         * 在system update中使用，出现大窗点击两个按钮时候的行为
         */
        public void OnExitApplication();
    }

    /**
     * Stored by setOnActivityMultiWindowChangedCallback, and cleared by doStopQuery.
     */
    public interface OnActivityMultiWindowChangedCallback {
        void OnActivityMultiWindowChanged(Activity activity, boolean isInMultiWindowMode);
    }

    /**
     * Implemented by DownloadCanceledCallbackImpl and passed to stopUpgradeProgress, so the query
     * can run again once a silent download has stopped.
     */
    public interface OnSlientDownloadModeCanceledCallback {
        void onSlientDownloadModeCanceled();
    }

    /**
     * First stage of the chained query. It holds the app-query arguments so that, when no system
     * dialog is shown, it can run the app query with them afterwards.
     */
    private class QuerySystemUpdateListenerImpl implements QueryNetThreadFactory.OnQueryListener {
        public static final int FORCE_UPDATE = 0xc9;
        public static final int SUGGEST_UPDATE = 0xca;
        public static final int SELF_UPDATE = 0xd2;
        private static final String INNER_TAG = "QuerySystemUpdateListenerImpl";
        public String mQueryUrl = null;
        public boolean mNeedUpdate = false;
        public OnUpgradeQueryListener mInnerUpgradeQueryListener = null;

        public QuerySystemUpdateListenerImpl(String queryUrl,
                                             boolean needUpdate, OnUpgradeQueryListener inputUpgradeQueryListener) {
            mQueryUrl = queryUrl;
            mNeedUpdate = needUpdate;
            mInnerUpgradeQueryListener = inputUpgradeQueryListener;
        }

        @Override
        public void onQueryDoneListener(Object info, int token) {
            LogPrinter.print(INNER_TAG, "onQueryDoneListener", info);
            // The conditions short-circuit in order. When the result needs a dialog, the Activity
            // is alive and the dialog is shown, the app query is skipped completely; in every
            // other case it runs.
            if (!needShowDialog(info) || mActivityContext == null
                    || mActivityContext.get() == null
                    || !showSystemUpdateDialog((JsonPraserManager.SystemUpdateInfo) info)) {
                doQueryAppUpdate(mQueryUrl, mNeedUpdate, mInnerUpgradeQueryListener);
            }
        }

        @Override
        public void onQueryFailedListener(int token) {
            // A failed system query does not reach the caller. It falls through to the app query
            // with the same arguments.
            doQueryAppUpdate(mQueryUrl, mNeedUpdate, mInnerUpgradeQueryListener);
        }

        private boolean needShowDialog(Object info) {
            boolean needShow = false;

            // The dialog is wanted only when the helper has not been cleared and the result is a
            // SystemUpdateInfo whose stat is FORCE_UPDATE or SUGGEST_UPDATE.
            if (!isCleared() && (info != null) && (info instanceof JsonPraserManager.SystemUpdateInfo)) {
                JsonPraserManager.SystemUpdateInfo prasedInfo = (JsonPraserManager.SystemUpdateInfo) info;
                if (prasedInfo.stat == FORCE_UPDATE
                        || prasedInfo.stat == SUGGEST_UPDATE
                        || prasedInfo.stat == SUGGEST_UPDATE) {
                    needShow = true;
                }
            }

            return needShow;
        }
    }

    /**
     * Handles the app query result. It checks the patch data, remaps the level, and then either
     * starts the update or reports the result, depending on how the query was started.
     */
    private class QueryListenerImpl implements QueryNetThreadFactory.OnQueryListener {
        private static final String INNER_TAG = "QueryListenerImpl" + "." + TAG;
        private boolean mInnerNeedDoUpdate = false;
        private OnUpgradeQueryListener mInnerQueryListener = null;

        public QueryListenerImpl(boolean needDoUpdate, OnUpgradeQueryListener queryListener) {
            mInnerNeedDoUpdate = needDoUpdate;
            mInnerQueryListener = queryListener;
        }

        @Override
        public void onQueryDoneListener(Object obj, int userType) {
            LogPrinter.print(INNER_TAG, "onQueryDoneListener", "start", "isCleared():", isCleared());
            // A null result or an unexpected type is treated exactly like a failed query, so the
            // caller gets stat 303.
            if (obj == null || !(obj instanceof JsonPraserManager.AppUpdateInfo)) {
                LogPrinter
                        .print(INNER_TAG,"onQueryDoneListener", "info is not instance of AppUpdateInfo, return.");
                onQueryFailedListener(userType);
            } else {
                final JsonPraserManager.AppUpdateInfo appinfo = (JsonPraserManager.AppUpdateInfo) obj;
                LogPrinter
                        .print(INNER_TAG,"onQueryDoneListener", "appinfo.userMode:", appinfo.userMode);
                // In a user check, results the server did not mark as userMode are dropped. The
                // listener is not called, and the flags are not reset.
                if (isUserMode() && !appinfo.userMode) {
                    LogPrinter
                            .print(INNER_TAG,"onQueryDoneListener", "now is usermode, return");
                    return;
                }

                if (isUpdateInfoRight(appinfo)) {
                    LogPrinter.print(INNER_TAG, "onQueryDoneListener", "isUpdateInfoRight: yes");
                    handleUpdateInfoRight(appinfo);
                } else {
                    LogPrinter.print(INNER_TAG, "onQueryDoneListener", "isUpdateInfoRight: no");
                    handleUpdateInfoWrong(appinfo);
                }
            }
        }

        @Override
        public void onQueryFailedListener(int userType) {
            LogPrinter.print(INNER_TAG, "onQueryFailedListener");

            // Failure produces a new info object with stat 303. The caller gets it only for a
            // query that does not update directly, and the flags go back to the defaults.
            JsonPraserManager.AppUpdateInfo appInfo = new JsonPraserManager.AppUpdateInfo(303);
            userModeToast("vivo_upgrade_query_failed", appInfo);
            sendResultToCaller(appInfo);
            resetFlag();
        }

        /**
         * 检测服务器返回值是否正确 return boolean
         */
        private boolean isUpdateInfoRight(JsonPraserManager.AppUpdateInfo appinfo) {
            LogPrinter.print(INNER_TAG, "isUpdateInfoRight");
            return checkUpdateInfo(appinfo);
        }

        private void handleUpdateInfoRight(JsonPraserManager.AppUpdateInfo appinfo) {
            LogPrinter.print(INNER_TAG, "handleUpdateInfoRight");
            if (appinfo != null) {
                adjustUpdateLevel(appinfo);
                // A query that updates directly goes through doUpdate, and its listener is never
                // called. Otherwise doBeforeUpdate fills needUpdate and willShowDialog before the
                // listener gets the info.
                if (mInnerNeedDoUpdate) {
                    doUpdate(appinfo);
                } else {
                    doBeforeUpdate(appinfo);
                    sendResultToCaller(appinfo);
                }
            }
        }

        // 错误信息时再次查询所有的信息。
        private void handleUpdateInfoWrong(JsonPraserManager.AppUpdateInfo appinfo) {
            if (appinfo != null) {
                // The first bad patch result triggers one more query with the patch bit cleared,
                // which asks for the full package. That query uses the helper's stored listener. A
                // second bad result is passed on to the caller with stat 301.
                if (!mHaveRetryPatchError) {
                    // 重新获取所有apk
                    LogPrinter.print(INNER_TAG, "doUpdate retry query server with all mode");
                    mFlag = removeFlag(mFlag, FLAG_SUPPORT_PATCH_UPDATE);
                    doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL, mInnerNeedDoUpdate, mUpgradeQueryListener);
                    mHaveRetryPatchError = true;
                } else {
                    sendResultToCaller(appinfo);
                }
            }
        }

        private void adjustUpdateLevel(JsonPraserManager.AppUpdateInfo appinfo) {
            if (appinfo != null) {
                LogPrinter.print(INNER_TAG, "adjustUpdateLevel", "original upgrade level is", mapLevelString(appinfo.level));
                appinfo.level = adjustUpdateLevel(appinfo.level);
                // The ignore-level flag turns NOT_HANDLE into NORMAL_MODE. For example, HAND_MODE
                // on Wi-Fi maps to NOT_HANDLE and then becomes NORMAL_MODE.
                if (hasFlag(FLAG_SHOW_DIALOG_IGNORE_UPGRADE_LEVEL) && appinfo.level == NOT_HANDLE) {
                    appinfo.level = NORMAL_MODE;
                }

                LogPrinter.print(INNER_TAG, "adjustUpdateLevel", "adjust upgrade level is", mapLevelString(appinfo.level), "level:", appinfo.level);
            }
        }

        /**
         * Fills the decision fields for a caller that handles the result itself. Results with stat
         * 300, 301 or 303 only trigger a toast and leave those fields unchanged.
         */
        private void doBeforeUpdate(JsonPraserManager.AppUpdateInfo appinfo) {
            LogPrinter.print(INNER_TAG, "doBeforeUpdate");
            if (appinfo == null) {
                return;
            } else if (appinfo.stat == 300
                    || appinfo.stat == 301
                    || appinfo.stat == 303) {
                userModeToast("vivo_upgrade_query_failed", appinfo);
                return;
            } else if (appinfo.stat == 210){
                appinfo.needUpdate = true;

                // For stat 210, every level except Wi-Fi silent download shows a dialog. The
                // silent level shows one only when the package was already downloaded.
                if (appinfo.level != WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE) {
                    appinfo.willShowDialog = true;
                } else {

                    // For example, filename "app" checks DOWNLOAD_FILE_PATH + "app.apk" and the
                    // same path ending in ".patch"; either file is enough.
                    StringBuilder builder = new StringBuilder(40);
                    builder.append(UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH);
                    builder.append(appinfo.filename);
                    builder.append(".apk");
                    String destFileName = builder.toString();
                    boolean willShowDialogFlag = false;

                    // 安装包或差分包已下载时才弹框
                    if (FileHelperUtils.isFileExists(destFileName)
                            || FileHelperUtils.isFileExists(destFileName
                            .replace(".apk", ".patch"))) {
                        willShowDialogFlag = true;
                    }

                    appinfo.willShowDialog = willShowDialogFlag;
                }
            } else {
                // Any stat other than 210 and the failure codes, such as 200, means no update and
                // no dialog.
                appinfo.needUpdate = false;
                appinfo.willShowDialog = false;
            }

            LogPrinter
                    .print(INNER_TAG,"doBeforeUpdate", "appinfo.needUpdate:", appinfo.needUpdate,
                            "appinfo.willShowDialog", appinfo.willShowDialog);
        }

        /**
         * 根据当前网络类型调整升级等级，用户主动检查时按普通模式处理
         */
        private int adjustUpdateLevel(int infoLevel) {
            LogPrinter.print(INNER_TAG,"adjustUpdateLevel", "level:" + infoLevel);

            int adjustLevel = NOT_HANDLE;
            // A user check always ends at NORMAL_MODE, whatever the server level. Otherwise the
            // level depends on the connection type, and a type that is neither Wi-Fi nor mobile
            // gives NOT_HANDLE.
            if (hasFlag(FLAG_CHECK_BY_USER)) {
                adjustLevel = NORMAL_MODE;
            } else {
                int connectionType = NetWorkHelperUtils.getConnectionType(sContext);
                if (connectionType == ConnectivityManager.TYPE_WIFI) {
                    LogPrinter.print(INNER_TAG,"adjustUpdateLevel", "network is", "TYPE_WIFI");
                    adjustLevel = wifiLevelAdjust(infoLevel);
                } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                    LogPrinter.print(INNER_TAG,"adjustUpdateLevel", "network is", "TYPE_MOBILE");
                    adjustLevel = mobileNetWorkLevelAdjust(infoLevel);
                }
            }

            return adjustLevel;
        }

        /**
         * Used for logging only. Any value without a named level, including -1, prints as
         * NOT_HANDLE.
         */
        private String mapLevelString(int infoLevel) {
            if (NORMAL_MODE == infoLevel) {
                return "NORMAL_MODE";
            } else if (WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE == infoLevel) {
                return "WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE";
            } else if (FORCE_MODE == infoLevel) {
                return "FORCE_MODE";
            } else if (HAND_MODE == infoLevel) {
                return "HAND_MODE";
            } else if (WIFI_FORCE_MODE == infoLevel) {
                return "WIFI_FORCE_MODE";
            }

            return "NOT_HANDLE";
        }

        private int wifiLevelAdjust(int infoLevel) {
            LogPrinter.print(TAG, "wifiLevelAdjust:", infoLevel);

            int mappedLevel = NOT_HANDLE;
            // On Wi-Fi, WIFI_FORCE_MODE becomes FORCE_MODE, NORMAL_MODE and silent download stay
            // as they are, and HAND_MODE or an unknown value becomes NOT_HANDLE.
            if (infoLevel == WIFI_FORCE_MODE
                    || infoLevel == FORCE_MODE) {
                mappedLevel = FORCE_MODE;
            } else if (NORMAL_MODE == infoLevel) {
                mappedLevel = NORMAL_MODE;
            } else if (WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE == infoLevel) {
                mappedLevel = WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE;
            } else if (HAND_MODE == infoLevel) {
                mappedLevel = NOT_HANDLE;
            }

            return mappedLevel;
        }

        private int mobileNetWorkLevelAdjust(int infoLevel) {
            LogPrinter.print(INNER_TAG,"mobileNetWorkLevelAdjust:", infoLevel);

            int mappedLevel = NOT_HANDLE;
            // On mobile data, both Wi-Fi-only levels fall back to NORMAL_MODE, FORCE_MODE stays,
            // and HAND_MODE or an unknown value becomes NOT_HANDLE. For example, a silent-download
            // level of 2 becomes 1.
            if (infoLevel == NORMAL_MODE
                    || infoLevel == WIFI_FORCE_MODE || infoLevel == WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE) {
                mappedLevel = NORMAL_MODE;
            } else if (FORCE_MODE == infoLevel) {
                mappedLevel = FORCE_MODE;
            } else if (HAND_MODE == infoLevel) {
                mappedLevel = NOT_HANDLE;
            }

            return mappedLevel;
        }

        /**
         * Reports only for queries that do not update directly and that have a listener. In every
         * other case the result is only logged.
         */
        private void sendResultToCaller(Object obj) {
            if (!mInnerNeedDoUpdate && mInnerQueryListener != null) {
                mInnerQueryListener
                        .onUpgradeQueryResult((JsonPraserManager.AppUpdateInfo) obj);
                LogPrinter.print(INNER_TAG,"doQuery sendResultToCaller", "appinfo is",
                        (obj == null) ? "null" : "not null");
            } else {
                LogPrinter.print(INNER_TAG,"doQuery sendResultToCaller", "no listener, not send");
            }
        }

        /**
         * 判断当前的升级信息是否可以用差分升级
         *
         * @param appinfo 升级信息
         * @return boolean 差分信息有误时返回false
         */
        private boolean checkUpdateInfo(JsonPraserManager.AppUpdateInfo appinfo) {
            // Only patch responses are checked. A response with an empty patch field always
            // passes.
            if (appinfo != null && !TextUtils.isEmpty(appinfo.patch)) {
                int currentVersionCode = mCurrentPackageInfo.versionCode;
                // Every field must match. For example, with an installed versionCode of 100, a
                // patch from 100 to 105 with vercode 105 passes if the size and both hashes agree.
                // An oldVersionCode of 99 fails.
                if (appinfo.patchProperties == null
                        || appinfo.patchProperties.oldVersionCode != currentVersionCode
                        || appinfo.patchProperties.newVersionCode <= currentVersionCode
                        || appinfo.patchProperties.newVersionCode != appinfo.vercode
                        || appinfo.patchProperties.patchSize != appinfo.patchSize
                        || appinfo.patchProperties.patchMd5Hash != Md5Utils
                        .hashMd5(appinfo.patchMd5)
                        || getOldApkMd5Hash() != appinfo.patchProperties.oldMd5Hash) {
                    // The failure is marked as stat 301 on the info itself, so when it reaches the
                    // caller after the retry it carries that failure code.
                    appinfo.stat = 301;

                    LogPrinter.print(INNER_TAG, "checkUpdateInfo", appinfo);
                    LogPrinter.print(INNER_TAG, "checkUpdateInfo", "versionCode:",
                            currentVersionCode, "appinfo.vercode:", appinfo.vercode,
                            "appinfo.patchSize:", appinfo.patchSize,
                            "Md5Utils.hashMd5(appinfo.patchMd5):",
                            Md5Utils.hashMd5(appinfo.patchMd5),
                            "getOldApkMd5Hash():", getOldApkMd5Hash());
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 升级配置异常 class UpgradeContextNullException
     */
    public static class UpgradeContextNullException extends RuntimeException {
        /**
         * Thrown by initFlag when no context is stored. It is unchecked, so callers are not forced
         * to catch it.
         */
        public UpgradeContextNullException(String string) {
            super(string);
        }
    }

    /**
     * Called once a silent download has stopped after cancelUpgradeWork. It continues the
     * interrupted user check.
     */
    public class DownloadCanceledCallbackImpl
            implements OnSlientDownloadModeCanceledCallback {

        @Override
        public void onSlientDownloadModeCanceled() {
            LogPrinter.print(TAG, "onSlientDownloadModeCanceled");
            // The query runs again without updating directly, and its result goes to the listener
            // that doQueryProgress stored before it started the cancel.
            doRealUpdateProgress(false, mUpgradeQueryListener);
        }
    }
}
