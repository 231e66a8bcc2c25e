/*
 * Keeps one process-wide snapshot of connectivity. refreshNetworkState queries ConnectivityManager
 * and writes a display name and a state code into atomics, and the getters only read that
 * snapshot, so they return initial or stale values until a refresh runs. Negative codes are
 * failures: -1 no active network, -2 a throwing lookup, -3 no manager, -4 not connected, -5 not
 * available. Codes 1 to 6 describe a usable network. isNetworkReady treats every negative code as
 * offline unless forceConnected is set.
 */
package app.config2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkUtils2 {
    /**
     * Starts at -1, the same code as "no active network", so isNetworkReady is false before the
     * first refresh unless forceConnected is set.
     */
    public static AtomicInteger networkState = new AtomicInteger(-1);
    public static AtomicReference<String> networkName = new AtomicReference<>(null);
    /**
     * Only isNetworkReady looks at this flag; isWifi and the state getters ignore it.
     */
    public static volatile boolean forceConnected = false;

    static {
        new CopyOnWriteArrayList<>();
    }

    public static boolean isWifi() {
        return networkState.get() == 1;
    }

    public static int getNetworkState() {
        return networkState.get();
    }

    /**
     * Any code from -5 to -1 counts as not ready; any code from 1 to 6 counts as ready.
     */
    public static boolean isNetworkReady() {
        return forceConnected || networkState.get() > -1;
    }

    public static int getCachedNetworkState() {
        return networkState.get();
    }

    public static String getNetworkName() {
        return networkName.get();
    }

    public static void refreshNetworkState(Context context) {
        int originState = networkState.get();
        ConnectivityManager networkManager = null;

        try {
            // A failure here is only logged; networkManager stays null and the -3 branch below
            // handles it.
            networkManager = (ConnectivityManager)context.getSystemService("connectivity");
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                Logger.error("NetworkUtils", "get systemService exception of network", e);
            }
        }

        if (networkManager == null) {
            networkName.set(null);
            networkState.set(-3);
        } else {
            NetworkInfo networkInfo;
            try {
                networkInfo = networkManager.getActiveNetworkInfo();
            } catch (Exception e) {
                networkName.set(null);
                networkState.set(-2);
                return;
            }

            if (networkInfo == null) {
                networkName.set(null);
                networkState.set(-1);
            } else {
                networkName.set(buildNetworkName(networkInfo));
                networkState.set(resolveNetworkState(networkInfo));
            }
        }
    }

    /**
     * Type 1 gives getTypeName(). Type 0 joins extra info and subtype name with "_", so a null
     * extra info shows up as the text "null". Any other type, or a state other than CONNECTED,
     * gives null.
     */
    public static String buildNetworkName(NetworkInfo info) {
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            int type = info.getType();
            if (type == 1) {
                return info.getTypeName();
            } else {
                return type == 0 ? info.getExtraInfo() + "_" + info.getSubtypeName() : null;
            }
        } else {
            return null;
        }
    }

    // Maps the network to 1 (wifi/wimax), 2/3/4/6 (mobile 2G/3G/4G/5G), 5 (other) or a negative state
    public static int resolveNetworkState(NetworkInfo info) {
        // Connectivity is checked before availability, so a network that is neither connected nor
        // available reports -4.
        if (!info.isConnected()) {
            return -4;
        } else if (!info.isAvailable()) {
            return -5;
        } else if (info.getType() != 1 && info.getType() != 6) {
            if (info.getType() == 0) {
                switch (info.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                    case 16:
                        return 2;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        return 3;
                    case 13:
                    case 18:
                        return 4;
                    case 20:
                        return 6;
                    // Unlisted subtypes are classified by name instead: the three names below map
                    // to 3 and anything else maps to 5. The comparison ignores case, so a subtype
                    // named "wcdma" also gives 3.
                    default:
                        String subTypeName = info.getSubtypeName();
                        if (!subTypeName.equalsIgnoreCase("TD-SCDMA") && !subTypeName.equalsIgnoreCase("WCDMA") && !subTypeName.equalsIgnoreCase("CDMA2000")) {
                            return 5;
                        }
                        return 3;
                }
            } else {
                return 5;
            }
        } else {
            return 1;
        }
    }
}
