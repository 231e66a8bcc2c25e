/*
 * Builds the dialogs for the mode that UpgradeModeInstanceFactory registers under code 3, and
 * every button wired here ends the app, either by installing the package or by exiting. Each
 * dialog method starts from the base's default dialog info, fills numbered views with text from
 * willBeReplaceBymDialogStringMap or the update description, and attaches click listeners wrapped
 * in BuriedPointOnClickListenerProxy under the same number before calling showDialog. The base's
 * download callbacks either redisplay a dialog or exit: low disk returns to the pre-download
 * dialog, prepare shows a cancel-only dialog, and a cancelled task exits.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;
import android.view.View;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.PackageUtils;

/** 
 * 强制升级
 */
public class UpgradeModeForce extends UpgradeModeBase {
    /**
     * Same value as the key under which UpgradeModeInstanceFactory maps this class, and handed to
     * every listener proxy below through getUpgradeModeCode.
     */
    public static final int mModeLevel = 3;
    public static final String TAG = "UpgradeModeForce";
    
    /** 
     * Constructor
     * 
     * @param context
     * @param appinfo
     * @param upgradeMode
     */
    public UpgradeModeForce(Context context, JsonPraserManager.AppUpdateInfo appinfo, int upgradeMode) {
        // The factory finds this constructor by reflection using its exact (Context,
        // AppUpdateInfo, int) signature, so changing the parameters breaks creation of this mode.
        super(context, appinfo, upgradeMode);
        LogPrinter.print(TAG, "UpgradeModeForce constructor");
    }

    @Override
    protected int getUpgradeModeCode() {
        return mModeLevel;
    }

    @Override
    protected void showDialogFileAlreadyExistsAfterCheck(final String filepath) {
        LogPrinter.print(TAG, "showDialogFileAlreadyExistsAfterCheck", filepath);
        // Shown when a package already exists at filepath, so no download is needed: view 1
        // installs that file and view 3 exits without it.
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo();
        updateInfo.addViewInfo(8,
                willBeReplaceBymDialogStringMap("本地新版本"));
        updateInfo.addViewInfo(6,
                willBeReplaceBymDialogStringMap("本地检测到新版本"));
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        updateInfo.addViewInfo(1,
                willBeReplaceBymDialogStringMap("更新"));
        updateInfo.addViewInfo(3,
                willBeReplaceBymDialogStringMap("退出"));
        // The proxy's last argument repeats the view number the listener is attached to, so each
        // click is reported with this mode's code and that view number.
        BuriedPointOnClickListenerProxy installAPkListener =
                new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApk(filepath);
                    }
                }, getUpgradeModeCode(), 1);
        updateInfo.addViewListener(1, installAPkListener);
        BuriedPointOnClickListenerProxy myclickListener =
                new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 3);
        updateInfo.addViewListener(3, myclickListener);
        showDialog(updateInfo);
    }

    @Override
    protected void showDialogBeforeDownload(boolean showWifiDownTip) {
        LogPrinter.print(TAG, "showDialogBeforeDownload");
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo();
        // The network-failure text under view 4 appears only when the caller asks for it, and
        // onDownloadTaskLowDisk passes false, so that redisplay shows no network message.
        if (showWifiDownTip) {
            updateInfo.addViewInfo(4,
                    willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
        }
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        updateInfo.addViewInfo(1,
                getDownloadTipString(willBeReplaceBymDialogStringMap("更新")));
        updateInfo.addViewInfo(3,
                willBeReplaceBymDialogStringMap("退出"));
        tryAddVFunGuide(updateInfo);
        BuriedPointOnClickListenerProxy myclickListener = new BuriedPointOnClickListenerProxy(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogPrinter.print(TAG, "showDialogBeforeDownload TEXTVIEW_BUTTON_RIGHT_CANCEL onClick");
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 3);
        // Only view 3 gets a listener here, and it exits with false, the value every non-install
        // exit in this class uses, while installApk exits with true.
        updateInfo.addViewListener(3, myclickListener);
        showDialog(updateInfo);
    }

    @Override
    protected void showDownloadTaskNetWorkFailedDialog(boolean goToApplicationDetail) {
        // The labels change to retry and cancel, but cancel still exits the app;
        // goToApplicationDetail is passed unchanged to the two-argument showDialog.
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo(false);
        updateInfo.addViewInfo(4,
                willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        updateInfo.addViewInfo(1,
                getDownloadTipString(willBeReplaceBymDialogStringMap("重新下载")));
        updateInfo.addViewInfo(3,
                willBeReplaceBymDialogStringMap("取消"));
        tryAddVFunGuide(updateInfo);
        BuriedPointOnClickListenerProxy myclickListener = new BuriedPointOnClickListenerProxy(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 3);
        updateInfo.addViewListener(3, myclickListener);
        showDialog(updateInfo, goToApplicationDetail);
    }

    @Override
    public void onDownloadTaskLowDisk(long neededSize) {
        // Runs the base handling first, then shows the pre-download dialog again, so the user can
        // only retry the update or exit.
        super.onDownloadTaskLowDisk(neededSize);
        showDialogBeforeDownload(false);
    }

    @Override
    public void onDownloadTaskPrepare() {
        LogPrinter.print(TAG, "onDownloadTaskPrepare");
        VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo();
        updateInfo.addViewInfo(5, mAppUpdateInfo.description);
        updateInfo.addViewInfo(2,
                willBeReplaceBymDialogStringMap("取消下载"));
        // View 10 is added with no text, and the dialog's only action is the cancel button on view
        // 2.
        updateInfo.addViewInfo(10, null);
        BuriedPointOnClickListenerProxy cancleClick =
                new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the download first and only then leaves the app.
                        cancleDownload();
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 2);
        updateInfo.addViewListener(2,
                cancleClick);
        showDialog(updateInfo);
    }

    @Override
    public void onDownloadTaskCanceled() {
        // A cancelled download gives this mode no path to continue, so the app exits.
        exitApp(false);
    }

    @Override
    protected boolean installApk(String filePath) {
        // Runs the base force-install step, starts installation through PackageUtils and exits
        // with true; the method returns true whatever either install step did.
        super.installApkForce(filePath);
        PackageUtils.installNormal(mContext, filePath);
        exitApp(true);
        return true;
    }
}
