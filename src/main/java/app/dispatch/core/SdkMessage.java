package app.dispatch.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.core.BatchCallback;
import app.core.ValueResolver;
import app.callback.ResultMapCallback;
import app.callback.ResultStringCallback;
import app.event.AnalyticsEvent;
import app.config2.ObjectPool;
import app.report.config.BaseConfig;

import java.util.List;

/**
 * The Class SdkMessage.
 */
public class SdkMessage extends ObjectPool.Poolable<SdkMessage> {

    /** The Constant POOL. */
    public static final ObjectPool<SdkMessage> POOL = new ObjectPool<>(1, 4, "MessageBean", new ObjectPool.Factory<SdkMessage>() {
        // Called by POOL when it has no spare instance; the new message starts with the declared
        // field defaults.
        public SdkMessage create() {
            return new SdkMessage();
        }
    });

    /** The what. */
    public int what;

    /** The context. */
    public Context context;

    /** The key. */
    public String key;

    /** The token. */
    public String token;

    /** The source tag. */
    public String sourceTag = "@none@";

    /** The app id. */
    public String appId = "";

    /** The beans. */
    public List<AnalyticsEvent> beans;

    /** The listener. */
    public BaseConfig listener;

    /** The info. */
    public ResultStringCallback info;

    /** The extra. */
    public ResultMapCallback extra;

    /** The callback. */
    public BatchCallback callback;

    /** The config. */
    public ValueResolver config;

    /** The tag. */
    public String tag;

    /** The priority. */
    public int priority = -1;

    /** The enabled. */
    public boolean enabled = false;

    /** The delay. */
    public int delay = 0;

    /** The retry count. */
    public int retryCount = 0;

    /**
     * Instantiates a new sdk message.
     */
    public SdkMessage() {
    }

    /**
     * Obtain.
     *
     * @param i the message code
     * @return the sdk message
     */
    public static SdkMessage obtain(int i) {
        // Only what is set here. Callers set every other field the handler reads, since a pooled
        // instance may come from an earlier use.
        SdkMessage messageBean = POOL.acquire();
        messageBean.what = i;
        return messageBean;
    }

    /**
     * Recycle type.
     *
     * @param level the level
     */
    public static void recycleType(int level) {
        // Passes the memory-trim level straight to the pool; ObjectPool decides what to drop for
        // that level.
        POOL.onTrimMemory(level);
    }

    /**
     * Recycle pool.
     */
    public static void recyclePool() {
        // Empties the pool; later obtain() calls fall back to the factory.
        POOL.clear();
    }

    /**
     * Sets the context.
     *
     * @param context the context
     * @return the sdk message
     */
    public SdkMessage setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Recycle.
     */
    public void recycle() {
        // After release the pool may hand this instance to another obtain() caller, so no
        // reference to it should be used afterwards.
        POOL.release(this);
    }

    /**
     * Sets the delay.
     *
     * @param delay the delay
     * @return the sdk message
     */
    public SdkMessage setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Gets the beans.
     *
     * @return the beans
     */
    public List<AnalyticsEvent> getBeans() {
        return this.beans;
    }

    /**
     * Gets the source tag.
     *
     * @return the source tag
     */
    public String getSourceTag() {
        return this.sourceTag;
    }

    /**
     * Gets the listener.
     *
     * @return the listener
     */
    public BaseConfig getListener() {
        return this.listener;
    }

    /**
     * Gets the app id.
     *
     * @return the app id
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * Gets the callback.
     *
     * @return the callback
     */
    public BatchCallback getCallback() {
        return this.callback;
    }

    /**
     * Gets the tag.
     *
     * @return the tag
     */
    public String getTag() {
        return this.tag;
    }

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Gets the extra.
     *
     * @return the extra
     */
    public ResultMapCallback getExtra() {
        return this.extra;
    }

    /**
     * Gets the info.
     *
     * @return the info
     */
    public ResultStringCallback getInfo() {
        return this.info;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the token.
     *
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * Gets the retry count.
     *
     * @return the retry count
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Gets the delay.
     *
     * @return the delay
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Sets the source tag.
     *
     * @param tag the tag
     * @return the sdk message
     */
    public SdkMessage setSourceTag(String tag) {
        this.sourceTag = tag;
        return this;
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener
     * @return the sdk message
     */
    public SdkMessage setListener(BaseConfig listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the callback.
     *
     * @param callback the callback
     * @return the sdk message
     */
    public SdkMessage setCallback(BatchCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Gets the config.
     *
     * @return the config
     */
    public ValueResolver getConfig() {
        return config;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Sets the beans.
     *
     * @param beans the beans
     * @return the sdk message
     */
    public SdkMessage setBeans(List<AnalyticsEvent> beans) {
        this.beans = beans;
        return this;
    }

    /**
     * Sets the app id.
     *
     * @param appId the app id
     * @return the sdk message
     */
    public SdkMessage setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Sets the enabled.
     *
     * @param enabled the enabled
     * @return the sdk message
     */
    public SdkMessage setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Sets the retry count.
     *
     * @param retryCount the retry count
     * @return the sdk message
     */
    public SdkMessage setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Trigger type of an automatic report (codes 7, 17), kept in retryCount. */
    public SdkMessage setType(int type) {
        this.retryCount = type;
        return this;
    }

    public int getType() {
        return retryCount;
    }

    /** Memory-trim level (codes 21, 22), kept in delay. */
    public SdkMessage setLevel(int level) {
        this.delay = level;
        return this;
    }

    public int getLevel() {
        return delay;
    }

    /** Version of an init (code 4) or the extend of code 20, kept in token. */
    public SdkMessage setVersion(String version) {
        this.token = version;
        return this;
    }

    public String getVersion() {
        return token;
    }

    /** Event type of a manual report (code 6), kept in priority; -1: all types. */
    public int getEventType() {
        return priority;
    }

    /** User tag (code 8), kept in tag. */
    public String getUserTag() {
        return tag;
    }

    /** Value of a cached trace pair (code 13), kept in tag beside its key. */
    public String getValue() {
        return tag;
    }

    @Override
    public void reset() {
        // Restores every field to its declared initial value, so a reused message matches a new
        // one; a field added to the class must be reset here too.
        this.what = 0;
        this.context = null;
        this.sourceTag = "@none@";
        this.appId = "";
        this.beans = null;
        this.listener = null;
        this.callback = null;
        this.tag = null;
        this.priority = -1;
        this.enabled = false;
        this.extra = null;
        this.info = null;
        this.key = null;
        this.token = null;
        this.config = null;
        this.retryCount = 0;
        this.delay = 0;
    }

    /**
     * Send.
     *
     * @param handler the handler
     */
    public void send(Handler handler) {
        send(handler, false);
    }

    /**
     * Send.
     *
     * @param handler the handler
     * @param front the front
     */
    public void send(Handler handler, boolean front) {
        // obtainMessage takes an Android Message with what set; this SdkMessage travels in obj and
        // reaches the handler's handleMessage.
        Message msg = handler.obtainMessage(what);
        msg.obj = this;
        // front=true places the message ahead of everything already queued, so it can run before
        // messages sent earlier.
        if (!front) {
            msg.sendToTarget();
        } else {
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * Send delayed.
     *
     * @param handler the handler
     * @param delay the delay
     */
    public void sendDelayed(Handler handler, long delay) {
        // delay is in milliseconds, as with Handler.sendMessageDelayed; the delay field of this
        // message is neither read nor changed here.
        Message msg = handler.obtainMessage(what);
        msg.obj = this;
        handler.sendMessageDelayed(msg, delay);
    }
}
