/*
 * Reports whether the package with one fixed name is installed, using a package manager lookup.
 */
package app.display.text;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

public final class RemotePluginChecker {

    public static final boolean isRemotePluginInstalled(Context context) {
        Intrinsics.checkNotNullParameter(context, "con");
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is absent, and the catch turns that, or any
            // other failure, into false.
            pm.getPackageInfo("com.vivo.remotepluginv2", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
