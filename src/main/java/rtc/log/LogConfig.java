/*
 * Holds the global switch and minimum level that RtcLog checks. A message passes only when enabled
 * is true and its Android Log priority is at or above level, which defaults to VERBOSE so every
 * priority passes.
 */
package rtc.log;

import android.util.Log;

public class LogConfig {
    // 成员变量
    public static boolean enabled = true; // 总开关
    public static int level = Log.VERBOSE; // 当前日志级别

    // 判断是否可以打印日志
    public static boolean isEnabled() {
        return enabled;
    }

    // 判断当前级别是否满足打印要求
    public static boolean isLoggable(int logLevel) {
        return isEnabled() && (logLevel >= level);
    }
}
