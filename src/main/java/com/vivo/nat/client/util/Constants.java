/*
 * Holds client-wide shared state: the registration response, the ping task, the ping interval and
 * the charset name.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.client.timer.PingTask;
import com.vivo.nat.core.model.dispatcher.RegistResponse;

public class Constants {

    public final static long PING_TIME = 30;

    public final static String UTF8 = "UTF-8";

    public static volatile RegistResponse REG_INFO;

    public static volatile PingTask PING_TASK;

}
