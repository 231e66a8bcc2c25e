/*
 * Static helpers for the upgrade screens. They build the notification dealer and the PendingIntent
 * that opens the upgrade dialog activity, resolve tip strings by resource name, check the storage
 * write permission by SDK level, read style and dimen ids from the internal R classes named below
 * by reflection, and convert dp to pixels. The methods keep no state and don't depend on one
 * another.
 */
package com.vivo.upgradelibrary.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.upmode.DefaultNotifyDealer;
import com.vivo.upgradelibrary.upmode.NotifyDealer;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;

import java.lang.reflect.Field;

public final class ExtendUtils {
    private static final String TAG = "ExtendUtils";

    /**
     * Get upgrade dialog notify type
     * @param context
     * @return
     */
    public static NotifyDealer getNotifyDealer(Context context) {
        return new DefaultNotifyDealer(context);
    }

    /**
     * Get the pending intent to handle
     * @param context
     * @return
     */
    public static PendingIntent getClickIntent(Context context) {
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, VivoUpgradeActivityDialog.class);
        // SINGLE_TOP with CLEAR_TOP reuses a dialog already on top of its task instead of stacking
        // another; NEW_TASK lets the intent start from a non-activity context.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The dialog activity receives this extra as true each time it is opened from this intent.
        clickIntent.putExtra("intent_start_activity_show_back_flag", true);
        // Request code 0 means repeated calls match the same PendingIntent. FLAG_IMMUTABLE stops
        // the sender from filling in the intent and is required when targeting Android 12 and
        // later.
        PendingIntent pi = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        return pi;
    }


    /**
     * Get tip strings
     * @param context
     * @param fileName name of the string resource
     * @param defaultString returned if the context is null or the name is empty
     * @return
     */
    public static String getTipString(Context context, String fileName, String defaultString) {
        String string;

        if (context != null && !TextUtils.isEmpty(fileName)) {
            // defaultString covers only a null context or an empty name. A name that resolves to
            // no string is not caught here.
            int tipRes = VivoUpgradeActivityDialog.getIdByName(context, "string", fileName);
            string = context.getString(tipRes);
        } else {
            string = defaultString;
        }

        return string;
    }

    /**
     * Check the storage permissions
     *
     * @param context
     * @return
     */
    public static boolean hasStoragePermission(Context context) {
        // Android 11 and later no longer grant it: an app writes its own files into Download
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Returns before context is touched, so a null context still gives true on these
            // versions.
            return true;
        }
        try {
            PackageManager packageManager = context.getPackageManager();

            // Both a denied grant and any exception give false; a null context, for example,
            // throws at getPackageManager and lands in the catch.
            if (packageManager.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

        } catch (Exception e) {
            LogPrinter.print(TAG, "check storage permission failed.");
            return false;
        }


        return true;
    }


    public static int getVivoInternalStyleResId(String resName) {
        return getField("com.vivo.internal.R$style", resName);
    }

    public static int getVivoInternalDimensResId(String resName) {
        return getField("com.vivo.internal.R$dimen", resName);
    }

    /**
     * Returns 0 when the class or field can't be found. 0 is never a valid resource id, so callers
     * can test for it.
     */
    private static int getField(String className, String resName) {
        int resId = 0;

        try {
            Class<?> recource = Class.forName(className);
            Field field = recource.getField(resName);
            // The field is static, so getInt ignores the receiver; the new instance only fills
            // that argument.
            resId = field.getInt(recource.newInstance());
        } catch (Exception e) {
            LogPrinter.print(TAG, "getField Error : className = " + className + "; resName = " + resName, e);
        }

        return resId;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

}
