/*
 * Static entry points that pass startup, configuration and event objects straight to the
 * MessageSender singleton without checking them. Every method except send passes the fixed key
 * "@none@" as the first argument.
 */
package app.core;

import android.content.Context;

import app.dispatch.core.MessageSender;
import app.event.AnalyticsEvent;
import app.report.config.ReportConfig;
import app.report.config.ReportSettings;

/**
 * 全局入口类
 *
 *
 */
public final class Bootstrap {

    /**
     * 框架启动时调用
     *
     * @param context 当前应用上下文
     */
    public static void start(Context context) {
        // Starts the sender with fixed arguments: the key "@none@", an empty string and false.
        MessageSender.getInstance().sendInit(context, "@none@", "", false);
    }

    /**
     * 发送单列config
     * @param config 配置文件
     */
    public static void send(ReportSettings config) {
        MessageSender.getInstance().sendGlobalConfig(config);
    }

    /**
     * 发送单列config
     * @param config 配置文件
     */
    public static void sendWithCallback(ReportConfig config) {
        MessageSender.getInstance().sendConfig("@none@", config);
    }

    /**
     * 发送单列config
     * @param config 配置文件
     */
    public static void sendRecord(AnalyticsEvent config) {
        MessageSender.getInstance().sendEvent("@none@", config);
    }
}
