/*
 * Holds one event's reporting settings, built once through Builder and read through boolean
 * decisions derived from integer codes. Only code 1 turns on net limiting, retry or unconditional
 * reporting, while reportType -1 defers the choice to the event's origin type.
 */
package app.config;

import app.event.AnalyticsEvent;

public class EventConfig {

    private String eventId;
    private int netLimitType;
    private int reportType;
    private boolean forbid = false;
    private boolean flowLimitWhite = false;
    private int retrySwitch = 0;

    /**
     * Copies every builder field, so later builder calls do not change an instance already built.
     */
    private EventConfig(Builder builder) {
        eventId = builder.eventId;
        forbid = builder.forbid;
        flowLimitWhite = builder.flowLimitWhite;
        netLimitType = builder.netLimitType;
        reportType = builder.reportType;
        retrySwitch = builder.retrySwitch;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isForbid() {
        return forbid;
    }

    public boolean isFlowLimitWhite() {
        return flowLimitWhite;
    }

    /**
     * Only 1 counts; the builder default -1 and any other value mean not limited.
     */
    public boolean isNetLimited() {
        return netLimitType == 1;
    }

    public boolean isRetryEnabled() {
        return retrySwitch == 1;
    }

    /**
     * Any reportType other than -1 or 1, such as 0 or 2, means the event is not reported; with -1
     * only origin type 11 passes.
     */
    public boolean shouldReport(AnalyticsEvent event) {
        // reportType -1: decided by the event's origin type
        if (reportType == -1) {
            return event.getOriginType() == 11;
        } else return reportType == 1;
    }

    @Override
    public String toString() {
        return "EventConfig:[" +
                "eventId:" + eventId +
                "][reportType:" + reportType +
                "][forbid:" + forbid +
                "][flowLimitWhite:" + flowLimitWhite +
                "][netLimitType:" + netLimitType +
                "][retrySwitch:" + retrySwitch +
                "]";
    }

    /**
     * An untouched builder yields a null eventId, no forbid, no flow-limit whitelist, retry off,
     * no net limit and origin-based reporting.
     */
    public static final class Builder {
        private String eventId;
        private int netLimitType = -1;
        private int reportType = -1;
        private boolean forbid = false;
        private boolean flowLimitWhite = false;
        private int retrySwitch = 0;

        public Builder() {
        }

        public Builder setEventId(String val) {
            eventId = val;
            return this;
        }

        public Builder setReportType(int val) {
            reportType = val;
            return this;
        }

        public Builder setRetrySwitch(int val) {
            retrySwitch = val;
            return this;
        }

        public Builder setNetLimitType(int val) {
            netLimitType = val;
            return this;
        }

        public Builder setFlowLimitWhite(boolean val) {
            flowLimitWhite = val;
            return this;
        }

        public Builder setForbid(boolean val) {
            forbid = val;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values.
         */
        public EventConfig build() {
            return new EventConfig(this);
        }
    }
}
