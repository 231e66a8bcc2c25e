/*
 * Wraps a warn type and its string parameters as a TimedEvent stamped with the current time in
 * milliseconds, passed as a decimal string.
 */
package app.warn;

import app.event.TimedEvent;

import java.util.Map;

public final class WarnEvent extends TimedEvent{

    public static WarnEvent create(String type, Map<String, String> params) {
        return new WarnEvent(type, params);
    }

    public WarnEvent(String warnType, Map<String, String> params) {
        super(warnType,  String.valueOf(System.currentTimeMillis()), "0", params, 104);
    }

    @Override
    public String toString() {
        return "WarnEvent:{" +
                    super.toString()+
                '}';
    }
}
