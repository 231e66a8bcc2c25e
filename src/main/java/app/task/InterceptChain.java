/*
 * Passes an event through each resolver in list order, each receiving the previous result; a null
 * list returns the event unchanged.
 */
package app.task;

import app.core.ValueResolver;
import app.event.AnalyticsEvent;
import app.log.Logger;

import java.util.List;

public class InterceptChain {

    public static AnalyticsEvent runInterceptors(List<ValueResolver> interceptors, AnalyticsEvent event) {
        if (interceptors != null) {
            // The id is read once before the loop, so every resolver gets the original event's id.
            String eventId = event.getEventId();
            if (Logger.debugEnabled)
                Logger.info("InterceptChain", "process, interceptors size: " + interceptors.size());
            for (ValueResolver intercept : interceptors) {
                if (Logger.debugEnabled)
                    Logger.info("InterceptChain", "call interceptor process: " + intercept.getClass().getName());
                event = intercept.resolve(eventId, event);
            }
        }
        return event;
    }
}
