/*
 * Reads the default locale's country and language codes and the default time zone id, such as
 * "US", "en" and "Europe/Paris".
 */
package com.vivo.security.identity.utils;

import java.util.Locale;
import java.util.TimeZone;

public class LocationUtils {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
