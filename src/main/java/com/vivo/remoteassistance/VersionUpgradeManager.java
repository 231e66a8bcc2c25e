/*
 * Routes app-upgrade checks to the upgrade library by check type. Home-key and settings-icon
 * events save and restore upgrade state, a user check shows a cancellable progress dialog before
 * querying, launch starts the library's update flow, and quit stops the query. Two static flags
 * carry state between calls: sNeedRecory links saveState to the later recoveryState, and
 * sCancelQuery links the dialog's cancel listener to the query result callback. The public entry
 * points are synchronized on the class.
 */
package com.vivo.remoteassistance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vivo.remoteassistance.util.ResourceUtils;
import com.vivo.remoteassistance.widget.VUpgradeProgressDialog;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager;

public class VersionUpgradeManager {
    private static final String TAG = "Upgrade";

    public static final int CHECK_UPDATE_HOME_KEY_DISPARE = 0; // 按了Home键
    public static final int CHECK_UPDATE_HOME_ICON_ENTER = 1; // 设置界面点击了升级图标进入
    public static final int CHECK_UPDATE_USER = 2; // 用户点击了检测更新
    public static final int CHECK_UPDATE_LAUNCH = 3; // 进入启动界面
    public static final int CHECK_UPDATE_QUIT = 4; // 退出界面

    /**
     * Set from the library's save result and cleared after one recovery, so each successful save
     * allows at most one restore.
     */
    private static boolean sNeedRecory = false;
    /**
     * Set when the progress dialog is cancelled, so the pending query result is dropped instead of
     * starting a download.
     */
    private static boolean sCancelQuery = false;
    /**
     * Default exit callback with an empty body, used by the two-argument overload.
     */
    private static final UpgrageModleHelper.OnExitApplicationCallback sExitCallBack =
                new UpgrageModleHelper.OnExitApplicationCallback() {

        @Override
        public void OnExitApplication() { }

    };

    public static synchronized void versionUpgradeCheck(Context context, int checkType,
                UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        // A null context makes the call a no-op for every check type, even those that never use
        // the context.
        if (context == null)
            return;
        Log.d(TAG, "checkType = " + checkType);
        switch (checkType) {
        case CHECK_UPDATE_HOME_KEY_DISPARE:// 按了Home键
            saveState();
            break;
        case CHECK_UPDATE_HOME_ICON_ENTER:// 设置界面的版本升级图标点击进入
            recoveryState();
            break;
        case CHECK_UPDATE_USER:// 用户点击检测更新，弹窗
            // The number selects the upgrade configuration through UpgradeConfigure.getConfigure.
            userUpgradeCheck(context, 67108864,
                    exitCallback);
            break;
        case CHECK_UPDATE_LAUNCH:// 启动检测结果
            lauchUpgradeCheck(context, 4,
                    exitCallback);
            break;
        case CHECK_UPDATE_QUIT:// 退出升级界面
            quitCheck();
            break;
        default:
            break;
        }
    }

    public static synchronized void versionUpgradeCheck(Context context, int checkType) {
        versionUpgradeCheck(context, checkType, sExitCallBack);
    }

    private static void saveState() {
        UpgrageModleHelper.getInstance();
        // The return value decides whether a later settings-icon entry restores anything.
        sNeedRecory = UpgrageModleHelper.tryToSaveUpgradeState();
    }

    private static void quitCheck() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    private static void recoveryState() {
        if (sNeedRecory) {
            UpgrageModleHelper.getInstance();
            UpgrageModleHelper.tryToRecoveryUpgrade();
            sNeedRecory = false;
        }
    }

    private static void userUpgradeCheck(Context context, int entryType,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        final VUpgradeProgressDialog dlg = VUpgradeProgressDialog.show(context, "",
                ResourceUtils.getString(R.string.upgrade_checking));
        // Reset before the listener is attached, so a cancel from an earlier dialog cannot
        // suppress this query.
        sCancelQuery = false;
        dlg.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                sCancelQuery = true;
            }
        });
        UpgrageModleHelper.setNightMode(false);
        UpgrageModleHelper.getInstance().doQueryProgress(context,
                UpgradeConfigure.getConfigure(entryType),
                new UpgrageModleHelper.OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo updateInfo) {
                        // A cancelled check stops the query and leaves the dialog alone, since the
                        // cancel already closed it.
                        if (sCancelQuery) {
                            UpgrageModleHelper.getInstance().doStopQuery();
                        } else {
                            // The dialog is closed before the download flow starts.
                            dismissDialog(dlg);
                            UpgrageModleHelper.getInstance().doDownloadProgress(updateInfo);
                        }
                    }
                }, exitCallback);
    }

    private static void lauchUpgradeCheck(Context context, int entryType,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        UpgrageModleHelper.setNightMode(false);
        UpgrageModleHelper.getInstance().doUpdateProgress(context,
                UpgradeConfigure.getConfigure(entryType), exitCallback);
    }

    private static boolean showDialog(Dialog dialog) {
        if (dialog != null) {
            Activity activity = getDialogActivity(dialog);
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
                return true;
            }
        }
        return false;
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            Log.e(TAG, "dismissDialog dlg fail");
            return;
        }

        Activity activity = getDialogActivity(dialog);
        // Dismissing only while the owning activity is alive; otherwise the failure is just
        // logged.
        if (activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        } else {
            Log.e(TAG, "dismissDialog activity fail");
        }
    }

    /**
     * Unwraps ContextWrapper layers from the dialog's context until an Activity appears. A context
     * that is neither a wrapper nor an Activity, or a null base context, ends the search with
     * null. For example, a theme wrapper around an Activity yields that Activity after one unwrap.
     */
    private static Activity getDialogActivity(Dialog dialog) {
        Activity activity = null;
        Context context = dialog.getContext();
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }
        return activity;
    }
}
