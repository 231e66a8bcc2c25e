package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.vivo.remoteassistance.R;

/** A tip with one button that closes it. */
public class VTipsDialog {
    public static AlertDialog show(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.bt_sure, null).show();
    }
}
