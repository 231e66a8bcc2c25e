/*
 * Holds one analytics event: a trimmed event id, a category, a private copy of the caller's
 * params, extension params, per-event attributes and upload flags, plus a sequence id and creation
 * time fixed at construction. Subclasses supply the concrete event kinds, and helpers elsewhere
 * read and write it through the plain getters and setters. Attributes live in a concurrent map and
 * the cancel flag is volatile. The remaining fields are plain and have no locking.
 */
package app.event;

import androidx.annotation.Nullable;

import app.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AnalyticsEvent {
    /**
     * Shared by every instance and starting at 1, so the first event gets sequence id 1 and the
     * next gets 2. After Integer.MAX_VALUE it wraps to negative values.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(1);

    public final String eventId;
    public final int category;
    public final Map<String, String> extParams = new HashMap<>();
    public int identifiers = 0;
    public int overseaIdentifiers = 0;
    public int encrypt;
    public String packageName;
    public String appId;
    public int originType;
    public Map<String, String> params;
    /**
     * Concurrent map that rejects null keys and values, which is why putAttribute drops null
     * values and getAttribute checks the key.
     */
    public final Map<String, Object> attributes = new ConcurrentHashMap<>(4);
    public String tag;
    public boolean sampled;
    /**
     * Volatile so that a cancel() on one thread is seen by other threads reading isCancelled().
     */
    public volatile boolean cancelled = false;
    public boolean finished = false;

    /**
     * Taken atomically, so events built on different threads never share an id until the counter
     * wraps.
     */
    public final int sequenceId = idCounter.getAndIncrement();
    public final long createTime =  System.currentTimeMillis();


    public AnalyticsEvent(String eventId, Map<String, String> params, int category) {
        // A null eventId throws NullPointerException here, and " click " is stored as "click".
        this.eventId = eventId.trim();
        this.category = category;
        identifiers = 0;
        overseaIdentifiers = 0;
        encrypt = 0;
        setParams(params);
    }
    public void setOriginType(int originType) {
        this.originType = originType;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public Map<String, String> getExtParams() {
        return extParams;
    }
    public int getId() {
        return sequenceId;
    }
    public int getIdentifiers() {
        return identifiers;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getAppId() {
        return appId;
    }
    public int getOriginType() {
        return originType;
    }
    public int getOverseaIdentifiers() {
        return overseaIdentifiers;
    }
    public Map<String, String> getParams() {
        return params;
    }
    public String getTag() {
        return tag;
    }
    public boolean isSampled() {
        return sampled;
    }
    public boolean isFinished() {
        return finished;
    }
    public boolean isCancelled() {
        return cancelled;
    }
    public void cancel() {
        this.cancelled = true;
    }
    @Override public String toString() {
        // Identifier masks print in hex, so 10 prints as 0xa. Params and extParams print only when
        // Logger.showParamsEnabled is set, otherwise as -.
        return "["+"id:" +sequenceId+"]"+
                "eventId:"+eventId+"]"+
                "["+"originType:" +originType+"]"+
                "["+"identifiers:"+"0x"+Integer.toHexString(identifiers)+"]"+
                "["+"overseaIdentifiers:" +"0x"+Integer.toHexString(overseaIdentifiers)+"]"+
                "["+"createTime:" +createTime+"]"+
                "["+"encrypt:" +encrypt+"]"+
                "["+"params:" +(Logger.showParamsEnabled? params:"-")+"]"+
                "["+"extParams:" +(Logger.showParamsEnabled? extParams:"-")+"]";
    }
    public void setSampled(boolean sampled) {
        this.sampled = sampled;
    }
    public int getEncrypt() {
        return encrypt;
    }
    public String getEventId() {
        return eventId;
    }
    public int getCategory() {
        return category;
    }
    public long getCreateTime() {
        return createTime;
    }
    /**
     * Final, so the call from the constructor never runs a subclass override.
     */
    public final void setParams(Map<String, String> params) {
        // Null or empty input gives the shared immutable empty map, so writes into getParams()
        // then throw. Otherwise a copy is kept, and later changes to the caller's map do not reach
        // the event.
        if(params == null || params.isEmpty()) {
            this.params = Collections.emptyMap();
        }else {
            this.params = new HashMap<>(params);
        }
    }
    public void putAttribute(String key, Object value) {
        if(value != null) {
            attributes.put(key, value);
        }
    }
    @Nullable
    public Object getAttribute(String key) {
        if(key != null) {
            return attributes.get(key);
        }
        return null;
    }
}
