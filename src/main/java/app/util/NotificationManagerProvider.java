/*
 * Looks up NotificationManager from the application object for NotificationHelper's lazy field;
 * this runs on the first getNotificationManager call, so the application must exist by then.
 */
package app.util;

import android.app.NotificationManager;

import com.vivo.remoteplugin.MainApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotificationManagerProvider extends Lambda<NotificationManager> implements Function0<NotificationManager> {
    public static final NotificationManagerProvider INSTANCE = new NotificationManagerProvider();

    public NotificationManagerProvider() {
        super(0);
    }

    @Override
    public final NotificationManager invoke() {
        return MainApplication.Companion.getApp().getSystemService(NotificationManager.class);
    }
}
