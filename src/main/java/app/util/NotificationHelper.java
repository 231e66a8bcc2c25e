/*
 * Builds and posts the app's notifications. Two channel configurations, normal and call, are
 * registered with the system on first use through the ensure methods, which record success in each
 * config's created flag. createBuilder applies shared defaults and hands the builder to a Kotlin
 * lambda, such as the assisting or disconnect configurator, that fills in the content.
 * buildNotification turns the result into a Notification. The context and NotificationManager come
 * from lazy fields, filled on first access.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.vivo.remoteplugin.R;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationHelper {
    /**
     * Filled by ContextProvider on first getContext; every builder, string and PendingIntent here
     * uses this application context.
     */
    public static final Lazy<Context> appContextLazy = LazyKt.lazy(ContextProvider.INSTANCE);
    /**
     * Call channel with importance 4; the default-argument constructor starts created at false.
     */
    private static final ChannelConfig callChannel = new ChannelConfig("1002", R.string.notification_call, 4, false, 8, null);
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * Normal channel with importance 2, used for the assisting notification.
     */
    private static final ChannelConfig normalChannel = new ChannelConfig("1001", R.string.notification_normal, 2, false, 8, null);
    public static final Lazy<NotificationManager> notificationManagerLazy = LazyKt.lazy(NotificationManagerProvider.INSTANCE);

    static {
        new ChannelConfig("1003", R.string.notification_system, 4, false, 8, null);
    }

    public static final class ChannelConfig {
        public final String channelId;
        public final int channelNameResId;
        /**
         * Set only after registration; the flag lives in memory, so each new process registers the
         * channel again on first use.
         */
        public boolean created;
        public final int importance;

        public ChannelConfig(String str, int i, int i2, boolean z) {
            this.channelId = str;
            this.channelNameResId = i;
            this.importance = i2;
            this.created = z;
        }

        /**
         * Kotlin default-argument form: bit 8 in i3 marks the fourth argument as omitted and
         * forces created to false, so (…, true, 8, null) still gives false.
         */
        public ChannelConfig(String str, int i, int i2, boolean z, int i3, DefaultConstructorMarker defaultConstructorMarker) {
            this(str, i, i2, (i3 & 8) != 0 ? false : z);
        }

        public final String getChannelId() {
            return this.channelId;
        }

        public final int getChannelNameResId() {
            return this.channelNameResId;
        }

        public final boolean isCreated() {
            return this.created;
        }

        public final int getImportance() {
            return this.importance;
        }

        public final void setCreated(boolean z) {
            this.created = z;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof ChannelConfig) {
                    ChannelConfig channelConfig = (ChannelConfig) obj;
                    // Compares all four fields, including the mutable created flag, so a config's
                    // equality changes after createChannel.
                    if (Intrinsics.areEqual((Object) this.channelId, (Object) channelConfig.channelId) && this.channelNameResId == channelConfig.channelNameResId && this.importance == channelConfig.importance && this.created == channelConfig.created) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String channelId = this.channelId;
            // Standard 31-multiplier combination; created adds 1 when true, matching equals.
            int hashCode = (((((channelId != null ? channelId.hashCode() : 0) * 31) + this.channelNameResId) * 31) + this.importance) * 31;
            boolean created = this.created;
            if (created) {
                created = true;
            }
            return hashCode + (created ? 1 : 0);
        }

        @Override
        public String toString() {
            return "NotificationChannel(channelId=" + this.channelId + ", channelNameResId=" + this.channelNameResId + ", importance=" + this.importance + ", created=" + this.created + ")";
        }
    }

    private NotificationHelper() {
    }

    public final Context getContext() {
        return appContextLazy.getValue();
    }

    public final NotificationManager getNotificationManager() {
        return notificationManagerLazy.getValue();
    }

    public final CharSequence getString(int i, Object... objArr) {
        // With no format arguments the plain lookup is used, so a literal % in the resource is not
        // parsed as a format specifier.
        if ((objArr.length == 0 ? 1 : 0) != 0) {
            return getContext().getString(i);
        }
        return getContext().getString(i, Arrays.copyOf(objArr, objArr.length));
    }

    /**
     * Registers a channel with the config's id, importance and localized name. The system keeps
     * the importance of an id that already exists, so changing an importance here needs a new
     * channel id.
     */
    public final void createChannel(ChannelConfig channelConfig) {
        NotificationManagerCompat from = NotificationManagerCompat.from(getContext());
        NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(channelConfig.getChannelId(), channelConfig.getImportance());
        builder.setName(getString(channelConfig.getChannelNameResId(), new Object[0]));
        from.createNotificationChannel(builder.build());
        channelConfig.setCreated(true);
    }

    /**
     * Sets the defaults first and runs the lambda last, so the lambda can override them. setExtras
     * replaces rather than merges, so a lambda calling setExtras drops the summary icon key. The
     * channel is not created here; callers run the matching ensure method first.
     */
    public final NotificationCompat.Builder createBuilder(ChannelConfig channelConfig, Function1<? super NotificationCompat.Builder, Unit> bVar) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelConfig.getChannelId());
        builder.setSmallIcon(R.drawable.ic_remote_color);
        builder.setAutoCancel(true);
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.ic_remote_help);
        builder.setExtras(bundle);
        bVar.invoke(builder);
        return builder;
    }

    public final Notification buildNotification(ChannelConfig channelConfig, Function1<? super NotificationCompat.Builder, Unit> bVar) {
        Notification build = createBuilder(channelConfig, bVar).build();
        return build;
    }

    /**
     * Builds a broadcast carrying the event id, plus a type and a role when they are not null.
     * Extras are ignored when PendingIntents are matched, so all PendingIntents from this method
     * match one another, and FLAG_UPDATE_CURRENT gives them the extras of the latest call.
     */
    public final PendingIntent createClickIntent(String str, Integer num, String str2) {
        Intent intent = new Intent("com.vivo.remoteassistant.action.COMMON_NOTIFICATION_CLICK");
        intent.putExtra("eventId", str);
        if (num != null) {
            intent.putExtra("type", num.intValue());
        }
        if (str2 != null) {
            intent.putExtra("role", str2);
        }
        PendingIntent broadcast = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return broadcast;
    }

    /**
     * After the first successful call, the created flag skips registration.
     */
    public final void ensureNormalChannel() {
        if (!normalChannel.isCreated()) {
            createChannel(normalChannel);
        }
    }

    public final void ensureCallChannel() {
        if (!callChannel.isCreated()) {
            createChannel(callChannel);
        }
    }

    /**
     * Takes a string resource id for the body text. Posting again under id 2005 replaces the
     * earlier disconnect notification instead of adding a second one.
     */
    public final void showNotification(int i) {
        ensureCallChannel();
        getNotificationManager().notify(2005, buildNotification(callChannel, new DisconnectNotificationConfigurator(getString(i, new Object[0]))));
    }

    /**
     * Removes any notification showing under id 2002; does nothing if there is none.
     */
    public final void cancelRemoteNotification() {
        getNotificationManager().cancel(2002);
    }

    public final void cancelStatusNotification() {
        getNotificationManager().cancel(3002);
    }

    /**
     * Returns the notification without posting it, so the caller picks the id and how it is shown;
     * str is the peer name and str2 the fallback number.
     */
    public final Notification buildAssistingNotification(String str, String str2) {
        ensureNormalChannel();
        return buildNotification(normalChannel, new AssistingNotificationConfigurator(str, str2));
    }
}
