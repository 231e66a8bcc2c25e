package app.db;

import app.event.AnalyticsEvent;
import app.http.call.Response2;

import java.util.List;

/**
 * What the immediate (and retry) upload chain hands from task to task: the events, their cache
 * rows or the rows to retry, the JSON payload sent and the server's response.
 */
public final class EventBatch {
    private List<AnalyticsEvent> events;
    private List<CacheItem> cacheItems;
    private List<CacheItem> retryItems;
    private Response2 response;
    private String payload;

    public List<AnalyticsEvent> getEvents() {
        return events;
    }

    public void setEvents(List<AnalyticsEvent> events) {
        this.events = events;
    }

    public List<CacheItem> getCacheItems() {
        return cacheItems;
    }

    public void setCacheItems(List<CacheItem> cacheItems) {
        this.cacheItems = cacheItems;
    }

    public List<CacheItem> getRetryItems() {
        return retryItems;
    }

    public void setRetryItems(List<CacheItem> retryItems) {
        this.retryItems = retryItems;
    }

    public Response2 getResponse() {
        return response;
    }

    public void setResponse(Response2 response) {
        this.response = response;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
