/*
 * Static entry point that maps an action code to a call on the upgrade helper singleton. Launch
 * and user checks each build a configuration from fixed flags. The home-key and icon codes save
 * and restore state through a shared flag, and quit stops the query. The two-argument overload
 * supplies a callback that ends the whole process. The dialog helpers find a dialog's activity and
 * act only while it is not finishing.
 */
package com.vivo.upgrade.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager;

public class VersionUpgradeManager {
    private static final String TAG = "VivoBrowser.VersionUpgradeManager";
    /**
     * Action codes read by versionUpgradeCheck; any other value is ignored.
     */
    public static final int CHECK_UPDATE_HOME_KEY_DISPARE = 0x00000000;
    public static final int CHECK_UPDATE_HOME_ICON_ENTER = 0x00000001;
    public static final int CHECK_UPDATE_USER = 0x00000002;
    public static final int CHECK_UPDATE_LAUNCH = 0x00000003;
    public static final int CHECK_UPDATE_QUIT = 0x00000004;


    /**
     * Set by saveState from the helper's answer and cleared once recoveryState has acted on it.
     */
    private static boolean sNeedRecory = false;
	private static final UpgrageModleHelper.OnExitApplicationCallback sExitCallBack = new UpgrageModleHelper.OnExitApplicationCallback() {

    @Override
    public void OnExitApplication() {
        try {
            System.exit(0);
        } catch (Exception e) {
        }
    }
};
	/**
	 * The class-level lock keeps two dispatches from running at once; a null context returns
	 * before any action, including the state actions that do not use it.
	 */
	public static synchronized void versionUpgradeCheck(final Context context, final int action, final UpgrageModleHelper.OnExitApplicationCallback callback) {
		if(null == context){
			return;
		}
		switch (action) {
        case CHECK_UPDATE_LAUNCH:
            lauchUpgradeCheck(context, 4, callback);
            break;
        case CHECK_UPDATE_USER:
            userUpgradeCheck(context, 67108864, callback);
            break;
        case CHECK_UPDATE_HOME_KEY_DISPARE:
            saveState();
            break;
        case CHECK_UPDATE_HOME_ICON_ENTER:
            recoveryState();
            break;
        case CHECK_UPDATE_QUIT:
            quitCheck();
            break;
        default:
            break;
		}
	}
	
	public static synchronized void versionUpgradeCheck(final Context context,final int action) {
		versionUpgradeCheck(context, action,sExitCallBack);
	}

	
	/**
	 * Overwrites any earlier result, so a later save that returns false cancels a pending
	 * recovery.
	 */
	public static void saveState(){
	    sNeedRecory = UpgrageModleHelper.getInstance().tryToSaveUpgradeState();
	}
	
	private static void quitCheck(){
	    UpgrageModleHelper.getInstance().doStopQuery();
	}
	
	public static void recoveryState(){
		if(sNeedRecory){
		    UpgrageModleHelper.getInstance().tryToRecoveryUpgrade();
		    sNeedRecory = false;
		}
	}

    /**
     * Queries first, and the listener passes the result on to the download step only when the
     * helper reports one; the launch path instead hands everything to doUpdateProgress in one
     * call.
     */
    private static void userUpgradeCheck(Context context, int flags, UpgrageModleHelper.OnExitApplicationCallback callback) {
        UpgradeConfigure config = UpgradeConfigure.getConfigure(flags);
        UpgrageModleHelper.getInstance().doQueryProgress(context, config, new UpgrageModleHelper.OnUpgradeQueryListener() {

            @Override
            public void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo queryData) {
                UpgrageModleHelper.getInstance().doDownloadProgress(queryData);
            }
        }, callback);
    }

    private static void lauchUpgradeCheck(Context context, int flags, UpgrageModleHelper.OnExitApplicationCallback callback) {
        UpgradeConfigure config = UpgradeConfigure.getConfigure(flags);
        UpgrageModleHelper.getInstance().doUpdateProgress(context, config, callback);
    }

    @SuppressWarnings("unused")
    private static boolean showDialog(Dialog dlg) {
        boolean success = false;
        if (dlg != null) {
            Activity activity = getDialogActivity(dlg);
            if (activity != null && !activity.isFinishing()) {
                dlg.show();
                success = true;
            }
        }
        return success;
    }

    private static void dismissDialog(Dialog dlg) {
        if (dlg != null) {
            Activity activity = getDialogActivity(dlg);
            if (activity != null && !activity.isFinishing()) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Follows getBaseContext links until an Activity appears: a dialog built on a theme wrapper
     * around an activity resolves in one step, and a chain that ends in a context that is not a
     * wrapper gives null.
     */
    private static Activity getDialogActivity(Dialog dlg) {
        Context context = dlg.getContext();
        Activity activity = null;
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
