/*
 * Keeps the app in the foreground while a client is bound: binding posts an ongoing notification
 * and takes a short screen-dim wake lock, and unbinding removes the notification and drops the
 * lock if it is still held. The notification id and the wake lock are static, so every instance
 * shares them and each bind replaces the lock.
 */
package com.vivo.remoteassistance.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

import com.vivo.base.util.LogUtils;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.util.ResourceUtils;

public class ControlKeepAliveService extends Service {
    private final IBinder binder = new LocalBinder();
    private static int notificationId = 10002;
    /**
     * Reassigned on every start, so stopKeepAlive only ever sees the lock from the latest bind.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Returned from onBind; a client in the same process casts the IBinder to this type and calls
     * getService to reach the running service directly.
     */
    public class LocalBinder extends Binder {
        public ControlKeepAliveService getService() {
            return ControlKeepAliveService.this;
        }
    }

    private void startForegroundWithWakeLock() {
        Notification notification;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.logo;
        final String tickerText = ResourceUtils.getString(R.string.ra_remoteassistance_start);
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        String contentTitle = getString(R.string.app_name);
        String contentText = getString(R.string.remote_help_going_ellipsis);
        // Tapping the notification starts whatever activity answers this action; FLAG_IMMUTABLE
        // stops the receiver of the PendingIntent from filling in or changing the wrapped intent.
        Intent notificationIntent = new Intent("com.vivo.RemoteAssistance.CONTROL");
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // From API 26 a notification must name a channel, so the channel is registered first and
        // the builder then refers to it by the same id; older versions build the notification
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.vivo.remoteassistance", "CHANNEL_ONE_NAME", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, "com.vivo.remoteassistance");
            notification = builder.setOngoing(true)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setWhen(when).build();
            startForeground(notificationId, notification);
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.vivo.remoteassistance:ControlKeepAliveService-1");
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            notification = builder.setOngoing(true)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon).setWhen(when)
                    .build();
            startForeground(notificationId, notification);
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.vivo.remoteassistance:ControlKeepAliveService-2");
        }

        // The timeout releases the lock by itself after 5000 ms, so the screen is held dim-on only
        // briefly after each bind even while the client stays bound.
        wakeLock.acquire(5000);
    }

    private void stopKeepAlive() {
        stopForeground(true);
        // By unbind time the lock has usually timed out, and releasing a lock that is not held
        // throws, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.log("VNC", "ControlKeepAliveService onBind");
        startForegroundWithWakeLock();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.log("VNC", "ControlKeepAliveService onUnbind");
        stopKeepAlive();
        return super.onUnbind(intent);
    }
}
