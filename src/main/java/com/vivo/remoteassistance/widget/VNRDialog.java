/*
 * A non-cancelable dialog with a wait button and an exit button, each running its optional
 * callback and then dismissing the dialog. show builds the fragment, stores both callbacks and
 * adds it under the tag "VNRDialog"; onCreateDialog builds the window from nr_dialog_layout and
 * wires the two buttons.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.remoteassistance.R;

public class VNRDialog extends DialogFragment {
    private Dialog dialog;
    private Runnable waitCallBack;
    private Runnable exitCallBack;
    private Activity activity;

    public void setWaitCallBack(Runnable runnable) {
        this.waitCallBack = runnable;
    }

    public void setExitCallBack(Runnable runnable) {
        this.exitCallBack = runnable;
    }

    public static VNRDialog show(Activity activity, Runnable wait, Runnable exit) {
        VNRDialog dialog = new VNRDialog();
        dialog.setWaitCallBack(wait);
        dialog.setExitCallBack(exit);
        dialog.show(activity.getFragmentManager(), "VNRDialog");
        // Fragment cancelability stops the back button from dismissing; touches outside are
        // blocked separately in onCreateDialog.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // A transparent window background lets the layout draw its own shape without the default
        // dialog background behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.nr_dialog_layout);
        dialog.show();
        dialog.findViewById(R.id.btn_wait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback is allowed; the button then only dismisses.
                if (waitCallBack != null) {
                    waitCallBack.run();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitCallBack != null) {
                    exitCallBack.run();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
