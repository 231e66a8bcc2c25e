/*
 * A ProgressDialog with no added behavior; show builds one with a title and message, sets it
 * indeterminate and cancelable, displays it and returns it for later dismissal.
 */
package com.vivo.remoteassistance.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinning progress dialog shown while the upgrade SDK checks; back cancels it. */
public class VUpgradeProgressDialog extends ProgressDialog {
    public VUpgradeProgressDialog(Context context) {
        super(context);
    }

    public static VUpgradeProgressDialog show(Context context, CharSequence title, CharSequence message) {
        VUpgradeProgressDialog dialog = new VUpgradeProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
