/*
 * Makes a standard toast or, when an icon is given, replaces its view with a TextView that shows
 * the icon left of the text.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

/** A toast with an optional state icon before its text. */
public class VToast {
    public static Toast makeText(Context context, String text, int duration) {
        return makeText(context, text, duration, null);
    }

    public static Toast makeText(Context context, String text, int duration, Drawable icon) {
        Toast toast = Toast.makeText(context, text, duration);
        if (icon != null) {
            TextView view = new TextView(context);
            view.setText(text);
            // setCompoundDrawables draws nothing without bounds, and the intrinsic size shows the
            // icon at its natural size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            view.setCompoundDrawables(icon, null, null, null);
            // The replacement view lacks the default toast styling.
            toast.setView(view);
        }
        return toast;
    }
}
