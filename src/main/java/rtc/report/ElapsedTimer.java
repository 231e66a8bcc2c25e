/*
 * Measures wall-clock milliseconds between start() and a later elapsed() call, and uses 0 in
 * either field to mean "not set". elapsed() both stamps endTime and returns the gap, so duration()
 * can read the same value again afterwards.
 */
package rtc.report;

/**
 * 计时器工具类，用于统计事件耗时（毫秒）
 */
public class ElapsedTimer {
    // 开始时间，初始化为0
    public long startTime = 0;
    // 结束时间，初始化为0
    public long endTime = 0;

    /**
     * 计算从开始时间到当前时间的耗时，并将当前时间记为结束时间
     * @return 耗时（毫秒），如果未开始计时则返回0
     */
    public long elapsed() {
        if (startTime <= 0) {
            // 开始时间无效，直接返回0
            return 0;
        }
        // Stamping endTime here is what makes isStopped() true. For example, starting at 1000 ms
        // and calling at 1250 ms gives 250, and duration() keeps returning 250 after that.
        endTime = System.currentTimeMillis();
        // 返回耗时（毫秒）
        return endTime - startTime;
    }

    /**
     * 计算从开始时间到结束时间的耗时
     * @return 耗时（毫秒），如果未完成计时则返回0
     */
    public long duration() {
        if (startTime <= 0 || endTime <= 0) {
            // 未开始或未结束，直接返回0
            return 0;
        }
        // 返回耗时（毫秒）
        return endTime - startTime;
    }

    /**
     * 检查计时器是否已停止
     * @return 如果计时器已停止则返回true，否则返回false
     */
    public boolean isStopped() {
        return endTime > 0;
    }

    /**
     * 检查计时器是否正在运行
     * @return 如果计时器正在运行则返回true，否则返回false
     */
    public boolean isRunning() {
        return startTime > 0;
    }

    /**
     * 重置计时器，清除开始和结束时间
     */
    public void reset() {
        startTime = 0;
        endTime = 0;
    }

    /**
     * 启动计时器，记录开始时间
     * 同时重置结束时间
     */
    public void start() {
        startTime = System.currentTimeMillis();
        // 重置结束时间
        endTime = 0;
    }
}
