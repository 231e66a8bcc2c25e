/*
 * Read-only view over a ReportResult that Transmitter consumes; every getter forwards to the
 * wrapped result, so it must be non-null while read.
 */
package app.transmit;

import java.util.List;

import app.event.AnalyticsEvent;
import report.callback.ReportResult;

/**
 * TransmitEvent
 * 传递数据类对象
 */
public class TransmitEvent {
    public ReportResult data;

    public TransmitEvent(ReportResult data) {
        this.data = data;
    }

    public String getAppId(){
        return data.getAppId();
    }

    public int getEventCode() {
        return data.getCode();
    }

    /**
     * Exposes the result's event type; Transmitter tests it for 101.
     */
    public int getFlags() {
        return data.getEventType();
    }

    public List<AnalyticsEvent> getEvents() {
        return data.getEvents();
    }

    public String getPayload() {
        return data.getMsg();
    }
}
