/*
 * Reads an Android system property by calling android.os.SystemProperties.get through reflection,
 * as the public SDK does not expose it; any failure to load or call it returns defValue.
 */
package rtc.core;

import java.lang.reflect.Method;

public class SystemProps {

    public static String getSystemProperty(String propName, String defValue) {
        final String pn = propName;
        try {
            try {
                Class spClz = Class.forName("android.os.SystemProperties");
                Method method = spClz.getMethod("get", new Class[]{String.class, String.class});
                return (String) method.invoke((Object)null, new Object[]{pn, "unknown"});
            } catch (Exception e) {
                e.printStackTrace();
                return defValue;
            }
        } catch (Throwable t) {
            return defValue;
        }
    }
}
