package app.database;

/**
 * The callers shown check the logger for null before use and ignore the returned int.
 */
public interface DbLogger {

    /**
     * 打印Info日志.
     *
     * @param tag   日志标记
     * @param msg   日志内容
     * @return      日志主键
     */
    int logInfo(String tag, String msg);

    /**
     * 打印Warning日志.
     *
     * @param tag   日志标记
     * @param msg   日志内容
     * @return      日志主键
     */
    int logWarning(String tag, String msg);

    /**
     * 打印Warning日志.
     *
     * @param tag       日志标记
     * @param msg       日志内容
     * @param throwable 异常信息
     * @return          日志主键
     */
    int logWarningError(String tag, String msg, Throwable throwable);

    /**
     * 打印Error日志.
     *
     * @param tag       日志标记
     * @param msg       日志内容
     * @param throwable 异常信息
     * @return          日志主键
     */
    int logError(String tag, String msg, Throwable throwable);


}
