/*
 * Parses a decimal status code from a string and returns 0 when it is null or not a valid int:
 * "12" gives 12, while "abc" logs the exception and gives 0.
 */
package rtc.config;

import rtc.log.RtcLog;

public class SecureUtil {
    public static int parseStatus(String signature) {
        int status = 0;
        try {
            status = Integer.parseInt(signature);
        } catch (Exception e) {
            RtcLog.errorWithThrowable("SecureUtil", "uploadStatsReport", e);
        }
        return status;
    }
}
