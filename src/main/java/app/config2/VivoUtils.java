/*
 * Collects device identity values from vendor-specific system properties, each read through
 * SystemPropertiesUtils with a chain of fallbacks. The static finals are computed once, at class
 * load and in declaration order, so they stay fixed for the life of the process. The remaining
 * getters read their properties on every call. The region property uses "#**#" as a not-set
 * marker, and getRegion falls back to the locale country when it sees it.
 */
package app.config2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class VivoUtils {
    public static final String model = getModel();
    public static final String internetName = getMarketName();
    public static final String osVersion = getBuildVersion();
    /** The ROM's name and version ("" off the ROM). */
    public static final String romName = SystemPropertiesUtils.getString("ro.vivo.os.name", "");
    public static final String romVersion = SystemPropertiesUtils.getString("ro.vivo.os.version", "");
    /**
     * "#**#" stands for "property absent", so getRegion can tell a missing region from a real one.
     */
    public static final String region = getCountryRegion("#**#");
    public static final boolean overseas = isOverseas();
    public static final boolean vivoBrand = isVivoDevice();

    public static String getCustomization() {
        return SystemPropertiesUtils.getString("persist.sys.vivo.product.cust", "N");
    }

    public static String getSimCountry() {
        return SystemPropertiesUtils.getString("gsm.sim.operator.iso-country", "N");
    }

    public static String getNetworkCountry() {
        return SystemPropertiesUtils.getString("gsm.operator.iso-country", "N");
    }

    public static String getLocaleCountry(Context context) {
        // Country code of the configuration's primary locale, e.g. "RU"; a null context gives "N".
        return context != null ? context.getResources().getConfiguration().locale.getCountry() : "N";
    }

    public static String getSerialNumber() {
        return SystemPropertiesUtils.getString("ro.vendor.vivo.serialno", "");
    }

    public static String getBuildVersion() {
        // Three properties are tried in order, each only when the previous one returned ""; if all
        // are empty the result is "unknown".
        String ret = SystemPropertiesUtils.getString("persist.vivo.build.version", "");
        if ("".equals(ret)) {
            ret = SystemPropertiesUtils.getString("ro.vivo.product.version", "");
        }

        if ("".equals(ret)) {
            ret = SystemPropertiesUtils.getString("ro.build.version.bbk", "");
        }

        if ("".equals(ret)) {
            ret = "unknown";
        }

        return ret;
    }

    public static String getModel() {
        String modelKey = "ro.product.model.bbk";
        String ret = SystemPropertiesUtils.getString(modelKey, "");
        if ("".equals(ret)) {
            // Build.MODEL is the default of this second lookup, so it is used when the property is
            // absent. Spaces are then removed, e.g. "X 60" becomes "X60".
            ret = SystemPropertiesUtils.getString("ro.vivo.product.model", Build.MODEL);
        }

        if ("".equals(ret)) {
            ret = "unknown";
        }

        ret = ret.replace(" ", "");
        return ret;
    }

    public static String getMarketName() {
        String modelKey = "ro.vivo.internet.name";
        // Both "unknown" and "" count as absent. The brand word is added in front only when the
        // value does not already contain it, ignoring case.
        String ret = SystemPropertiesUtils.getString(modelKey, "unknown");
        String backup = ret;
        if (!TextUtils.isEmpty(ret) && !"unknown".equals(ret)) {
            if (!ret.toLowerCase().contains("vivo")) {
                backup = "vivo " + ret;
            }

            ret = backup;
        } else {
            modelKey = "ro.vivo.market.name";
            ret = SystemPropertiesUtils.getString(modelKey, "unknown");
            if ("unknown".equals(ret) || TextUtils.isEmpty(ret)) {
                // The Build.MODEL fallback is returned as it is, without the brand prefix.
                ret = Build.MODEL;
            } else if (!ret.toLowerCase().contains("vivo")) {
                ret = "vivo " + ret;
            }
        }

        if (TextUtils.isEmpty(ret)) {
            // Reached only when the final value is null or empty, which happens only through
            // Build.MODEL.
            ret = "UNKNOWN";
        }

        return ret;
    }

    public static boolean isOverseas() {
        String modelKey = "ro.vivo.product.overseas";
        // Only the exact text "yes" counts; a missing property reads as "no".
        return SystemPropertiesUtils.getString(modelKey, "no").equals("yes");
    }

    public static boolean isVivoDevice() {
        String modelKey = "ro.product.manufacturer";
        return SystemPropertiesUtils.getString(modelKey, "none").equals("vivo");
    }

    public static boolean isRussia(Context context) {
        return "RU".equals(getRegion(context));
    }

    public static boolean isIndia(Context context) {
        return "IN".equals(getRegion(context));
    }

    public static String getRegion(Context context) {
        // isRussia and isIndia both compare against this value, so on a device without the region
        // property they follow the user's locale country.
        return !"#**#".equals(region) ? region : getLocaleCountry(context);
    }

    public static String getManufacturer() {
        return SystemPropertiesUtils.getString("ro.product.manufacturer", "none");
    }

    public static String getCountryRegion(String defaultValue) {
        // API 26 and up read one property and older levels read another; both return defaultValue
        // when the property is absent.
        return Build.VERSION.SDK_INT >= 26 ? SystemPropertiesUtils.getString("ro.product.country.region", defaultValue) : SystemPropertiesUtils.getString("ro.product.customize.bbk", defaultValue);
    }
}
