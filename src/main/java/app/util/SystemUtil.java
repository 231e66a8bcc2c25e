package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.vivo.identifier.IdentifierManager;
import com.vivo.remoteplugin.MainApplication;

/**
 * The device id and the app's version, as the REST and desk server requests carry them.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getVaid() {
        String vaid = IdentifierManager.getVAID(MainApplication.getAppContext());
        return vaid == null ? "" : vaid;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "-1" : String.valueOf(info.getLongVersionCode());
    }

    public static String getApplicationVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static String getApplicationVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
