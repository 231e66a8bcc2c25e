package security.crypto.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Joins request parameters into a query string "k1=v1&k2=v2".
 */
public class ParamSerializer {

    /** Joins map sorted by key. */
    public static String serialize(Map<String, String> map, boolean skipEmpty, boolean urlEncode)
            throws UnsupportedEncodingException {
        return serializeUnsorted(new TreeMap<String, String>(map), skipEmpty, urlEncode);
    }

    /** Joins map in its own order; skipEmpty leaves out keys whose value is null or empty. */
    public static String serializeUnsorted(Map<String, String> map, boolean skipEmpty, boolean urlEncode)
            throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (skipEmpty && value.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(urlEncode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return builder.toString();
    }
}
