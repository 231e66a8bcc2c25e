/*
 * Builds key/value parameter maps for call, connection, session, P2P and error events and sends
 * each one through reportEvent as a single tracker event. The five ElapsedTimer fields hold the
 * timing state; this class only reads and resets them and never calls start(). reportEvent applies
 * the regional consent gate and the RepeatInterceptor check, adds the shared fields, sends the
 * event, and then records it so a later duplicate on the same connection is dropped. Until init
 * runs, appId is null and deviceType keeps its default "1".
 */
package rtc.report;

import android.app.Application;
import android.os.FtBuild;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import rtc.client.AppUtils;
import rtc.config.DeviceTypeUtil;
import rtc.config.UserExperienceUtil;
import rtc.core.CallErrorCode;
import rtc.log.RtcLog;
import rtc.sip.SipErrorInfo;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;

import java.util.HashMap;

/**
 * VCode上报管理器
 * 负责RTC SDK的数据埋点上报，支持多种事件类型上报
 * 集成重复上报拦截、计时统计、多场景事件上报等功能
 */
public class ReportManager {
    // 单例持有者，实现单例模式
    public static class SingletonHolder {
        public static final ReportManager INSTANCE = new ReportManager();

        public static ReportManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例实例
     * @return ReportManager单例实例
     */
    public static ReportManager getInstance() {
        return SingletonHolder.getInstance();
    }

    // 应用包名
    public String appId;
    // 设备类型
    public String deviceType = "1";

    // 各种计时器，用于统计不同事件的耗时
    public final ElapsedTimer callTimer = new ElapsedTimer();
    public final ElapsedTimer connectTimer = new ElapsedTimer();
    public final ElapsedTimer connectionTimer = new ElapsedTimer();
    public final ElapsedTimer sessionTimer = new ElapsedTimer();
    public final ElapsedTimer p2pTimer = new ElapsedTimer();

    public ReportManager() {
    }

    /**
     * 初始化上报管理器
     * 配置VCode组件和设备信息
     * @param application 应用程序实例
     */
    public void init(@NonNull Application application) {
        // Sets appId and deviceType ("2" on a pad, otherwise "1"), which reportEvent adds to every
        // event. It then configures the tracker component with the same "S811" string that
        // reportEvent uses in event names.
        application.getApplicationContext();
        // 获取应用ID
        appId = AppUtils.getAppId();
        // 设置设备类型
        deviceType = DeviceTypeUtil.isPad() ? "2" : "1";
        // 初始化VCode组件
        TrackerConfig.initByComponent(application, false, new ModuleInfo("S811", "1", "0.0.0.1", "com.vivo.librtcsdk", 1));
    }

    /**
     * 上报呼叫ID
     * 用于标识一次呼叫会话
     * @param callID 呼叫ID
     */
    public void reportCallId(String callID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("call_id", callID);
        reportEvent("10002", params);
    }

    /**
     * 上报呼叫状态
     * 记录呼叫的结果和错误信息
     * @param errorType 错误类型
     * @param callID 呼叫ID
     */
    public void reportCallStatus(String errorType, String callID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status_code", errorType);
        // Only a success status carries duration_time. elapsed() gives 0 if callTimer was never
        // started, and it also stamps callTimer's endTime.
        if (CallErrorCode.CallErrorType.SUCCESS.name().equals(errorType)) {
            // 呼叫成功时记录耗时
            params.put("duration_time", callTimer.elapsed() + "");
        }
        if (!TextUtils.isEmpty(callID)) {
            params.put("call_id", callID);
        }
        reportEvent("10003", params);
    }

    /**
     * 上报与SIP相关的事件
     * 包含SIP呼叫信息
     * @param eventType 事件类型
     * @param connectionID 连接ID
     * @param callID 呼叫ID
     * @param sipFrom SIP From字段
     * @param sipTo SIP To字段
     */
    public void reportEventWithSip(String eventType, String connectionID, String callID, String sipFrom, String sipTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionID);
        params.put("call_id", callID);
        params.put("sip_from", sipFrom);
        params.put("sip_to", sipTo);
        reportEvent(eventType, params);
    }

