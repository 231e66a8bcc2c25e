package app.util2;

import app.core.SdkConfig;

/**
 * 异常帮助类
 */
public class ExceptionUtil {
    /**
     * 异常后的处理行为，包含日志和抛异常（如果开启了debug模式的情况）
     *
     * @param tag  日志标签
     * @param info 日志信息
     */
    public static void logAndThrowIllegalArgument(String tag, String info) {
        // Always logs. Throws only in debug mode, so in release the caller continues past the bad
        // input.
        LogUtil2.error(tag, info);
        if (SdkConfig.isDebug()) {
            throw new IllegalArgumentException(info);
        }
    }

    /**
     * 异常后的处理行为，包含日志和抛异常（如果开启了debug模式的情况）
     *
     * @param tag  日志标签
     * @param info 日志信息
     */
    public static void logAndThrowRuntime(String tag, String info) {
        // Same rule as above, with a RuntimeException.
        LogUtil2.error(tag, info);
        if (SdkConfig.isDebug()) {
            throw new RuntimeException(info);
        }
    }
}
