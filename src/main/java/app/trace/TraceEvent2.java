/*
 * Carries one trace event through the analytics pipeline: a trace id, a trace type and two
 * optional string maps, of which commitPierceParams holds the pass-through values. Setters filter
 * their input: blank ids are ignored and empty maps are stored as null. Both map getters hand back
 * fresh copies, so edits to a returned map never reach the event. toString prints map contents
 * only when Logger.printParams is on.
 */
package app.trace;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.event.AnalyticsEvent;
import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

/**
 * Function：追踪事件的数据结构
 */
public final class TraceEvent2 extends AnalyticsEvent {
    /**
     * traceId
     */
    public String traceId;

    /**
     * 类型，默认 -1
     */
    public int traceType = -1;

    /**
     * 事件参数列表
     */
    public Map<String, String> pierceParams;

    /**
     * 当前事件是否是标准事件
     */
    public boolean standard = false;

    /**
     * 透传的事件参数
     */
    public Map<String, String> commitPierceParams;

    /**
     * 是否拦截透传参数
     */
    public boolean interceptPierce;

    /**
     * 构造函数
     *
     * @param eventId      字符串事件ID
     * @param traceType    事件类型
     * @param pierceParams 事件参数
     */
    public TraceEvent2(String eventId, int traceType, Map<String, String> pierceParams) {
        // The params go only to the superclass; this class's pierceParams field is not set here,
        // so getPierceParams returns null until that public field is assigned.
        super(eventId, pierceParams, 101);
        // isTraceTypeTwo compares against this value, which replaces the field default of -1.
        this.traceType = traceType;
    }

    /**
     * 是否拦截透传参数标志
     *
     * @return 是否拦截透传参数标志
     */
    public boolean isInterceptPierce() {
        return interceptPierce;
    }

    /**
     * 设置traceId，为空时忽略
     *
     * @param traceId String类型的traceId参数
     */
    public void setTraceId(final String traceId) {
        // TextUtils.isEmpty is true for null and for an empty string, so neither one clears an id
        // set earlier.
        if (!TextUtils.isEmpty(traceId)) {
            this.traceId = traceId;
        }
    }

    /**
     * 设置透传参数，为空时清除
     *
     * @param params 透传的自定义参数
     */
    public void setCommitPierceParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            // Copying keeps later edits to the caller's map out of the event.
            commitPierceParams = new HashMap<>(params);
        } else {
            commitPierceParams = null;
        }
        // The new value is stored even when the event is already cancelled; cancellation only adds
        // a debug log.
        if (isCancelled()) {
            if (Logger.debugEnabled) {
                VLog.e("VivoData.TraceEvent", "该参数已处理完，继续设置可能不会生效");
            }
        }
    }

    /**
     * 当前是否是traceType 为2的事件
     *
     * @return true 当前是traceType 2 的事件
     */
    public boolean isTraceTypeTwo() {
        return traceType == 2;
    }

    /**
     * 获取事件的透传参数副本
     */
    public Map<String, String> getCommitPierceParams() {
        if (commitPierceParams == null) {
            return null;
        }
        return new HashMap<>(commitPierceParams);
    }

    /**
     * 获取事件参数副本
     *
     * @return 事件参数列表
     */
    @Nullable
    @Deprecated
    public Map<String, String> getPierceParams() {
        if(pierceParams == null){
            return null;
        }
        return new HashMap<>(pierceParams);
    }

    /**
     * traceId
     *
     * @return traceId
     */
    public String getTraceId() {
        return traceId;
    }

    /**
     * 字符串化
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        return "TraceEvent" + "{" + super.toString() +
                "[" + "traceId:" + traceId + "]" +
                "[" + "traceType:" + traceType+ "]" +
                "[" + "standard:" + standard + "]" +
                "[" + "pierceParams:" + (Logger.printParams ? pierceParams : "-") + "]" +
                "[" + "interceptPierce:" + interceptPierce + "]" +
                "[" + "commitPierceParams:" + (Logger.printParams ? commitPierceParams : "-") + "]" +
                "}";
    }
}
