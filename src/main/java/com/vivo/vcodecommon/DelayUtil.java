/*
 * Sleeps the current thread for the given milliseconds, logging sleep and wakeup only when a tag
 * is given. On interrupt it logs the error and sets the thread's interrupt flag again.
 */
package com.vivo.vcodecommon;

import com.vivo.vcodecommon.logcat.LogUtil;


public final class DelayUtil {

	public static final String TAG = RuleUtil.genTag(DelayUtil.class);

	public static void delayMs(long millis) {
		delayMs(null, millis);
	}

	public static void delayMs(String tag, long millis) {
		if (tag != null) {
			LogUtil.i(tag, "sleep " + millis + "ms");
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogUtil.e(tag != null ? tag : TAG, "error: " + e.getMessage());
			Thread.currentThread().interrupt();
		}
		if (tag != null) {
			LogUtil.i(tag, "wakeup");
		}
	}
}
