package app.core;

import app.dispatch.core.MessageSender;

public final class Topics {

	/**
	 * 系统事件手机队列主题订阅
	 * 
	 * @param topic
	 *            主题
	 * @param handler
	 *            回调处理函数
	 */
	public static void subscribe(String topic, BatchCallback handler) {
        // Both methods forward to the MessageSender singleton; this class holds no subscriptions
        // itself.
        MessageSender.getInstance().registerCallback(topic, handler);
	}

	/**
	 * 取消订阅
	 * 
	 * @param topic
	 *            主题
	 */
	public static void unsubscribe(String topic) {
        MessageSender.getInstance().sendManualReport(topic);
	}
}
