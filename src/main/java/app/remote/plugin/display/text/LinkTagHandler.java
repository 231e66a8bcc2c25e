package app.remote.plugin.display.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.display.text.ClickableTagSpan;

import com.vivo.remoteplugin.HelpAndFeedbackActivity;

/**
 * The link tag in the home screen's tip: opens the help page.
 */
public final class LinkTagHandler extends ClickableTagSpan {

    public LinkTagHandler() {
        super("help_link");
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, HelpAndFeedbackActivity.class));
    }
}
