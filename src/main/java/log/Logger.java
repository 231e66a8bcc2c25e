package log;

/**
 * 日志操作封装类，业务层面可以做一些日志输出策略，例如是否输出到文件，是
 * 否显示到UI等...
 */

public interface Logger {
    /**
     * 写入日志
     * @param level 写入等级
     * @param tag 日志标记
     */
    void write(LogLevel level, String module, int threadId, String tag, String msg);

    /**
     * 获取错误策略
     *
     * @param tag
     * @return
     */
    public OnErrorPolicy getErrorPolicyFor(String tag);

    /**
     * 获取模块错误策略
     *
     * @param module
     * @return
     */
    public OnErrorPolicy getErrorPolicyForModule(String module);
}
