/*
 * Fills in the ongoing "assisting" notification for NotificationHelper.buildAssistingNotification.
 * It is a Kotlin one-argument lambda that receives the builder after the shared defaults are set.
 * It adds a title naming the peer, the content text, and a tap action that opens
 * AssistantConfirmActivity.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.vivo.remoteplugin.AssistantConfirmActivity;
import com.vivo.remoteplugin.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AssistingNotificationConfigurator extends Lambda implements Function1 {
    final String $peerName;
    final String $peerPhoneNumber;

    public AssistingNotificationConfigurator(String str, String str2) {
        // Arity 1 matches Function1.
        super(1);
        this.$peerName = str;
        this.$peerPhoneNumber = str2;
    }

    @Override
    public Object invoke(Object o) {
        // Bridge for Kotlin's untyped call: casts the argument and returns Unit.
        invoke((NotificationCompat.Builder) o);
        return Unit.INSTANCE;
    }

    public final void invoke(NotificationCompat.Builder builder) {
        String displayName = this.$peerName;
        // Fall back to the phone number when no peer name is known
        if (displayName == null || displayName.length() == 0) {
            displayName = this.$peerPhoneNumber;
        }
        builder.setContentTitle(NotificationHelper.INSTANCE.getString(R.string.remote_assisting, displayName));
        builder.setContentText(NotificationHelper.INSTANCE.getString(R.string.remote_assisting_content, new Object[0]));
        // Ongoing keeps the notification from being swiped away while assistance runs.
        builder.setOngoing(true);
        Intent intent = new Intent(NotificationHelper.INSTANCE.getContext(), AssistantConfirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Request code 88 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
        // replaces its extras; apps targeting API 31 and later must state mutability, here
        // FLAG_IMMUTABLE.
        builder.setContentIntent(PendingIntent.getActivity(NotificationHelper.INSTANCE.getContext(), 88, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
