package app.dispatch.core;

import android.content.Context;
import android.os.Handler;

import app.core.BatchCallback;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.report.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MessageSender.
 */
public class MessageSender {

    /** The handler. */
    public final Handler handler;

    /**
     * Instantiates a new message sender.
     */
    public MessageSender() {
        // Every message goes to the dispatcher's main handler. They are handled in queue order,
        // except those sent to the front.
        this.handler = new EventDispatcher().getHandler();
    }

    /**
     * Send init.
     *
     * @param context the context
     * @param appId the source tag
     * @param callback the app id
     * @param b the enabled flag
     */
    public void sendInit(Context context, String appId, String callback, boolean b) {
        // Code 4: the appId to init and, in the callback argument, its version.
        SdkMessage messageBean = SdkMessage.obtain(4);
        messageBean.setContext(context).setAppId(appId).setVersion(callback).setEnabled(b);
        messageBean.send(handler);
    }

    /**
     * Send events origin11.
     *
     * @param sourceTag the source tag
     * @param beans the beans
     */
    public void sendEventsOrigin11(String sourceTag, List<AnalyticsEvent> beans) {
        // Marks each event with origin type 11 before queuing. The list is stored by reference, so
        // the caller should not change it afterwards.
        for (AnalyticsEvent b : beans) {
            EventHelper.setOriginType(b, 11);
        }

        SdkMessage messageBean = SdkMessage.obtain(5);
        messageBean.setAppId(sourceTag).setBeans(beans);
        messageBean.send(handler);

    }

    /**
     * Send global config.
     *
     * @param listener the listener
     */
    public void sendGlobalConfig(BaseConfig listener) {
        // Code 2 with an empty source tag, sent to the front so it is handled before messages
        // already queued.
        SdkMessage m = SdkMessage.obtain(2);
        m.setAppId("").setListener(listener);
        m.send(handler, true);
    }

    /**
     * Send config.
     *
     * @param tag the tag
     * @param listener the listener
     */
    public void sendConfig(String tag, BaseConfig listener) {
        SdkMessage m = SdkMessage.obtain(3);
        m.setAppId(tag).setListener(listener);
        m.send(handler);
    }

    /**
     * Send event.
     *
     * @param tag the tag
     * @param event the event
     */
    public void sendEvent(String tag, AnalyticsEvent event) {
        // Wraps one event in a one-element list so it takes the sendEvents path with origin type
        // 10.
        List<AnalyticsEvent> events = new ArrayList<>(1);
        events.add(event);
        sendEvents(tag, events);
    }

    /**
     * Send events.
     *
     * @param sourceTag the source tag
     * @param beans the beans
     */
    public void sendEvents(String sourceTag, List<AnalyticsEvent> beans) {
        // Origin type 10 sets these events apart from sendEventsOrigin11; both queue message code
        // 5.
        for (AnalyticsEvent b : beans) {
            EventHelper.setOriginType(b, 10);
        }

        SdkMessage messageBean = SdkMessage.obtain(5);
        messageBean.setAppId(sourceTag).setBeans(beans);
        messageBean.send(handler);

    }

    /**
     * Send manual report.
     *
     * @param tag the tag
     */
    public void sendManualReport(String tag) {

        SdkMessage messageBean = SdkMessage.obtain(6);
        messageBean.setAppId(tag);
        messageBean.send(handler);

    }

    /**
     * Register callback.
     *
     * @param tag the tag
     * @param callback the callback
     */
    public void registerCallback(String tag, BatchCallback callback) {

        SdkMessage messageBean = SdkMessage.obtain(1);
        messageBean.setAppId(tag).setCallback(callback);
        messageBean.send(handler);

    }

    /** Code 15: the callback hears no more of appId's results. */
    public void unregisterCallback(String appId, BatchCallback callback) {
        SdkMessage.obtain(15).setAppId(appId).setCallback(callback).send(handler);
    }

    /**
     * Getinstance.
     *
     * @return the message sender
     */
    public static MessageSender getInstance() {
        // The holder class creates the instance when first used; class initialisation makes that
        // thread-safe without locking.
        return SingletonHolder.getInstance();
    }

    /**
     * The Class SingletonHolder.
     */
    public static final class SingletonHolder {

        /** The Constant instance. */
        public static final MessageSender instance = new MessageSender();

        /**
         * Gets the single instance of SingletonHolder.
         *
         * @return single instance of SingletonHolder
         */
        public static MessageSender getInstance() {
            return instance;
        }
    }

}
