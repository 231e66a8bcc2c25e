package app.util;

import android.content.Context;

import app.config2.VersionUtils;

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
        return VersionUtils.getVersionCode(context);
    }

    public static String getApplicationVersionCode(Context context) {
        return VersionUtils.getVersionCode(context);
    }

    public static String getApplicationVersion(Context context) {
        return VersionUtils.getVersionName(context);
    }
}
