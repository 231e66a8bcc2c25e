/*
 * Runs the upgrade prompt as a dialog-styled Activity that is driven from outside through a
 * Handler on the main looper. ACTIVITY_UPDATE takes a VivoUpgradeDialogInfo from the holder
 * returned by VivoUpgradeDialogInfo.getThreadLoaclInsatnce(), then either starts the Activity or
 * refreshes the live one; other codes recover, finish, clear state or move the progress bar.
 * Static fields carry state between instances and callers: the info in sVivoUpgradeDialogInfo, the
 * live instance in sActivitySelf, and the sActivityIsOk and sIsStopQuery flags. On creation the
 * layout is inflated and each widget is stored under an integer key and hidden. The info's maps
 * then choose which widgets show, their text, and their click listeners.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.download.DownloadAsyncTask;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.utils.ActivityUtils;
import com.vivo.upgradelibrary.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.NumberUtils;
import com.vivo.upgradelibrary.utils.RomVersionUtils;
import com.vivo.upgradelibrary.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class VivoUpgradeActivityDialog extends Activity implements View.OnClickListener {
    public static final String TAG = "VivoUpgradeActivityDialog";

    /**
     * Message codes for InternalHandler.handleMessage, where ACTIVITY_UPDATE through
     * PROGRESSBAR_UPDATE each pick one static handle* method.
     */
    public static final int ACTIVITY_UPDATE = 2;

    public static final int ACTIVITY_RECOVERY = 3;

    public static final int ACTIVITY_DESTROY = 4;

    public static final int ACTIVITY_REMOVE = 5;

    public static final int PROGRESSBAR_UPDATE = 6;

    public static final int ACTIVITY_DESTROY_CALLBACK = 7;

    public static final int ACTIVITY_FORCE_REMOVE_UPDATE = 8;

    /**
     * Boolean extra that startActivityDialog(true) adds on recovery; prepareDialogInfo reads it to
     * take the info from the holder and to finish an earlier instance.
     */
    public static final String INTENT_START_ACTIVITY_BACK_FLAG =
            "intent_start_activity_show_back_flag";

    /**
     * Compared with the helper context's package in isBrowser; for either name the negative button
     * keeps its layout text.
     */
    public static final String BROWSER_PACKAGE_NAME = "com.vivo.browser";

    public static final String BROWSER_PACKAGE_NAME2 = "com.android.browser";

    /**
     * Created lazily by getHandler and cleared by resetActivityState, so the next getHandler call
     * builds a fresh one.
     */
    private static InternalHandler sHandler = null;

    private TextView mTitleText;

    private TextView mVersionText;

    private TextView mVersionSizeText;

    private TextView mVersionDescriptionText;

    private TextView mVFunGuideTextView;

    private TextView mInstallMessageText;

    private TextView mDownTextTip;

    private TextView mPositiveBtn;

    private ViewGroup mPositiveBtnLayout;

    private TextView mNegativeBtn;

    private ViewGroup mNegativeBtnLayout;

    private TextView mMiddleBtn;

    private ViewGroup mMiddleBtnLayout;

    private ProgressBar mDownBar;

    private TextView mDownText;

    private ViewGroup mProgressBarLayout;

    /**
     * True between onStart and onStop; isForeground reads it only through the live, non-finishing
     * instance.
     */
    private boolean mIsForeground;

    private CheckBox mCheckBox = null;

    /**
     * Maps integer keys to widgets, using the same keys as the info's view and listener maps (for
     * example 1, 2 and 3 for the positive, middle and negative buttons).
     */
    private Map<Integer, View> mViewsMap = null;

    /**
     * Day count written to preferences when the checkbox is checked; it stays -1 until
     * getCheckBoxIgnoreDays sets it.
     */
    private int mKeyIgnoredDays = -1;

    /**
     * Dialog content kept across instances, so a recovered or restarted Activity can show it
     * again; handleRemoveActivityState clears it.
     */
    private static VivoUpgradeDialogInfo sVivoUpgradeDialogInfo = null;

    /**
     * Set as the last step of init and cleared by releaseSelf; getActivity also requires
     * sActivityIsOk before it returns this.
     */
    private static VivoUpgradeActivityDialog sActivitySelf = null;

    /**
     * Comes from the info's back-key state in updateViews; while false, onBackPressed does nothing
     * at all, so the back key never closes the dialog.
     */
    private boolean mBackKeyUsed = false;

    /**
     * Set before a start is requested (prepareDialogInfo, handleUpdateActivity) and cleared when
     * the tracked instance is destroyed or the state is reset.
     */
    private static AtomicBoolean sActivityIsOk = new AtomicBoolean(false);

    /**
     * Set through setStopQuery; onDestroy reads it to choose its auto-click rule and then always
     * clears it.
     */
    private static AtomicBoolean sIsStopQuery = new AtomicBoolean(false);

    /**
     * Held only between requestStoragePermission and the result, and dropped by releaseSelf, so a
     * result arriving after release reaches no one.
     */
    private static volatile OnStoragePermissionResultListener sStoragePermissionResultListener;

    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    /**
     * Registered in each onResume and unregistered in onDestroy, so it keeps listening while the
     * Activity sits in the background.
     */
    private InnerRecevier mInnerRecevier = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bottom-anchored window style is used only when the helper does not ask for a
        // centered dialog and RomVersionUtils.IS_REAL_ROM_4 is true.
        if (!UpgrageModleHelper.getInstance().isDialogGravityCenter() && RomVersionUtils.IS_REAL_ROM_4) {
            setRom4Style();
        }

        if (!UpgradeModleConfig.isUpgradeStarted()) {
            // super.onCreate is still called before finish, because Android requires it even for
            // an Activity that closes at once.
            super.onCreate(savedInstanceState);
            finish();
            LogPrinter.print(TAG, "upgrade not started,", "Activity finished");
        } else {
            // prepareDialogInfo marks the dialog active; on a recovery start, the earlier instance
            // is finished and its static pointer dropped, so init can register this one as the
            // only live dialog.
            boolean isFromNotification = prepareDialogInfo();
            if (isFromNotification && sActivitySelf != null) {
                sActivitySelf.finish();
                releaseSelf();
                LogPrinter.print(TAG, "former activity is finished");
            }
            super.onCreate(savedInstanceState);
            // Null when the recovery holder was empty or no info was ever stored; the Activity
            // then closes without inflating anything.
            if (sVivoUpgradeDialogInfo == null) {
                LogPrinter.print(TAG, "onCreate", "sVivoUpgradeDialogInfo is null");
                finish();
            } else {
                setContentView();
                init();
                LogPrinter.print(TAG, "onCreate sActivityIsOk：", sActivityIsOk.get(),
                        "task id:", getTaskId());
            }
        }
    }

    /**
     * Reads the dim amount from an internal dimension resource, anchors the window to the bottom,
     * and lifts it by 16dp plus an extra margin when the device reports hardware keys. Any
     * exception is logged and leaves the window settings already applied in place.
     */
    private void setRom4Style() {
        try {
            int vTypedValue = ExtendUtils.getVivoInternalDimensResId("vigour_dialog_dim_amount");
            TypedValue typedValue = new TypedValue();
            getResources().getValue(vTypedValue, typedValue, true);
            float dimAmount = typedValue.getFloat();

            final Window window = getWindow();
            window.setDimAmount(dimAmount);
            window.setGravity(Gravity.BOTTOM);
            int bottom = ExtendUtils.dip2px(getApplicationContext(), 16.0F);

            // When this property reads "1" the device has hardware keys, so the no-navigation-bar
            // margin resource is added to the bottom offset.
            String mWillNoCover = SystemUtils.getSystemProperties("qemu.hw.mainkeys", "0");
            if (mWillNoCover.equals("1")) {
                int no_navigation_bar = ExtendUtils
                        .getVivoInternalDimensResId("vigour_dialog_margin_bottom_no_navgationbar");
                bottom += getResources().getDimensionPixelSize(no_navigation_bar);
            }
            window.getAttributes().y = bottom;
        } catch (Exception e) {
            e.printStackTrace();
            LogPrinter.print(TAG, "setRom4Style error.", e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsForeground = true;
    }

    @Override
    public void onResume() {
        LogPrinter.print(TAG, "onResume sActivityIsOk：", sActivityIsOk.get());
        super.onResume();
        // A receiver left from an earlier resume is unregistered first, so the same Activity never
        // holds two registrations.
        if (mInnerRecevier != null) {
            unregisterReceiver(mInnerRecevier);
        }
        mInnerRecevier = new InnerRecevier();
        registerReceiver(mInnerRecevier, mHomeFilter);
        // The download keeps running while the dialog is hidden, so its notification is cancelled
        // and the bar is set from the current progress before the dialog shows.
        cancelNotification();
        setNewestProgressBeforeShow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogPrinter.print(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Leaves the current info in the holder so that getDialogDetailInfo can pick it up for a
        // later recovery start.
        VivoUpgradeDialogInfo.getThreadLoaclInsatnce().set(sVivoUpgradeDialogInfo);
    }

    @Override
    public void finish() {
        super.finish();
        LogPrinter.print(TAG, ">>>>>>finish", "isFinishing:", isFinishing());
    }

    @Override
    protected void onStop() {
        LogPrinter.print(TAG, ">>>>>>onStop");
        mIsForeground = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogPrinter.print(TAG, ">>>>>>onDestroy");
        super.onDestroy();
        // The statics are reset only when this is the tracked instance or none is tracked. For
        // example, after a recovery start the new instance has already set sActivitySelf, so the
        // old one's onDestroy leaves the new one's state alone.
        if (sActivitySelf == null || sActivitySelf == this) {
            resetActive();
            releaseSelf();
        }
        if (mInnerRecevier != null) {
            unregisterReceiver(mInnerRecevier);
        }
        int appSize = ActivityUtils.getApplicationActivityNum();
        LogPrinter.print(TAG, "onDestroy", "current activity num:", appSize);
        LogPrinter.print(TAG, "onDestroy", "sIsStopQuery:", sIsStopQuery.get());
        // Normally the positive button is clicked only when this is the app's last activity and
        // the download is not over. After setStopQuery it is clicked whatever the count, except in
        // force mode; either way the click runs the listener the info set for key 1.
        if (!sIsStopQuery.get()) {
            if (appSize <= 1) {
                if (!DownloadAsyncTask.isDownloadOver() && mPositiveBtn != null) {
                    mPositiveBtn.performClick();
                }
            }
        } else {
            if (mPositiveBtn != null && !DownloadAsyncTask.isDownloadOver()
                    && !UpgrageModleHelper.getInstance().isForceMode()) {
                mPositiveBtn.performClick();
            }
        }
        sIsStopQuery.set(false);
    }

    /**
     * With the back key enabled, the negative button's listener runs first, then the default back
     * handling finishes the Activity, and then a buried-point event carrying event code 12 and the
     * info's version, level and mode is posted.
     */
    public void onBackPressed() {
        if (mBackKeyUsed) {
            mNegativeBtn.performClick();
            super.onBackPressed();
            if (sVivoUpgradeDialogInfo != null) {
                VivoUpgradeBuriedPointHandlerThread.getHandler()
                        .obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                                new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
                                        12,
                                        sVivoUpgradeDialogInfo.getTargetVersion(),
                                        sVivoUpgradeDialogInfo.getUpgradeLevel(),
                                        sVivoUpgradeDialogInfo.getUserMode())).sendToTarget();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Forwards the multi-window change to the helper's callback, if one is registered.
        UpgrageModleHelper.OnActivityMultiWindowChangedCallback callback = UpgrageModleHelper
                .getInstance().getOnActivityMultiWindowChangedCallback();
        if (callback != null) {
            callback.OnActivityMultiWindowChanged(this, isInMultiWindowMode);
        }
        LogPrinter.print(TAG, "onMultiWindowModeChanged sdk:" + Build.VERSION.SDK_INT,
                "callback:" + callback);
    }

    /**
     * Double-checked creation under the class lock, bound to the main looper so every message
     * handler runs on the UI thread.
     */
    public static Handler getHandler() {
        if (sHandler == null) {
            synchronized (VivoUpgradeActivityDialog.class) {
                if (sHandler == null) {
                    sHandler = new InternalHandler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }

    /**
     * False when no instance is tracked or it is finishing; otherwise it returns that instance's
     * onStart/onStop flag.
     */
    public static boolean isForeground() {
        return sActivitySelf != null && !sActivitySelf.isFinishing() ? sActivitySelf.mIsForeground
                : false;
    }

    private static void releaseSelf() {
        sActivitySelf = null;
        sStoragePermissionResultListener = null;
    }

    public static boolean isActive() {
        return sActivityIsOk.get();
    }

    public static void setActive() {
        sActivityIsOk.set(true);
    }

    public static void resetActive() {
        sActivityIsOk.set(false);
    }

    public static void setStopQuery() {
        sIsStopQuery.set(true);
    }

    /**
     * Drops the handler, the tracked instance, the permission listener and the active flag in one
     * step.
     */
    public static void resetActivityState() {
        sHandler = null;
        releaseSelf();
        resetActive();
    }

    /**
     * getActivity returns null unless the active flag is set, so this finishes only a registered
     * dialog; the static reset then happens in onDestroy.
     */
    public static void closeDlgImmediately() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void setContentView() {
        // FEATURE_NO_TITLE has to be requested before any content is added. The decor's children
        // are then removed, and one of four layouts (night mode or not, with or without the ROM
        // flag) is inflated straight into the decor view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        root.removeAllViews();

        if (UpgrageModleHelper.isNightMode()) {
            // 如果是夜间模式
            if (RomVersionUtils.IS_REAL_ROM_4) {

                LayoutInflater.from(this).inflate(
                        getIdByName(this, "layout", "vivo_upgrade_browser_night_dialog_message_rom_4_0"), root, true);
            } else {
                LayoutInflater.from(this).inflate(
                        getIdByName(this, "layout", "vivo_upgrade_browser_night_dialog_message"), root, true);
            }
        } else {
            if (RomVersionUtils.IS_REAL_ROM_4) {

                LayoutInflater.from(this).inflate(
                        getIdByName(this, "layout", "vivo_upgrade_dialog_message_rom_4_0"), root , true);
            } else {
                LayoutInflater.from(this)
                        .inflate(getIdByName(this, "layout", "vivo_upgrade_dialog_message"), root,
                                true);
            }
        }
    }

    private boolean viewCanDebug() {
        boolean can = false;
        if (UpgradeModleConfig.isUpgradeStarted()) {
            try {
                can = ModifySharedPreferencesManager.getInstance()
                        .get("vivo_upgrade_prefs")
                        .getBoolean("debug_view", false);
            } catch (Exception e) {
                // If the first read throws, the preference manager is first initialized with this
                // Activity, the flag is read again and the manager is released, and that value is
                // returned.
                LogPrinter.print("UpgradeModeManager", "viewCanDebug", "again");
                ModifySharedPreferencesManager.getInstance().init(this);
                can = ModifySharedPreferencesManager.getInstance()
                        .get("vivo_upgrade_prefs")
                        .getBoolean("debug_view", false);
                ModifySharedPreferencesManager.getInstance().releaseManager();
                return can;
            }
            // once the preferences are readable the debug view is always allowed
            can = true;
        }
        return can;
    }

    /**
     * Views are looked up, keyed and hidden before the info is applied, and sActivitySelf is set
     * last, so handler messages reach only a fully built instance.
     */
    private void init() {
        setFinishOnTouchOutside(false);
        initWhiteView();
        fillInViewMap();
        restoreState();
        sActivitySelf = this;
    }

    private void initWhiteView() {
        // Every id looked up here must exist in all four layouts: getIdByName returns 0 for a
        // missing name, findViewById then gives null, and the later calls on that view throw.
        mTitleText = (TextView) findViewById(getIdByName(this, "id", "vivo_upgrade_title"));

        mVersionText = (TextView) findViewById(getIdByName(this, "id", "vivo_upgrade_version"));

        mVersionSizeText = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_version_size"));

        mVersionDescriptionText = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_message"));

        // The description scrolls only in landscape; in every orientation it is capped at 10 lines
        // with an ellipsis at the end.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVersionDescriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        mVersionDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
        mVersionDescriptionText.setMaxLines(10);

        mInstallMessageText = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_install_message"));
        mInstallMessageText.setText(getInstallMessage());

        mVFunGuideTextView = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_v_fun_guide"));

        mProgressBarLayout = (ViewGroup) findViewById(getIdByName(this, "id",
                "vivo_upgrade_download_progress_text"));
        mDownBar = (ProgressBar) findViewById(getIdByName(this, "id",
                "vivo_upgrade_update_dialog_download_progress_bar"));
        mDownText = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_update_dialog_download_progress"));
        // Starts the bar at 0 with the text "0.0%" until real progress arrives.
        resetProgressBar(null);
        mDownTextTip = (TextView) findViewById(getIdByName(this, "id",
                "vivo_upgrade_update_dialog_download_tip_text"));

        mCheckBox = (CheckBox) findViewById(
                getIdByName(this, "id", "vivo_upgrade_no_more_warning"));
        // Checking the box stores the day count from mKeyIgnoredDays and the start time.
        // Unchecking stores -1 and the latest-used time. If the label was never filled, the stored
        // count is whatever mKeyIgnoredDays last held.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String byDaysValue = "vivo_upgrade_pref_normal_mode_ignore_by_days";
                String muteStartTimeValue = "vivo_upgrade_pref_normal_mode_ignore_start_time";
                String muteLatestTimeValue = "vivo_upgrade_pref_normal_mode_lastest_used_time";
                if (isChecked) {
                    ModifySharedPreferencesManager.getInstance()
                            .get("vivo_upgrade_prefs")
                            .putInt(byDaysValue, mKeyIgnoredDays);
                    ModifySharedPreferencesManager.getInstance()
                            .get("vivo_upgrade_prefs")
                            .putLong(muteStartTimeValue, System.currentTimeMillis());

                    LogPrinter.print(TAG, "onCheckedChanged", mKeyIgnoredDays,
                            System.currentTimeMillis());
                } else {
                    // 如果用户选择显示对话框，则更新ByDays字段为-1
                    // 同时记录不再提示的最新时间
                    ModifySharedPreferencesManager.getInstance()
                            .get("vivo_upgrade_prefs")
                            .putInt(byDaysValue, -1);
                    ModifySharedPreferencesManager.getInstance()
                            .get("vivo_upgrade_prefs")
                            .putLong(muteLatestTimeValue, System.currentTimeMillis());
                }
            }
        });

        mPositiveBtnLayout = (ViewGroup) findViewById(getIdByName(this, "id",
                "vivo_upgrade_okBtnLayout"));

        mNegativeBtnLayout = (ViewGroup) findViewById(getIdByName(this, "id",
                "vivo_upgrade_cancelBtnLayout"));

        mMiddleBtnLayout = (ViewGroup) findViewById(getIdByName(this, "id",
                "vivo_upgrade_singleBtnLayout"));

        mPositiveBtn = (TextView) findViewById(getIdByName(this, "id", "vivo_upgrade_ok"));
        mNegativeBtn = (TextView) findViewById(getIdByName(this, "id", "vivo_upgrade_cancel"));
        mMiddleBtn = (TextView) findViewById(getIdByName(this, "id", "vivo_upgrade_singlebtn"));
    }

    /**
     * Fallback listener for buttons that have no listener in the info; the middle and negative
     * buttons close the dialog.
     */
    public void onClick(View v) {
        if (mPositiveBtn == v) {

        } else if (mMiddleBtn == v) {
            innerFinishActivity();
        } else if (mNegativeBtn == v) {
            innerFinishActivity();
        }
    }

    /**
     * The map is created once per instance and then rebuilt by resetDialogViews.
     */
    private void fillInViewMap() {
        if (mViewsMap == null) {
            mViewsMap = new HashMap<Integer, View>();
        }
        resetDialogViews();
    }

    private void restoreState() {
        if (sVivoUpgradeDialogInfo == null) {
            LogPrinter.print(TAG, "restoreState", "sVivoUpgradeDialogInfo is null");
        } else {
            LogPrinter.print(TAG, "restoreState", "sVivoUpgradeDialogInfo is not null");
            updateViews(sVivoUpgradeDialogInfo);
        }
    }

    /**
     * The info is stored statically so later starts reuse it. The back-key flag is refreshed,
     * visibility is applied before listeners, and a null info leaves the screen unchanged.
     */
    private void updateViews(VivoUpgradeDialogInfo info) {
        LogPrinter.print(TAG, "updateViews:", info);
        if (info == null) {
            LogPrinter.print(TAG, "VivoUpgradeDialogInfo is null, stop update views.");
        } else {
            sVivoUpgradeDialogInfo = info;
            mBackKeyUsed = sVivoUpgradeDialogInfo.getBackKeyState();
            praseViewsInfo(info);
            praseViewsListener(info);
        }
    }

    /**
     * releaseSelf runs before finish, so getActivity stops returning this instance at once.
     * onDestroy then finds sActivitySelf null and also clears the active flag.
     */
    private void innerFinishActivity() {
        releaseSelf();
        finish();
    }

    private void praseViewsInfo(VivoUpgradeDialogInfo info) {
        // showViews fills and reveals the keys present in the content; goneViews hides mapped keys
        // that are absent. On a later update, a key that dropped out of the content is hidden
        // again. A null map changes nothing.
        Map<Integer, String> content = info.getViewInfoMap();
        if (content != null) {
            showViews(content);
            goneViews(content);
        }
    }

    private void praseViewsListener(VivoUpgradeDialogInfo info) {
        Map<Integer, View.OnClickListener> listeners = info.getViewListenerMap();
        // positive, middle and negative buttons
        setButtonOnClickListener(1, listeners);
        setButtonOnClickListener(2, listeners);
        setButtonOnClickListener(3, listeners);
        // The guard matters because setButtonOnClickListener dereferences the mapped view, which
        // is null when the layout has no guide view; keys 1 to 3 are assumed always present.
        if (mVFunGuideTextView != null) {
            setButtonOnClickListener(12, listeners);
        }
    }

    /**
     * A listener from the info takes precedence; otherwise this Activity's onClick is used. For
     * example, a map holding only key 3 gives the negative button its own listener, while the
     * positive and middle buttons fall back to onClick.
     */
    private void setButtonOnClickListener(Integer viewId,
            Map<Integer, View.OnClickListener> listeners) {
        if (listeners != null) {
            View.OnClickListener listener = listeners.get(viewId);
            if (listener != null) {
                View view = mViewsMap.get(viewId);
                view.setOnClickListener(listener);
                return;
            }
        }
        mViewsMap.get(viewId).setOnClickListener(this);
    }

    /**
     * The bar's maximum is 100, and the text is the raw string plus ".0%": "45" shows a bar at 45
     * and the text "45.0%". A null or empty string resets the bar to 0 and "0.0%".
     */
    private void resetProgressBar(String progress) {
        mDownBar.setMax(100);
        if (!TextUtils.isEmpty(progress)) {
            mDownBar.setProgress(NumberUtils.getInt(progress));
            mDownText.setText(progress + ".0%");
        } else {
            mDownBar.setProgress(0);
            mDownText.setText("0.0%");
        }
        mDownBar.setVisibility(View.VISIBLE);
        mDownText.setVisibility(View.VISIBLE);
    }

    private void setNewestProgressBeforeShow() {
        // The progress is scaled to hundredths of a percent and the cast truncates: 0.4567 gives
        // 4567, so high is 45 and low is 67, shown as "45.67%".
        int progress = (int) (DownloadAsyncTask.getCurrentProgress() * 10000);
        updateProgressBar(progress / 100, progress % 100);
    }

    private void updateProgressBar(int high, int low) {
        mDownBar.setProgress(high);
        // Low is zero-padded to two digits, so (7, 5) reads "7.05%"; only high moves the bar.
        mDownText.setText(String.format("%d.%02d%%", high, low));
    }

    private void resetDialogViews() {
        // Clearing first lets this run again safely. Each key is then bound to its widget and
        // hidden, and the buttons are hidden through their enclosing layouts.
        mViewsMap.clear();

        resetView(8, mTitleText);

        resetView(9, mVersionText);

        resetView(11, mVersionSizeText);

        resetView(10, mProgressBarLayout);

        resetView(4, mDownTextTip);

        resetView(5, mVersionDescriptionText);

        resetView(6, mInstallMessageText);

        resetView(12, mVFunGuideTextView);

        resetView(7, mCheckBox);

        resetView(1, mPositiveBtn);

        resetView(2, mMiddleBtn);

        resetView(3, mNegativeBtn);

    }

    /**
     * Every registered view starts hidden; only keys present in the info's content are shown
     * later.
     */
    private void resetView(Integer detail, View view) {
        mViewsMap.put(detail, view);
        setViewVisbility(view, View.GONE);
    }

    /**
     * Keys with no registered widget are skipped inside mapWithActualView.
     */
    private void showViews(Map<Integer, String> content) {
        if (content != null) {
            Set<Map.Entry<Integer, String>> entries = content.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                mapWithActualView(entry.getKey(), entry.getValue());
            }
        }
    }

    private void goneViews(Map<Integer, String> content) {
        if (content != null) {
            for (Map.Entry<Integer, View> entry : mViewsMap.entrySet()) {
                if (!content.containsKey(entry.getKey())) {
                    setViewVisbility(entry.getValue(), View.GONE);
                }
            }
        }
    }

    private void mapWithActualView(Integer spcifyView, String value) {
        View view = mViewsMap.get(spcifyView);
        if (view != null) {
            // Plain text keys are set directly. Key 3 keeps its layout text for browser packages
            // but is still shown. Key 7 gets a day-count label, key 5 is parsed as HTML, and key
            // 10 sets the progress bar. Every mapped view ends up visible.
            switch (spcifyView) {
                case 2:
                case 1:
                case 6:
                case 11:
                case 4:
                case 9:
                case 8:
                case 12:
                    textviewShowText(view, value);
                    break;
                case 3:
                    if (!isBrowser()) {
                        textviewShowText(view, value);
                    }
                    break;
                case 7:
                    String ignoreDays = getCheckBoxIgnoreDays(value);
                    textviewShowText(view, ignoreDays);
                    break;
                case 5:
                    textviewShowText(view, getRichText(value));
                    break;
                case 10:
                    resetProgressBar(value);
                    break;
            }
            setViewVisbility(view, View.VISIBLE);
        }
    }

    /**
     * Checks the helper's context package, not this Activity's; without a context the result is
     * false.
     */
    private boolean isBrowser() {
        boolean isBrowser = false;
        String currentPackageName = null;
        if (UpgrageModleHelper.getContext() != null) {
            currentPackageName = UpgrageModleHelper.getContext().getPackageName();
        }
        if (!TextUtils.isEmpty(currentPackageName) && (
                currentPackageName.equals(BROWSER_PACKAGE_NAME) || currentPackageName
                        .equals(BROWSER_PACKAGE_NAME2))) {
            isBrowser = true;
        }
        return isBrowser;
    }

    /**
     * Empty text and views that are not TextViews are ignored, so the layout's default text stays.
     */
    private void textviewShowText(View view, CharSequence text) {
        if (view instanceof TextView) {
            if (!TextUtils.isEmpty(text)) {
                TextView tv = (TextView) view;
                tv.setText(text);
            }
        }
    }

    /**
     * Empty input yields "". If Html.fromHtml throws, null is returned, which textviewShowText
     * treats as empty, so the old text stays.
     */
    private CharSequence getRichText(String value) {
        CharSequence res = TextUtils.isEmpty(value) ? "" : null;
        if (!TextUtils.isEmpty(value)) {
            try {
                res = Html.fromHtml(value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * With dynamic days off, the count is fixed at 7 and the plain resource string is used. With
     * it on, "3" sets mKeyIgnoredDays to 3 and labels 3 days. "0" or a negative value is stored as
     * given but labelled 7 days. Empty input labels 7 and leaves mKeyIgnoredDays unchanged.
     * Non-numeric text makes parseInt throw NumberFormatException.
     */
    private String getCheckBoxIgnoreDays(String value) {
        int ignoreDay = 7;
        String ignoreDays = null;
        if (!UpgradeModleConfig.USE_DYNATIC_IGNORE_DAYS) {
            mKeyIgnoredDays = ignoreDay;
            ignoreDays = getResources().getString(
                    getIdByName(this, "string", "vivo_upgrade_no_notice_in_seven"));
        } else {
            if (!TextUtils.isEmpty(value)) {
                ignoreDay = Integer.parseInt(value);
                mKeyIgnoredDays = ignoreDay;
                if (ignoreDay > 0) {
                    ignoreDays = getTipString(ignoreDay);
                } else {
                    ignoreDays = getTipString(7);
                }
            } else {
                ignoreDays = getTipString(7);
            }
        }
        return ignoreDays;
    }

    /**
     * If the resource string contains "%s", the day count is formatted into it; otherwise the
     * number is put in front of the text, so 3 becomes "3" followed by the resource text.
     */
    private String getTipString(int ignoreDay) {
        LogPrinter.print(TAG, "getTipString", ignoreDay);
        String defaultStringString = getString(
                getIdByName(this, "string", "vivo_upgrade_no_notice_in_seven"));
        String formatedString = "";
        if (defaultStringString.contains("%s")) {
            LogPrinter.print(TAG, "getTipString with param.",
                    String.format(defaultStringString, ignoreDay));
            formatedString = String.format(defaultStringString, ignoreDay);
        } else {
            LogPrinter.print(TAG, "concat ignore day string", ignoreDay + defaultStringString);
            formatedString = ignoreDay + defaultStringString;
        }
        return formatedString;
    }

    /**
     * The marker sequence in the resource text is replaced with the application name read by
     * ApkSignatureUtils.
     */
    private String getInstallMessage() {
        String name = ApkSignatureUtils.getApplicationName(this);
        String message = getResources().getString(
                getIdByName(this, "string", "vivo_upgrade_app_down_complete"))
                .replace("+_++_+", name);
        return message;
    }

    /**
     * INVISIBLE is treated as GONE, other values are ignored, and button requests are redirected
     * to the buttons' layouts.
     */
    private void setViewVisbility(View view, int visibility) {
        if (view != null) {
            view = getView(view);
            switch (visibility) {
                case View.VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                case View.INVISIBLE:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The buttons sit inside layouts, so hiding a layout removes its button's whole area; any
     * other view is returned as it is.
     */
    private View getView(View view) {
        if (view == mPositiveBtn) {
            view = mPositiveBtnLayout;
        } else if (view == mNegativeBtn) {
            view = mNegativeBtnLayout;
        } else if (view == mMiddleBtn) {
            view = mMiddleBtnLayout;
        }
        return view;
    }

    private void cancelNotification() {
        LogPrinter.print(TAG, "cancelNotification");
        UpgradeWorkingBack.forceCancelNotification(this);
    }

    /**
     * The active flag is set first so handler messages see a live dialog. Only a recovery start
     * replaces the static info; other starts rely on the info stored by startActivityDialog(info).
     */
    private boolean prepareDialogInfo() {
        LogPrinter.print(TAG, "prepareDialogInfo", "intent:", getIntent(),
                "intent ertras:", getIntent().getExtras());
        setActive();
        boolean isFromNotification = false;
        if (getIntent().getBooleanExtra(INTENT_START_ACTIVITY_BACK_FLAG, false)) {
            sVivoUpgradeDialogInfo = getDialogDetailInfo();
            isFromNotification = true;
            LogPrinter
                    .print(TAG, "prepareDialogInfo", "sVivoUpgradeDialogInfo is",
                            sVivoUpgradeDialogInfo == null ? "null activity will be finished"
                                    : "not null");
        }
        return isFromNotification;
    }

    /**
     * Requests only on API 23 or later with a live, non-finishing dialog, using request code 0.
     * Otherwise the listener is not stored and is never called.
     */
    public static void requestStoragePermission(
            OnStoragePermissionResultListener storagePermissionResultListener) {

        if (Build.VERSION.SDK_INT >= 23 && getActivity() != null && !getActivity().isFinishing()) {
            LogPrinter.print(TAG, "requestStoragePermission.");
            sStoragePermissionResultListener = storagePermissionResultListener;
            getActivity().requestPermissions(
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            LogPrinter
                    .print(TAG, "sdk below 23, or activity not exist, abort permission request.");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The result is true only if every returned grant is PERMISSION_GRANTED, and an empty
        // permissions array makes it false. The listener is called once and then cleared.
        if (permissions != null) {
            boolean isGrantResult = permissions.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                LogPrinter.print(TAG, "permission", permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGrantResult = false;
                }
            }
            if (sStoragePermissionResultListener != null) {
                sStoragePermissionResultListener.onStoragePermissionResult(isGrantResult);
                sStoragePermissionResultListener = null;
            }
        }
    }

    /**
     * 此次默认context来自于library 强行传进需要取资源的context
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = 0;
        try {
            // getIdentifier returns 0 when no resource matches, and this method also returns 0 if
            // the lookup throws; callers get 0 for a missing name.
            id = context.getResources().getIdentifier(name, className, context.getPackageName());
        } catch (Exception e) {
            LogPrinter.print(TAG, "resource " + className + " " + name + " not found.");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * A tag with no matching string resolves to id 0, and getString then throws
     * Resources.NotFoundException; "error" is shown only when the resource text is empty.
     */
    public static void showToast(Context context, String tag) {
        if (!TextUtils.isEmpty(tag) && context != null) {
            String error = context.getString(getIdByName(context, "string", tag));
            error = TextUtils.isEmpty(error) ? "error" : error;
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main looper given by getHandler; codes without a case, and the handled codes
     * when no dialog is live, are dropped.
     */
    private static class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTIVITY_UPDATE:
                    VivoUpgradeDialogInfo info = getDialogDetailInfo();
                    handleUpdateActivity(info);
                    break;
                case ACTIVITY_RECOVERY:
                    handleRecoveryActivity();
                    break;
                case ACTIVITY_DESTROY:
                    handleFinishActivity();
                    break;
                case ACTIVITY_REMOVE:
                    handleRemoveActivityState();
                    break;
                case PROGRESSBAR_UPDATE:
                    // arg1 carries the whole percent and arg2 the hundredths, as in
                    // updateProgressBar.
                    int hight = msg.arg1;
                    int low = msg.arg2;
                    handleProgressbarUpdate(hight, low);
                    break;
            }
        }
    }

    /**
     * When the dialog is not active, it is marked active and started with the info; a null info
     * aborts the start. When it is active but no instance is registered yet, for example while it
     * is still starting, the update is dropped.
     */
    private static void handleUpdateActivity(VivoUpgradeDialogInfo info) {
        LogPrinter.print(TAG, "handleUpdateActivity");
        if (!isActive()) {
            setActive();
            startActivityDialog(info);
        } else {
            VivoUpgradeActivityDialog activity = getActivity();
            if (activity == null) {
                LogPrinter.print(TAG, "handleUpdateActivity", "return");
                return;
            } else {
                activity.updateViews(info);
            }
        }
    }

    private static void handleProgressbarUpdate(int hight, int low) {
        VivoUpgradeActivityDialog activity = getActivity();
        if (activity != null) {
            activity.updateProgressBar(hight, low);
        }
    }

    private static void handleFinishActivity() {
        LogPrinter.print(TAG, "handleFinishActivity");
        VivoUpgradeActivityDialog activity = getActivity();
        if (activity != null) {
            LogPrinter.print(TAG, "handleFinishActivity finish activity");
            activity.innerFinishActivity();
        }
    }

    public static void handleRemoveActivityState() {
        LogPrinter.print(TAG, "handleRemoveActivityState");
        sVivoUpgradeDialogInfo = null;
    }

    /**
     * Does nothing if a dialog is live. Otherwise the info is put back in the holder, and the
     * recovery start makes the new instance's prepareDialogInfo take it.
     */
    private static void handleRecoveryActivity() {
        LogPrinter.print(TAG, "handleRecoveryActivity");
        VivoUpgradeActivityDialog activity = getActivity();
        if (activity != null) {
            LogPrinter.print(TAG, "handleRecoveryActivity", "getActivity is not null");
            return;
        } else {
            VivoUpgradeDialogInfo.getThreadLoaclInsatnce().set(sVivoUpgradeDialogInfo);
            startActivityDialog(true);
        }
    }

    /**
     * A null info aborts the start. Otherwise the info is stored statically first, so the new
     * instance's onCreate finds it.
     */
    private static void startActivityDialog(VivoUpgradeDialogInfo info) {
        LogPrinter.print(TAG, "startActivityDialog", "with info");
        if (info == null) {
            LogPrinter.print(TAG, "startActivityDialog fail", "content is null");
            return;
        }
        sVivoUpgradeDialogInfo = info;
        startActivityDialog(false);
    }

    private static void startActivityDialog(boolean isRecovery) {
        LogPrinter.print(TAG, "startActivityDialog", isRecovery);
        Intent in = new Intent(UpgrageModleHelper.getContext(), VivoUpgradeActivityDialog.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the helper's context,
        // which need not be an Activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isRecovery) {
            in.putExtra(INTENT_START_ACTIVITY_BACK_FLAG, true);
        }
        UpgrageModleHelper.getContext().startActivity(in);
    }

    private static VivoUpgradeActivityDialog getActivity() {
        return isActive() && sActivitySelf != null ? sActivitySelf : null;
    }

    /**
     * Reads and clears the holder, so each stored info is taken at most once.
     */
    private static VivoUpgradeDialogInfo getDialogDetailInfo() {
        VivoUpgradeDialogInfo info = (VivoUpgradeDialogInfo) VivoUpgradeDialogInfo.getThreadLoaclInsatnce().get();
        if (info != null) {
            VivoUpgradeDialogInfo.getThreadLoaclInsatnce().remove();
        }
        return info;
    }

    public static boolean isDialogInfoExists() {
        return sVivoUpgradeDialogInfo != null;
    }

    public interface OnStoragePermissionResultListener {
        void onStoragePermissionResult(boolean result);
    }

    /**
     * 监听HOME键的广播
     */
    public static class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        public InnerRecevier() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogPrinter.print(TAG, "InnerRecevier", intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    int appSize = ActivityUtils.getApplicationActivityNum();
                    LogPrinter.print(TAG, "InnerRecevier HomeKey", "current activity num:", appSize);
                    if (appSize <= 1) {
                        VivoUpgradeDialogInfo.getThreadLoaclInsatnce()
                                .set(sVivoUpgradeDialogInfo);
                        getHandler().obtainMessage(ACTIVITY_DESTROY).sendToTarget();
                    }
                }
            }
        }

    }
}
