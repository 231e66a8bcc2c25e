/*
 * Runs each incoming event through the appId's interceptors and drops results that are null or
 * whose category differs from the context's event type. Surviving events are stamped with a tag,
 * network state, network name and sampling flag, traced in the event cache, and converted to
 * parameter JSON. Events whose JSON fits the size limit are kept and reported with 1002; the
 * others are untraced and reported together with 403. The source list is emptied as it is read,
 * and the chain is cancelled when no event survives.
 */
package app.task;

import app.config2.NetworkUtils2;
import app.config2.ObjectPool;
import app.core.ValueResolver;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import c.e.a.h.identifier.IdentifierSource;
import app.log.Logger;
import report.callback.ReportResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述 事件初始化，根据拦截情况，初始化事件<br/>
 */
public class EventInitTask extends Task<List<AnalyticsEvent>, List<AnalyticsEvent>> {

    public EventInitTask(ObjectPool<Task<List<AnalyticsEvent>, List<AnalyticsEvent>>> pool) {
        super(pool, "v-event-init");
    }

    /**
     * @描述 经拦截器处理后初始化事件参数，无效或超长的事件被移除<br/>
     */
    @Override
    public List<AnalyticsEvent> process(List<AnalyticsEvent> sources) {
        final List<ValueResolver> targets = config.getTargets(appId);
        final IdentifierSource callbacks = config.getCallbacks();
        List<AnalyticsEvent> unCachedEvents = new ArrayList<>();
        List<AnalyticsEvent> events = new ArrayList<>();
        for (Iterator<AnalyticsEvent> iterator = sources.iterator(); iterator.hasNext(); ) {
            AnalyticsEvent origin = iterator.next();
            // Each event is removed from the caller's list as it is consumed, so the source list
            // is empty on return.
            iterator.remove();
            // The origin type is read before interception because the interceptor may return a
            // different object; it is copied onto the result afterwards.
            int type = origin.getOriginType();
            AnalyticsEvent interceptedEvent = InterceptChain.runInterceptors(targets, origin);
            if (interceptedEvent == null) {
                if (Logger.debugEnabled) {
                    Logger.warn("EventInitTask", "get null event after interceptor");
                }
                continue;
            } else if (interceptedEvent.getCategory() != context.getEventType()) {
                if (Logger.debugEnabled) {
                    Logger.warn("EventInitTask", "get wrong event type after interceptor");
                }
                continue;
            }
            EventHelper.setOriginType(interceptedEvent, type);
            // Added to the result first and taken back out on the drop path below if its JSON is
            // null or too long.
            events.add(interceptedEvent);
            EventHelper.cancelEvent(interceptedEvent);

            //设置事件标识、网络信息
            EventHelper.setTag(interceptedEvent, callbacks.getValue2(appId));
            // The value stored through setAppId here is the cached network state converted to a
            // string.
            EventHelper.setAppId(interceptedEvent, String.valueOf(NetworkUtils2.getCachedNetworkState()));
            String packageName = NetworkUtils2.getNetworkName();
            // A missing network name is stored as the literal text "null".
            EventHelper.setPackageName(interceptedEvent, packageName == null ? "null" : packageName);
            EventHelper.setSampled(interceptedEvent, config.isEnabled());

            // The trace is made before the JSON is built, which is why the drop path must call
            // removeTrace.
            context.getEventCache().makeTrace(interceptedEvent);
            JSONObject cfgJson = context.getConfig().getEventJson2(interceptedEvent, callbacks, context.getPolicy());
            if (cfgJson != null) {
                // The size is the byte count in the platform default charset, and the limit is
                // inclusive: 25000 bytes is kept, 25001 is dropped; a null JSON also falls through
                // to the drop path.
                final int paramLength = cfgJson.toString().getBytes().length;

                if (paramLength <= 25000) {
                    if (Logger.debugEnabled) {
                        Logger.info("EventInitTask", "setEventJson-clearParamMap-setEventLength: " + interceptedEvent);
                    }

                    EventHelper.putParamJson(appId, interceptedEvent, cfgJson);
                    ReportResult report = ReportResult.obtain();
                    report.initWithEvent(appId, interceptedEvent, 1002, cfgJson.toString());
                    dispatcher.dispatch(report);

                    //事件未结束时清理参数
                    if (!interceptedEvent.isFinished()) {
                        EventHelper.getExtParams(interceptedEvent).clear();
                        EventHelper.getParams(interceptedEvent).clear();
                    }
                    EventHelper.setParamLength(interceptedEvent, paramLength);

                    continue;
                }
            }

            if (Logger.debugEnabled) {
                Logger.info("EventInitTask", "illegal event, removeTrace: " + interceptedEvent);
            }
            events.remove(interceptedEvent);
            context.getEventCache().removeTrace(interceptedEvent);
            unCachedEvents.add(interceptedEvent);

        }

        // All dropped events share one 403 report; their listing is added only under verbose
        // logging.
        if (!unCachedEvents.isEmpty()) {
            String msg = "these events have exceed max length !!";
            String msgEventsInfo = null;
            if (Logger.verboseEnabled) {  //详细日志模式才显示
                msgEventsInfo = msg + " exceed MaxLength events:" + unCachedEvents;
            }
            ReportResult report = ReportResult.obtain();
            report.initWithEvents(appId, unCachedEvents,
                    403, msgEventsInfo != null ? msgEventsInfo : msg);
            dispatcher.dispatch(report);
        }

        // Nothing survived, so the chain is cancelled and an empty list is returned.
        if (events.isEmpty()) {
            if (Logger.debugEnabled) {
                Logger.warn("EventInitTask", "empty events!");
            }
            cancel();
        }
        return events;
    }
}
