package app.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identifiers in the form the SDK sends them. A device whose IMEI can't be read (no
 * telephony, no privileged permission) reports the all-zero placeholder of formatDeviceId.
 */
public final class IdFormatter {
    private static final String PLACEHOLDER = "000000000000000";

    private IdFormatter() {
    }

    /** The placeholder id of a device without a readable IMEI (primary or secondary slot alike). */
    public static String formatDeviceId(boolean primary) {
        return PLACEHOLDER;
    }

    /** IMEI of slot 0 (primary) or 1, else the placeholder. */
    @SuppressLint("MissingPermission")
    public static String formatImei(Context context, boolean primary) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getImei(primary ? 0 : 1);
            }
        } catch (Throwable ignored) {
            // no permission or no telephony: the placeholder stands
        }
        return TextUtils.isEmpty(imei) ? formatDeviceId(primary) : imei;
    }

    public static String formatAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Throwable t) {
            return "";
        }
    }
}
