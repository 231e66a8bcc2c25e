/*
 * Network checks that hand NetState's singleton the application context, cast to Application.
 */
package app.util;

import android.app.Application;
import android.content.Context;

import com.vivo.remoteassistance.utils.NetState;

/**
 * The app's network checks, over NetState's connectivity queries.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetState.getInstance((Application) context.getApplicationContext()).isOpenNetwork();
    }

    public static boolean isMobileDataActive(Context context) {
        // The result is NetState's checkSimState answer, unlike isNetworkAvailable, which uses
        // isOpenNetwork.
        return NetState.getInstance((Application) context.getApplicationContext()).checkSimState();
    }
}
