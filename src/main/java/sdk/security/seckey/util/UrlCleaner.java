package sdk.security.seckey.util;

public class UrlCleaner {

    /** url without its query. */
    public static String clean(String url) {
        // The cut is at the first '?', so "h/p?a=1" gives "h/p".
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }
}
