/*
 * Pooled result record passed from upload chains to dispatchers. Callers obtain an instance from
 * the pool, fill it with one of the init methods, which all funnel into initAll, and recycle it
 * when done; reset clears every field for reuse. Event name, event type, net type and the id list
 * are derived from the events at init time, mostly from the first event.
 */
package report.callback;

import android.text.TextUtils;

import app.config2.ObjectPool;
import app.event.AnalyticsEvent;
import app.event.EventHelper;

import java.util.ArrayList;
import java.util.List;

public final class ReportResult extends ObjectPool.Poolable<ReportResult> {

    public static final ObjectPool<ReportResult> POOL = new ObjectPool<>(
            4, "Result", new ObjectPool.Factory() {
        @Override
        public ReportResult create() {
            return newResult();
        }

        public ReportResult newResult() {
            return new ReportResult();
        }
    });

    public static void initPool(int count) {
        POOL.onTrimMemory(count);
    }

    public static ReportResult obtain() {
        return POOL.acquire();
    }

    public static void releasePool() {
        POOL.clear();
    }

    public void recycle() {
        POOL.release(this);
    }

    public String appId;
    public String eventName;
    public int code;
    /**
     * Holds the first event's category, not the code that mapEventName turns into a name.
     */
    public int eventType;
    public int netType;
    public String eventIds;
    public String msg;
    public List<AnalyticsEvent> events;
    public Exception exception;

    public ReportResult() {
    }

    public int getCode() {
        return this.code;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getEventName() {
        return this.eventName;
    }

    public int getEventType() {
        return this.eventType;
    }

    public int getNetType() {
        return this.netType;
    }

    public Exception getException() {
        return this.exception;
    }

    public List<AnalyticsEvent> getEvents() {
        return this.events;
    }

    /**
     * Leaves eventName unchanged when there are no events.
     */
    public void fillEventName() {
        if (this.events != null && !this.events.isEmpty()) {
            this.eventName = resolveEventName(this.events.get(0));
        }
    }

    public final String resolveEventName(AnalyticsEvent event) {
        if (event == null) {
            return "unknown";
        }
        // Only origin type 11 maps to the delayed name; both this and the immediate name are
        // accepted by CallbackDispatcher, whereas the unknown name for a null event is not.
        if (event.getOriginType() == 11) {
            return "onDelayEvent";
        }
        return "onImmediateEvent";
    }

    public String getMsg() {
        return this.msg;
    }

    @Override
    public void reset() {
        this.appId = null;
        this.code = 0;
        this.eventName = null;
        // -1 matches what the derived fields get when no events are present.
        this.eventType = -1;
        this.netType = -1;
        this.eventIds = null;
        this.msg = null;
        this.exception = null;
        this.events = null;
    }

    public ReportResult initWithMsg(String appId, int code, String msg) {
        this.initAll(appId, null, code, null, msg);
        return this;
    }

    /**
     * A null event still yields a one-element list, so eventName becomes unknown, eventType and
     * netType become -1, and eventIds becomes an empty string.
     */
    public ReportResult initWithEvent(String appId, AnalyticsEvent event, int code, String msg) {
        List<AnalyticsEvent> list = new ArrayList<>(1);
        list.add(event);
        this.initAll(appId, list, code, null, msg);
        return this;
    }

    public ReportResult initWithEvents(String appId, List<AnalyticsEvent> events, int code, String msg) {
        this.initAll(appId, events, code, null, msg);
        return this;
    }

    public ReportResult initWithEventName(String appId, int code, String eventName, String msg) {
        this.initAll(appId, null, code, eventName, msg);
        return this;
    }

    /**
     * Example: eventType 4 gives init and 6 gives manualReport; any other value passes an empty
     * name, so initAll falls back to the events, which are null here, leaving eventName unchanged.
     */
    public ReportResult initWithEventType(String appId, int code, int eventType, String msg) {
        this.initWithEventName(appId, code,
                mapEventName(eventType, ""), msg);
        return this;
    }

    public final String mapEventName(int eventType, String name) {
        if (eventType == 4) {
            name = "init";
        } else if (eventType == 6) {
            name = "manualReport";
        }
        return name;
    }

    public ReportResult initAll(String appId, List<AnalyticsEvent> events, int code, String eventName, String msg) {
        this.appId = appId;
        this.code = code;
        this.events = events;
        this.msg = msg;
        // An explicit name wins; an empty or null one is derived from the first event instead.
        if (TextUtils.isEmpty(eventName)) {
            fillEventName();
        } else {
            this.eventName = eventName;
        }
        this.eventType = resolveEventType();
        this.netType = resolveNetType();
        this.eventIds = joinEventIds();
        return this;
    }

    public final int resolveEventType() {
        if (this.events != null && !this.events.isEmpty()) {
            AnalyticsEvent event = this.events.get(0);
            if (event == null) {
                return -1;
            }
            return event.getCategory();
        }
        return -1;
    }

    /**
     * Null events leave empty segments, so ids a, null, c give "a,,c", while a null or empty list
     * gives "".
     */
    public final String joinEventIds() {
        if (this.events == null || this.events.isEmpty()) {
            return "";
        }
        int size = this.events.size();
        StringBuilder idsBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            AnalyticsEvent event = this.events.get(i);
            if (i == size - 1) {
                idsBuilder.append(event == null ? "" : event.getEventId());
            } else {
                idsBuilder.append(event == null ? "" : event.getEventId()).append(",");
            }
        }
        return idsBuilder.toString();
    }

    /**
     * 0 when EventHelper.shouldUpload accepts the first event and 1 when it does not;
     * CallbackDispatcher picks its label from this value.
     */
    public final int resolveNetType() {
        if (this.events != null && !this.events.isEmpty()) {
            AnalyticsEvent event = this.events.get(0);
            if (event == null) {
                return -1;
            }
            return EventHelper.shouldUpload(event) ? 0 : 1;
        }
        return -1;
    }

    /**
     * Only non-empty fields appear, so a result without event ids prints as "[appId:x][msg:y]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTag("appId", this.appId, builder);
        appendTag("eventIds", this.eventIds, builder);
        appendTag("msg", this.msg, builder);
        return builder.toString();
    }

    /**
     * The exception message uses eventName and msg as they are at the time of the call, so it
     * belongs after an init method; passing false leaves any existing exception in place.
     */
    public void setExceptionEnabled(boolean isExceptionEnabled) {
        if (isExceptionEnabled) {
            this.exception = new RuntimeException(this.eventName + " : " + this.msg);
        }
    }

    public final void appendTag(String name, String value, StringBuilder builder) {
        if (!TextUtils.isEmpty(value)) {
            builder.append("[");
            builder.append(name);
            builder.append(":");
            builder.append(value);
            builder.append("]");
        }
    }
}
