/*
 * Reads strings, drawables and colors through MainApplication.getInstance(), so callers need no
 * Context.
 */
package com.vivo.remoteassistance.util;

import android.graphics.drawable.Drawable;

import com.vivo.remoteassistance.MainApplication;

/** Resource look-ups for code without a Context, through the Application. */
public class ResourceUtils {
    public static String getString(int id) {
        return MainApplication.getInstance().getResources().getString(id);
    }

    public static Drawable getDrawable(int id) {
        // Context.getDrawable needs API 21 and Context.getColor needs API 23; both resolve against
        // the application's theme, not an activity's.
        return MainApplication.getInstance().getDrawable(id);
    }

    public static int getColor(int id) {
        return MainApplication.getInstance().getColor(id);
    }
}
