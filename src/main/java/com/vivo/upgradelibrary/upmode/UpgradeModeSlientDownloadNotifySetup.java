/*
 * Runs a silent upgrade. A check starts only when no earlier silent run is in progress. Where the
 * base flow would show the pre-download dialog, the package is downloaded without UI if storage
 * permission is granted, and a package already on disk leads to an install dialog. A static flag
 * shared by all instances marks whether the previous run is over; the paths that end a run set it
 * again, either directly or through the overridden invokeDownloadCanceledCallback. The prepare and
 * progress callbacks do nothing, while the failure, low-disk, no-network and post-download
 * callbacks end the run through that callback.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;
import android.view.View;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.PackageUtils;

/**
 * 模式2:静默下载升级包，本地已有升级包时提示用户安装
 */
public class UpgradeModeSlientDownloadNotifySetup extends UpgradeModeBase {
    private static final String TAG = "UpgradeModeSlientDownloadNotifySetup";
    public static final int mModeLevel = 2;

    /**
     * Static, so one guard covers every instance in the process. True means no silent run is in
     * progress; it starts true so the first check can run.
     */
    private static boolean sProgressOver = true;

    public UpgradeModeSlientDownloadNotifySetup(Context context, JsonPraserManager.AppUpdateInfo appinfo, int flag) {
        super(context, appinfo, flag);

        LogPrinter.print(TAG, "UpgradeModeSlientDownloadNotifySetup constructor");
    }

    @Override
    protected void doCheckBeforeDownload(){
        // A check made while a run is in progress returns without doing anything. Otherwise the
        // flag is cleared before the base check starts.
        if (!isFormerProgressOver()) {
            LogPrinter.print(TAG, "doCheckBeforeDownload",
                    "former slient progress is still going, return");
        }else{
            resetOverState();
            super.doCheckBeforeDownload();
        }
    }

    @Override
    protected void showDialogFileAlreadyExistsAfterCheck(final String filepath) {
        LogPrinter.print(TAG, "showDialogFileAlreadyExistsAfterCheck",filepath);
        // Calls the base callback directly, so the flag is set here only when it returns true. On
        // false, the dialog is shown and the flag stays cleared until one of its two buttons is
        // clicked.
        if(super.invokeDownloadCanceledCallback()){
            setOverState();
            LogPrinter.print(TAG, "showDialogFileAlreadyExistsAfterCheck",
                    "slient download mode has been canceled");
        }else {
            VivoUpgradeDialogInfo updateInfo = getDefaultVivoUpgradeDialogInfo(true);
            updateInfo.addViewInfo(8,
                    willBeReplaceBymDialogStringMap("本地新版本"));
            updateInfo.addViewInfo(6,
                    willBeReplaceBymDialogStringMap("本地检测到新版本"));
            updateInfo.addViewInfo(5,
                    mAppUpdateInfo.description);

            updateInfo.addViewInfo(1, willBeReplaceBymDialogStringMap("安装"));
            updateInfo.addViewInfo(3,
                    willBeReplaceBymDialogStringMap("下次再说"));

            updateInfo.addViewListener(1,
                    new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//点击安装按钮
                            setOverState();
                            installApk(filepath);
                        }
                    }, getUpgradeModeCode(), 1));
            updateInfo.addViewListener(3,
                    new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//点击下次再说按钮
                            setOverState();
                            closeDialog();
                        }
                    }, getUpgradeModeCode(), 3));
            showDialog(updateInfo);
        }
    }

    @Override
    protected void showDialogBeforeDownload(boolean needCheckStorage) {
        if(super.invokeDownloadCanceledCallback()){
            setOverState();
            LogPrinter.print(TAG, "showDialogBeforeDownload",
                    "slient download mode has been canceled");
        }else{
            // Without storage permission, the run ends with no download.
            if(ExtendUtils.hasStoragePermission(mContext)){
                doDownload(true);
            }else{
                LogPrinter.print(TAG, "silent download, no storage permission, abort download.");
                setOverState();
            }
        }
    }

    @Override
    protected int getUpgradeModeCode() {
        return 2;
    }

    @Override
    public void handleNoneNetWork() {
        invokeDownloadCanceledCallback();
    }

    @Override
    public void onDownloadTaskPrepare() {
        //do nothing
    }

    @Override
    public void onDownloadTaskProgressUpdate(float progress) {
        //do nothing
    }

    @Override
    public void onDownloadTaskNetWorkFailed(final int trynums) {
        invokeDownloadCanceledCallback();
    }

    @Override
    public void onDownloadTaskCanceled() {
        invokeDownloadCanceledCallback();
    }

    @Override
    public void onDownloadTaskLowDisk(long needSpace) {
        invokeDownloadCanceledCallback();
    }

    /**
     * After a silent download no dialog is shown; the run ends through the cancel callback.
     */
    @Override
    protected void showDialogAfterDownload(String md5) {
        invokeDownloadCanceledCallback();
    }

    @Override
    protected boolean installApk(String filePath) {
        super.installApk(filePath);
        return PackageUtils.installNormal(mContext,filePath);
    }

    /**
     * Clears the in-progress state before delegating, so every callback above that routes here
     * also ends the run.
     */
    @Override
    protected boolean invokeDownloadCanceledCallback() {
        setOverState();
        return super.invokeDownloadCanceledCallback();
    }


    private static void setOverState(){
        sProgressOver = true;
    }

    private static void resetOverState(){
        sProgressOver = false;
    }

    public static boolean isFormerProgressOver() {return sProgressOver;}
}
