/*
 * Suppresses a second report of selected event types within the same connection id. The shared
 * instance remembers the last connection id it was asked about, and a different id wipes the
 * per-type history. ReportManager asks isRepeatReport first and calls recordReport only after
 * actually sending, so the history reflects only events that went out.
 */
package rtc.report;

import android.text.TextUtils;

import rtc.log.RtcLog;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 重复事件上报拦截器
 * 用于防止同一连接内相同类型的事件重复上报
 */
public class RepeatInterceptor {

    // 单例持有者
    public static class SingletonHolder {
        public static final RepeatInterceptor INSTANCE = new RepeatInterceptor();

        public static RepeatInterceptor getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例实例
     * @return RepeatInterceptor实例
     */
    public static RepeatInterceptor getInstance() {
        return SingletonHolder.getInstance();
    }

    // 上一个连接ID，用于判断是否为新连接
    public String lastConnectionId;
    // 已上报事件记录，Key为事件类型，Value为连接ID
    public final HashMap<String, String> reportedEvents = new HashMap<>();
    // 需要进行重复拦截的事件类型集合
    public final HashSet<String> trackedEventTypes = new HashSet<>();

    /**
     * 构造函数，初始化需要拦截的事件类型
     */
    public RepeatInterceptor() {
        // Only these two event types can be blocked; isRepeatReport returns false for every other
        // type.
        trackedEventTypes.add("10029");
        trackedEventTypes.add("10030");
    }

    /**
     * 检查事件是否为重复上报
     * 通过比较事件类型和连接ID来判断
     * @param eventType 事件类型
     * @param connectionId 连接ID
     * @return 如果是重复上报返回true，否则返回false
     */
    public boolean isRepeatReport(String eventType, String connectionId) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(connectionId)) {
            return false;
        }
        // A connection id that differs from the last one resets the history and is not treated as
        // a repeat, even for a tracked type. This includes the first call, when lastConnectionId
        // is still null.
        if (!connectionId.equals(lastConnectionId)) {
            RtcLog.info("RTCVCodeRepeatInterceptor", "isRepeatReport new connectionId! eventType = " + eventType + ", connectionId = " + connectionId);
            clearReportRecord();
            lastConnectionId = connectionId;
            return false;
        }
        if (!isTrackedEvent(eventType)) {
            return false;
        }
        // Example: type 10029 recorded under connection A and then asked about again with A
        // returns true. Asked about with B instead, it takes the reset branch above and returns
        // false.
        if (connectionId.equals(reportedEvents.get(eventType))) {
            RtcLog.info("RTCVCodeRepeatInterceptor", "isRepeatReport error ! Repeat report eventType = " + eventType + ", connectionId = " + connectionId);
            // 匹配到了，直接丢弃
            return true;
        }
        return false;
    }

    /**
     * 记录事件上报历史
     * 用于后续的重复性检查
     * @param eventType 事件类型
     * @param connectionId 连接ID
     */
    public void recordReport(String eventType, String connectionId) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(connectionId)) {
            return;
        }
        if (!isTrackedEvent(eventType)) {
            return;
        }
        reportedEvents.put(eventType, connectionId);
    }

    /**
     * 清除所有上报记录
     * 在建立新连接时使用
     */
    public final void clearReportRecord() {
        RtcLog.info("RTCVCodeRepeatInterceptor", "clearReportRecord");
        reportedEvents.clear();
    }

    /**
     * 检查事件类型是否需要进行重复拦截
     * @param eventType 事件类型
     * @return 如果需要拦截返回true，否则返回false
     */
    public final boolean isTrackedEvent(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return false;
        }
        return trackedEventTypes.contains(eventType);
    }
}
