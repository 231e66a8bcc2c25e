/*
 * Schedules one delayed quality-report message on a supplied Handler when the strategy starts and
 * again whenever a new day is signalled. Both entry points pick a delay and pass it to tryReport.
 * In inner test mode the delay is a fixed 10 seconds; otherwise it is random and under five hours.
 * tryReport checks the config switch and the handler, then posts a message with what 1 and the
 * source as obj, unless such a message is already queued. stop does nothing, so a queued message
 * is left in place.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Handler;
import android.os.Message;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigSwitch;

import java.util.Random;

/**
 * 延迟事件上报触发
 *
 */

public class DelayedReportTrigger implements QualityManager.QualityStrategy {
    public static final String TAG = RuleUtil.genTag(DelayedReportTrigger.class);
    public Handler handler;

    public DelayedReportTrigger(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        Random random = new Random();
        long delay;
        if (TestUtil.isInnerTestMode()) {
            delay = 10000L;
        } else {
            // 5 * 60 * 60 * 1000 is 18,000,000 and fits in an int, so nextInt returns 0 to
            // 17,999,999 ms, just under five hours.
            delay = random.nextInt(5 * 60 * 60 * 1000);
        }
        tryReport("init", delay);
    }

    @Override
    public void onNewDay(String tag) {
        Random random = new Random();
        long delay;
        if (TestUtil.isInnerTestMode()) {
            delay = 10000L;
        } else {
            delay = random.nextInt(5 * 60 * 60 * 1000);
        }
        tryReport("onAnotherDay " + tag, delay);
    }

    @Override
    public void stop() {
        // Empty Implementation
    }

    /**
     * 尝试上报数据
     *
     * @param source 由什么原因产生的
     * @param delay  延迟时间，毫秒
     */
    private void tryReport(String source, long delay) {
        // The attempt is logged before the switch and handler checks, so it shows in the log even
        // when nothing gets posted.
        LogUtil.d(TAG, StringUtil.concat(source, " delay ", delay, " ms"));
        // 判断开关
        if (!ConfigSwitch.isEnabled()) {
            return;
        }
        if (handler == null) {
            return;
        }

        // At most one message 1 waits on the handler. A call made while one is queued, e.g.
        // onNewDay before the init delay runs out, is dropped, and its new delay is not applied.
        if (!handler.hasMessages(1)) {
            LogUtil.i(TAG, "ready to tryReport by " + source);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = source;
            handler.sendMessageDelayed(message, delay);
        } else {
            LogUtil.i(TAG, "tryReport has run, skip by " + source);
        }
        //如果已经有一次延时发送，就不需要额外的发送延时
    }

}
