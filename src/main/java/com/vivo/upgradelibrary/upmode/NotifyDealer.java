package com.vivo.upgradelibrary.upmode;

import android.app.Notification;

/**
 * Builds the notifications of a background download; UpgrageModleHelper.setNotifyDealer replaces
 * DefaultNotifyDealer.
 */
public interface NotifyDealer {
    Notification createNotification(int max);

    Notification createUpdateNotification(int progress);

    Notification createFailedNotification(String title);
}
