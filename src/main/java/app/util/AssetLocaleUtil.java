/*
 * Finds locale-specific text files in the app's assets and reads them as one string.
 * buildAssetPath picks the locale folder through resolveLocale. resolveLocale takes the current
 * locale and asks hasAssetFile whether the requested file exists in that folder, falling back to
 * en_US when it does not. readAssetText then opens the resulting path as UTF-8, and closeQuietly
 * releases its streams so that a close failure does not propagate.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class AssetLocaleUtil {
    private static final String ASSET_PATH_PREFIX = "vivo";
    private static final String DEFAULT_LOCALE = "en_US";

    /**
     * Returns false only when close throws; a null argument counts as success, so a caller can
     * pass streams that were never opened.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return true;
        }
        try {
            closeable.close();
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Lists the entries of the locale folder under the prefix and looks for an exact name match. A
     * missing AssetManager, an empty locale or file name, or an IOException from list each yield
     * false.
     */
    public static boolean hasAssetFile(Context context, String str, String str2) {
        AssetManager assets = context.getAssets();
        boolean found = false;
        if (assets != null && !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            try {
                String[] list = assets.list("vivo/" + str);
                int length = list.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (str2.equals(list[i])) {
                        found = true;
                        break;
                    } else {
                        i++;
                    }
                }
            } catch (IOException unused) {
            }
        }
        return found;
    }

    /**
     * Builds "language_country" from the system configuration, e.g. "fr" and "FR" give "fr_FR"; a
     * locale with no country gives "fr_".
     */
    public static String getSystemLocale() {
        String fallback = ASSET_PATH_PREFIX;
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (configuration == null) {
            return fallback;
        }
        Locale locale = configuration.locale;
        if (locale == null) {
            return fallback;
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String resolveLocale(Context context, String str) {
        String systemLocale = getSystemLocale();
        // On API 24 and later the app's own configuration locale replaces the system one, via
        // Locale.toString. For a locale with a script that adds the script, e.g. "zh_CN_#Hans",
        // and such a name then needs a folder spelled the same way.
        if (Build.VERSION.SDK_INT >= 24) {
            systemLocale = context.getResources().getConfiguration().locale.toString();
        }
        // Example: asking for "terms.txt" under de_DE with no such file in the de_DE folder
        // returns "en_US"; the en_US folder itself is not checked.
        return hasAssetFile(context, systemLocale, str) ? systemLocale : DEFAULT_LOCALE;
    }

    /**
     * Returns "" for a null context or an empty name, so resolveLocale never sees them. Otherwise
     * it joins prefix, locale and name with the separator, e.g. "<prefix>/en_US/terms.txt".
     */
    public static String buildAssetPath(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return "";
        }
        String resolveLocale = resolveLocale(context, str);
        return ASSET_PATH_PREFIX + File.separator + resolveLocale + File.separator + str;
    }

    /**
     * Reads the asset line by line and joins the lines without their line breaks. Any IOException,
     * including a missing file, is logged and yields "", so to the caller an empty file and a
     * failed read look the same.
     */
    public static String readAssetText(Context context, String str) {
        AssetManager assets = context.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assets.open(str);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            return sb.toString();
        } catch (IOException unused) {
            Logger.logErrorEvent("GdprPrivacyFileUtil", " getStringFromFile io error");
            return "";
        } finally {
            // The finally block runs even after the early returns, and closeQuietly accepts the
            // references still null when open failed.
            closeQuietly(inputStream);
            closeQuietly(inputStreamReader);
            closeQuietly(bufferedReader);
        }
    }
}