    /**
     * 上报连接事件
     * 只需要连接ID的简单事件
     * @param eventType 事件类型
     * @param connectionID 连接ID
     */
    public void reportConnectionEvent(String eventType, String connectionID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionID);
        reportEvent(eventType, params);
    }

    /**
     * 上报简单事件
     * 不带额外参数的简单事件上报
     * @param eventType 事件类型
     */
    public void reportSimpleEvent(String eventType) {
        // With no connection_id, isRepeatReport receives an empty id, so it never blocks this
        // event and recordReport never stores it.
        reportEvent(eventType, new HashMap<String, String>());
    }

    /**
     * 上报带错误信息的SIP事件
     * 用于记录SIP相关错误
     * @param errorCode 错误码
     * @param connectionId 连接ID
     * @param errorInfo SIP错误信息
     */
    public void reportErrorWithSipInfo(String errorCode, String connectionId, SipErrorInfo errorInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", errorCode);
        params.put("connection_id", connectionId);

        // errorInfo may be null, in which case only error_code and connection_id are sent. Empty
        // strings and non-positive status codes are left out rather than sent blank.
        if (errorInfo != null) {
            if (!TextUtils.isEmpty(errorInfo.getCallId())) {
                params.put("call_id", errorInfo.getCallId());
            }
            if (errorInfo.getSipStatusCode() > 0) {
                params.put("sip_code", errorInfo.getSipStatusCode() + "");
            }
            if (!TextUtils.isEmpty(errorInfo.getSipReason())) {
                params.put("sip_reason", errorInfo.getSipReason());
            }
            if (!TextUtils.isEmpty(errorInfo.getSipFrom())) {
                params.put("sip_from", errorInfo.getSipFrom());
            }
            if (!TextUtils.isEmpty(errorInfo.getSipTo())) {
                params.put("sip_to", errorInfo.getSipTo());
            }
        }

        reportEvent("10026", params);
    }

    /**
     * 上报错误事件
     * 记录一般错误信息
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     * @param connectionId 连接ID
     */
    public void reportError(String errorCode, String errorMsg, String connectionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", errorCode);
        params.put("errorMsg", errorMsg);
        params.put("connection_id", connectionId);
        reportEvent("10027", params);
    }

    /**
     * 上报通话结束时的统计数据
     * 包含通话总时长和会话信息
     * @param connectionId 连接ID
     * @param callID 呼叫ID
     * @param sipFrom SIP From字段
     * @param sipTo SIP To字段
     */
    public void reportCallTerminated(String connectionId, String callID, String sipFrom, String sipTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionId);
        params.put("call_id", callID);
        params.put("sip_from", sipFrom);
        params.put("sip_to", sipTo);
        // elapsed() measures from connectTimer's start and returns 0 if it never started. It
        // leaves startTime in place, so a second terminate report would measure from the same
        // start.
        params.put("duration_time", connectTimer.elapsed() + "");
        reportEvent("10014", params);
    }

    /**
     * 上报连接结束事件
     * 记录连接持续时间
     * @param connectionId 连接ID
     */
    public void reportConnectionEnd(String connectionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionId);
        // As with connectTimer, only endTime is stamped here; the timer is not reset.
        params.put("duration_time", connectionTimer.elapsed() + "");
        reportEvent("10005", params);
    }

    /**
     * 上报会话结束事件
     * 记录会话持续时间
     * @param connectionId 连接ID
     */
    public void reportSessionEnd(String connectionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionId);
        // The duration is added only if sessionTimer's endTime was set earlier, for instance by an
        // elapsed() call. The timer is then cleared so the same duration cannot be sent twice.
        if (sessionTimer.isStopped()) {
            params.put("duration_time", sessionTimer.duration() + "");
            sessionTimer.reset();
        }
        reportEvent("10006", params);
    }

    /**
     * 上报P2P连接持续时间
     * 记录P2P连接的建立时长
     * @param connectionId 连接ID
     * @param isP2P 是否为P2P连接
     */
    public void reportP2pDuration(String connectionId, boolean isP2P) {
        // Nothing is sent unless p2pTimer was started. Resetting it after reading means a second
        // call for the same measurement stops at this check.
        if (!p2pTimer.isRunning()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("connection_id", connectionId);
        params.put("is_p2p", isP2P ? "1" : "0");
        params.put("duration_time", p2pTimer.elapsed() + "");
        p2pTimer.reset();
        reportEvent("10031", params);
    }

    /**
     * 为事件类型添加前缀
     * 用于区分不同模块的事件
     * @param eventType 原始事件类型
     * @return 添加前缀后的事件类型
     */
    public final String prefixEventType(String eventType) {
        // For example, "10031" becomes "S811|10031".
        return "S811" + "|" + eventType;
    }

    /**
     * 核心事件上报方法
     * 处理重复上报拦截、参数补充和实际上报
     * @param eventType 事件类型
     * @param params 事件参数
     */
    public final void reportEvent(String eventType, HashMap<String, String> params) {
        // 海外版本且用户未开启体验改进，不进行上报
        if (FtBuild.isOverSeas() && !UserExperienceUtil.isUserExperienceImproveEnabled()) {
            return;
        }
        // A null map is replaced so the lookups and puts below work; otherwise the caller's own
        // map is modified in place.
        if (params == null) {
            params = new HashMap<>();
        }
        // Events without a connection_id give null here, so the interceptor neither blocks nor
        // records them.
        String connectionId = params.get("connection_id");
        // 重复上报拦截
        if (RepeatInterceptor.getInstance().isRepeatReport(eventType, connectionId)) {
            return;
        }
        // 添加统一前缀
        String prefixedEventType = prefixEventType(eventType);
        // 添加公共参数
        params.put("package_name", appId);
        // These shared fields are written after the caller's entries, so they overwrite any keys
        // of the same name that a caller supplied.
        params.put("device_type", deviceType);
        params.put("sdk_version", "1.2.4.7");
        params.put("commit_id", "e44bfc6f708a433bdd40dbbdd88a57fcdc8dfb11");
        // 记录日志
        RtcLog.debug("RTCVCode", "reportEvent eventType: " + prefixedEventType);
        // 创建单个事件并上报
        SingleEvent event = new SingleEvent("S811", prefixedEventType, System.currentTimeMillis(), 1000L, params);
        // Recording only after sending means events stopped by the consent gate or by the
        // interceptor never update the history.
        Tracker.onSingleEvent(event);
        // 记录上报状态（使用未加前缀的事件类型）
        RepeatInterceptor.getInstance().recordReport(eventType, connectionId);

    }
}
