package app.core;

import app.event.AnalyticsEvent;

import java.util.List;

/**
 * 事件回调处理接口
 * 
 *
 */
public interface BatchCallback {

	/**
	 * 回到处理接口
	 * 
	 * @param errno
	 * @param message
	 * @param data
	 * @param topic
	 */
	void onBatch(int errno, String message, List<AnalyticsEvent> data,
			String topic);
}
