/*
 * Shows an AlertDialog with a title, one EditText and two buttons; the positive button passes the
 * EditText itself to ConfirmCallback, so the caller reads the text.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.vivo.remoteassistance.R;

/** Asks for one line of text; the button hands the field to the callback. */
public class VInputDialog {
    public interface ConfirmCallback {
        void onConfirm(EditText editText);
    }

    public static AlertDialog show(Activity activity, String title, String button, final ConfirmCallback callback) {
        final EditText editText = new EditText(activity);
        // The number input type only sets the keyboard; the callback still receives whatever the
        // field holds, which may be empty.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes after a button click whatever the callback does, so
                        // the callback cannot keep the dialog open to reject input.
                        callback.onConfirm(editText);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
