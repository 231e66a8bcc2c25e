/*
 * Sends a ping message to the main server at a fixed interval, using a java.util.Timer that runs
 * this task. startup creates and schedules the timer at most once. If a send throws, run stops the
 * timer and posts PingNatServerFailedEvent on the default EventBus.
 */
package com.vivo.nat.client.timer;

import com.vivo.base.event.PingNatServerFailedEvent;
import com.vivo.nat.client.util.TCPClientUtils;
import com.vivo.nat.core.model.nat.NatMessageBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class PingTask extends TimerTask {

    private static final Logger LOGGER = LogManager.getLogger(PingTask.class);

    private final long intvalSecond;

    private volatile Timer timer;

    public PingTask(long intvalSecond) {
        this.intvalSecond = intvalSecond;
    }

    public PingTask startup() {
        if (timer == null) {
            synchronized (PingTask.class) {
                if (timer == null) {
                    timer = new Timer();
                    // The first run and the period are both the interval in milliseconds; for
                    // example, 30 seconds gives 30000 ms.
                    timer.schedule(this, intvalSecond * 1000, intvalSecond * 1000);
                }
            }
        }
        return this;
    }

    public void shutdown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void run() {
        try {
            TCPClientUtils.sendMainMsg(NatMessageBuilder.buildPingReqMsg());
        } catch (Exception e) {
            LOGGER.error("ping error");
            //停止ping
            shutdown();
            //抛出ping server异常
            EventBus.getDefault().post(new PingNatServerFailedEvent());
        }
    }
}
