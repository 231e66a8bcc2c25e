package app.core;

import app.event.AnalyticsEvent;

/**
 * 动态属性值解析接口.
 *
 */
public interface ValueResolver {

    /**
     * 解析属性值.
     *
     * @param key               属性键
     * @param analyticsEvent    事件模型
     * @return                  事件模型
     */
    AnalyticsEvent resolve(String key, AnalyticsEvent analyticsEvent);
}
