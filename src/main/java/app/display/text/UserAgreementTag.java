/*
 * Binds the tag name "user_agreement_new" to a click that opens the user agreement screen.
 */
package app.display.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vivo.remoteplugin.SpaceUserAgreementActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UserAgreementTag extends ClickableTagSpan {


    public UserAgreementTag() {
        super("user_agreement_new");
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // Starts the screen with the clicked view's own context.
        context.startActivity(new Intent(context, SpaceUserAgreementActivity.class));
    }
}
