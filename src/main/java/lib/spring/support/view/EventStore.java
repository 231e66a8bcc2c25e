package lib.spring.support.view;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of the scrolling children that a drag layout has taken over, so each is set up once.
 */
public final class EventStore {
    private static final Map<View, Boolean> REGISTERED = new WeakHashMap<>();

    private EventStore() {
    }

    public static synchronized void register(Context context, View view, boolean overScroll) {
        REGISTERED.put(view, overScroll);
    }

    public static synchronized boolean isRegistered(Context context, View view, boolean overScroll) {
        return Boolean.valueOf(overScroll).equals(REGISTERED.get(view));
    }
}
