/*
 * Turns per-activity lifecycle callbacks into app-level start, resume, pause and stop reports for
 * one listener, by counting started and resumed activities. register() first replays already
 * existing activities through reflection, then hooks the Application callbacks, once per observer.
 * Pause and stop are not reported when the last activity pauses. Instead a check is posted 700 ms
 * later on the main looper, so switching from one activity to the next cancels it and nothing is
 * reported. The counters and pending flags are plain fields shared by the callbacks and the posted
 * check.
 */
package app.process.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessLifecycleObserver {
  public interface ProcessStateListener {
    void onAppStart2();
    void onAppResume2();
    void onAppPause();
    void onAppStop();
  }
  public int startCount = 0;
  public int resumeCount = 0;
  /**
   * True while a resume report is due: before the first resume and after each pause report.
   * dispatchAppStop also requires it, so a stop is reported only after a pause.
   */
  public boolean resumePending = true;
  public boolean appStartPending = true;

  public final AtomicBoolean registered = new AtomicBoolean(false);
  public ProcessStateListener listener = null;
  /**
   * Pause must run first, because it sets resumePending, which dispatchAppStop needs.
   */
  public Runnable delayedCheck =  new Runnable() {
    @Override
    public void run() {
      dispatchAppPause();
      dispatchAppStop();
    }
  };
  public final Handler handler = new Handler(Looper.getMainLooper());

  public ProcessLifecycleObserver register(Context context) {
    // A context that is not an Application is still marked registered and replayed, but no
    // callbacks are hooked.
    if(!registered.get()){
      registered.set(true);
      syncActivityState();
      if(context instanceof Application) {
        Application application = (Application) context;
        {
          application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
            @Override
            public void onActivityStarted(Activity activity) {
              trackStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
              trackResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
              trackPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
              trackStop();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
          }
          );
        }
      }
    }
    return this;
  }

  public void trackStart() {
    startCount++;
    // Reports only on the 0-to-1 transition, and only if a stop was reported since the last start
    // report or none was ever made.
    if(startCount == 1 && appStartPending) {
      if(listener != null) {
        listener.onAppStart2();
      }
      appStartPending = false;
    }
  }
  public void trackResume() {
    resumeCount++;
    // At the 0-to-1 transition a pending resume is reported; otherwise a pause check is waiting
    // and is removed. Example: A pauses (count goes 1 to 0 and the check is posted), then B
    // resumes within 700 ms (0 to 1). The check is cancelled, so neither a pause nor a resume is
    // reported.
    if(resumeCount == 1) {
      if(resumePending) {
        if(listener != null) {
          listener.onAppResume2();
        }
        resumePending = false;
      }else {
        handler.removeCallbacks(delayedCheck);
      }
    }
  }
  public void trackPause() {
    resumeCount--;
    if(resumeCount == 0) {
      handler.postDelayed(delayedCheck, 700);
    }
  }
  public void trackStop() {
    startCount--;
    // Reports stop now only if the delayed pause already ran. If the last activity stops within
    // 700 ms of pausing, delayedCheck later reports pause and then stop instead.
    dispatchAppStop();
  }
  public void dispatchAppPause() {
    // Rechecked so that a resume arriving after the post produces no pause.
    if(resumeCount == 0) {
      resumePending = true;
      if(listener != null) {
        listener.onAppPause();
      }
    }
  }
  public void dispatchAppStop() {
    if(startCount == 0 && resumePending) {
      appStartPending = true;
      if(listener != null) {
        listener.onAppStop();
      }
    }
  }
  // Replays the state of already existing activities, read from ActivityThread via reflection
  public final void syncActivityState() {
    // Any reflective failure is caught and logged only in debug. Counts replayed before the
    // failure stay.
    try {
      Class<?> activityThread_E = Class.forName("android.app.ActivityThread");
      Method currentActivityThreadM  = activityThread_E.getMethod("currentActivityThread");
      Object activityThread = currentActivityThreadM.invoke(null);

      Field mActivitiesF = activityThread_E.getDeclaredField("mActivities");
      mActivitiesF.setAccessible(true);
      Map mActivities = (Map) mActivitiesF.get(activityThread);

      if(mActivities != null && mActivities.size() > 0) {
        Collection<Object> values = mActivities.values();
        for (Object o : values) {
          Class<?> activityClitentRecord_E = o.getClass();

          Field activityF = activityClitentRecord_E.getDeclaredField("activity");
          activityF.setAccessible(true);
          Activity activity = (Activity)activityF.get(o);

          Field pausedF = activityClitentRecord_E.getDeclaredField("paused");
          pausedF.setAccessible(true);
          boolean paused = pausedF.getBoolean(o);

          Field stoppedF = activityClitentRecord_E.getDeclaredField("stopped");
          stoppedF.setAccessible(true);
          boolean stopped = stoppedF.getBoolean(o);

          if(Logger.debugEnabled) {
            Logger.debug("ProcessLifecycle", "refreshState() activity: "+activity+", paused: "+paused+
                    ", stopped: "+stopped);
          }

          // A running record is replayed as start and resume. A paused one also gets a pause,
          // which posts the delayed check. A stopped one goes through all four.
          if(!paused && !stopped) {
            trackStart();
            trackResume();
          }else if(paused && !stopped) {
            trackStart();
            trackResume();
            trackPause();
          }else {
            trackStart();
            trackResume();
            trackPause();
            trackStop();
          }
        }
      }else {
        if(Logger.debugEnabled) {
          Logger.debug("ProcessLifecycle", "refreshState() activity size is 0!!");
        }
      }
    }catch (Throwable throwable) {
      if(Logger.debugEnabled) {
        Logger.error("ProcessLifecycle", "refreshActivitiesState()", throwable);
      }
    }
  }

  public ProcessLifecycleObserver setListener(ProcessStateListener listener) {
    // Only the first non-null listener is kept, and later calls return without change.
    if(this.listener != null) {
      return this;
    }
    this.listener = listener;
    if(this.listener != null) {
      // Catches up a listener set after activities were counted, reporting start and resume from
      // the current counts.
      if(startCount > 0) {
        if(Logger.debugEnabled) {
          Logger.error("ProcessLifecycle", "manual process onAppStart()");
        }
        this.listener.onAppStart2();
      }
      if(resumeCount > 0) {
        if(Logger.debugEnabled) {
          Logger.error("ProcessLifecycle", "manual process onAppResume()");
        }
        this.listener.onAppResume2();
      }
    }
    return this;
  }

  public final boolean isAppStarted() {
    return !appStartPending;
  }

}
