/*
 * Installs one EffectLayoutFactory as the layout inflater factory of each activity, and drops it
 * when that activity is destroyed. register hooks application lifecycle callbacks: the pre-created
 * callback calls attach and the destroyed callback calls release, both on the lazily built
 * singleton. The registry's map from activity to factory is the shared state tying the two calls
 * together.
 */
package app.display.inflate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.core.view.LayoutInflaterCompat;

import java.util.HashMap;
import java.util.Map;

public class ActivityInflaterRegistry {
    /**
     * Keyed by activity instance, so each live activity maps to at most one factory, and an entry
     * stays until release removes it.
     */
    public final Map<Activity, EffectLayoutFactory> factories;

    public ActivityInflaterRegistry() {
        this.factories = new HashMap();
    }

    public static volatile ActivityInflaterRegistry instance;

    /**
     * Double-checked locking; the volatile field makes sure another thread never sees a half-built
     * instance.
     */
    public static ActivityInflaterRegistry getInstance() {
        if (instance == null) {
            synchronized (ActivityInflaterRegistry.class) {
                if (instance == null) {
                    instance = new ActivityInflaterRegistry();
                }
            }
        }
        return instance;
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                ActivityInflaterRegistry.getInstance().attach(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityInflaterRegistry.getInstance().release(activity);
            }


            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

        });
    }

    /**
     * setFactory2 is only called when no factory is stored for this activity yet, so a repeated
     * attach keeps the first factory and just puts it back.
     */
    public void attach(Activity activity) {
        EffectLayoutFactory inflater = factories.get(activity);
        if (inflater == null) {
            inflater = new EffectLayoutFactory();
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), inflater);
        }
        factories.put(activity, inflater);
    }

    /**
     * Removes the entry before releasing it, so the destroyed activity is no longer held by the
     * map.
     */
    public void release(Activity activity) {
        EffectLayoutFactory inflater = factories.remove(activity);
        if (inflater != null) {
            inflater.releaseAll();
        }
    }

}
