/*
 * Configures the disconnect notification posted by NotificationHelper.showNotification. It sets a
 * fixed title and shows the caller's text both collapsed and expanded. A tap sends
 * NotificationHelper's click broadcast with type 2 and no role.
 */
package app.util;

import androidx.core.app.NotificationCompat;

import com.vivo.remoteplugin.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisconnectNotificationConfigurator extends Lambda implements Function1 {
    final CharSequence $disconnectText;

    public DisconnectNotificationConfigurator(CharSequence charSequence) {
        super(1);
        this.$disconnectText = charSequence;
    }

    @Override
    public Object invoke(Object o) {
        invoke((NotificationCompat.Builder) o);
        return Unit.INSTANCE;
    }

    public final void invoke(NotificationCompat.Builder builder) {
        builder.setContentTitle(NotificationHelper.INSTANCE.getString(R.string.remote_assistant_disconnect, new Object[0]));
        builder.setContentText(this.$disconnectText);
        // BigTextStyle shows the full text when the notification is expanded, whereas the plain
        // content text is cut to one line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.$disconnectText));
        builder.setContentIntent(NotificationHelper.INSTANCE.createClickIntent("A676|10052", Integer.valueOf(2), null));
    }
}
