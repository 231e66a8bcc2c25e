/*
 * Looks up the device form factor once, when the class loads, by calling getDeviceType on
 * android.util.FtDeviceInfo through reflection. It maps "phone", "tablet" and "foldable" to 0, 1
 * and 2. If the class or method is missing, the call throws, or another string comes back,
 * deviceType keeps its default of 0, so such devices count as phones and isPad() returns false.
 */
package rtc.config;

import rtc.log.RtcLog;

import java.lang.reflect.Method;

public class DeviceTypeUtil {
    public static int deviceType;
    static {
        try {
            Class ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method method = ftDeviceInfo.getDeclaredMethod("getDeviceType");
            // A new instance is made with the no-argument constructor so that the instance method
            // can be invoked on it.
            Object type = method.invoke(ftDeviceInfo.newInstance());
            if (type instanceof String) {
                String stringType = (String) type;
                if ("phone".equals(stringType)) {
                    deviceType = 0;
                } else if ("tablet".equals(stringType)) {
                    deviceType = 1;
                } else if ("foldable".equals(stringType)) {
                    deviceType = 2;
                }
                RtcLog.info("DeviceTypeUtil", "DeviceType: " + stringType);
            }
        }catch (Exception e) {
            RtcLog.errorWithThrowable("DeviceTypeUtil", "DeviceType reflect error.", e);
        }
    }

    public static boolean isPad(){
        RtcLog.info("DeviceTypeUtil", "isPad:" +(deviceType==1) );
        return deviceType==1;
    }
}
