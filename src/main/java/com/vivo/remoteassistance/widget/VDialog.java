/*
 * Builds and shows an AlertDialog with the message, a bt_sure button that runs onSure, and a
 * cancel button that only closes it.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vivo.remoteassistance.R;

/** A question with sure and cancel; sure runs the action. */
public class VDialog {
    /**
     * Returns the dialog already showing, so callers can dismiss it; onSure runs on the UI thread.
     */
    public static AlertDialog show(Activity activity, String message, final Runnable onSure) {
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.bt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSure.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
