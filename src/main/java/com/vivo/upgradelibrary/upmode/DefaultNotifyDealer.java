/*
 * Builds the Android notifications shown for download progress and failure. The constructor picks
 * a small-icon drawable for the platform and reads the application name once. Each create method
 * starts from getNotificationBuilder, adds progress or an error text, and builds the result with
 * build() on API 16 and later or getNotification() below that. updateAppName refreshes the title
 * used by later notifications.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.RomVersionUtils;

public class DefaultNotifyDealer implements NotifyDealer {

    private static final String TAG = "DefaultNotifyDealer";

    protected final Context mContext;

    private final int mSmallIconResId;

    private String mApplicationName;

    public DefaultNotifyDealer(Context context) {
        LogPrinter.print(TAG, "create DefaultNotifyDealer instance.");
        mContext = context;
        // Checked in order: the Android 8 icon wins even when the ROM 3 flag is also set, and the
        // default icon is used only when neither applies.
        if (AndroidSdkVersion.isUpAndroid8()) {
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(mContext, "drawable",
                    "vivo_upgrade_download_notification_icon_android8");
        } else if (RomVersionUtils.IS_REAL_ROM_3) {
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(mContext, "drawable",
                    "vivo_upgrade_download_notification_icon_rom3");
        } else {
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(mContext, "drawable",
                    "vivo_upgrade_download_notification_icon");
        }

        updateAppName();
    }

    public void updateAppName() {
        mApplicationName = ApkSignatureUtils.getApplicationName(mContext);
        LogPrinter.print(TAG, "createNotification application name :", mApplicationName);
    }

    @Override
    public Notification createNotification(int max) {
        Notification.Builder builder = getNotificationBuilder();
        // Progress starts at 0 out of a fixed maximum of 100 whatever the argument is.
        builder.setProgress(100, 0, false).setContentInfo("0%");
        // On Android 7 and later the percentage also goes into the sub text.
        if (AndroidSdkVersion.isUpAndroid7()) {
            builder.setSubText("0%");
        }
        // Notification.Builder.build() exists only from API 16 (Jelly Bean), so older versions use
        // getNotification().
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? builder.build() : builder.getNotification();
        return notification;
    }

    @Override
    public Notification createUpdateNotification(int progressIntValue) {
        Notification.Builder builder = getNotificationBuilder();
        // progressIntValue is read against the fixed maximum of 100; for example 42 draws the bar
        // at 42/100 and shows "42%", and an explicit empty line of content text is set.
        builder.setProgress(100, progressIntValue, false)
                .setContentInfo(progressIntValue + "%")
                .setContentText("");
        if (AndroidSdkVersion.isUpAndroid7()) {
            builder.setSubText(progressIntValue + "%");
        }
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? builder.build() : builder.getNotification();
        return notification;
    }

    @Override
    public Notification createFailedNotification(String title) {
        String failedTip = ExtendUtils.getTipString(mContext, title,
                "error");
        Notification.Builder builder = getNotificationBuilder();
        builder.setContentText(failedTip);
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? builder.build() : builder.getNotification();
        return notification;
    }

    private Notification.Builder getNotificationBuilder() {
        Notification.Builder builder = new Notification.Builder(mContext);
        // Every notification opens the ExtendUtils click intent and dismisses itself when tapped.
        builder.setSmallIcon(mSmallIconResId).setContentIntent(getClickIntent())
                .setAutoCancel(true).setContentTitle(mApplicationName);
        if (AndroidSdkVersion.isUpAndroid7()) {
            builder.setShowWhen(true);
        }
        if (AndroidSdkVersion.isUpAndroid8()) {
            // Android 8 and later need a channel id on every notification.
            builder.setChannelId("vivo_upgrade_channel_id");
            Bundle bundle = new Bundle();
            // The extras bundle carries an extra drawable resource id under a custom key.
            bundle.putInt("vivo.summaryIconRes", VivoUpgradeActivityDialog.getIdByName(mContext, "drawable",
                    "vivo_upgrade_stat_sys_download_android8"));
            builder.setExtras(bundle);
        }
        return builder;
    }

    public PendingIntent getClickIntent() {
        return ExtendUtils.getClickIntent(mContext);
    }

}
