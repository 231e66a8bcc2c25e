/*
 * Static entry points that send events and lifecycle calls to a tracker looked up in
 * TrackerRegistry. Most calls validate their arguments on the caller's thread, where bad input is
 * logged and dropped rather than thrown. They then queue a task on TrackerExecutor; the task
 * fetches the tracker when it runs and does nothing if none is registered. Event calls fill an
 * empty module id from TrackerConfig, which changes the caller's event, before RuleUtil checks the
 * ids. setUserTag and both registerWebview overloads run directly on the caller's thread.
 */
package com.vivo.vcode;

import android.content.ComponentName;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.util.EventPreprocessor;

@Keep
public final class Tracker {
    public static final String TAG = RuleUtil.genTag(Tracker.class);

    /**
     * The tracker is resolved inside the task, so one registered after this call but before the
     * task runs still receives it.
     */
    public static void manualReport() {
        TrackerExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ITracker tracker = TrackerRegistry.getTracker();
                if (tracker != null) {
                    tracker.manualReport();
                }

            }
        });
    }

    /**
     * id must be non-null and at most 63 characters, and type must be in 0..9998; otherwise only
     * an error is logged. The three clock readings are taken inside the task, so they record when
     * the executor runs it, not when this was called.
     */
    public static void onAccountSignIn(String id, int type) {
        if (id != null && id.length() < 64) {
            if (type >= 0 && type < 9999) {
                TrackerExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        ITracker tracker = TrackerRegistry.getTracker();
                        if (tracker != null) {
                            tracker.onAccountSignIn(id, type, System.currentTimeMillis(), SystemClock.uptimeMillis(), SystemClock.elapsedRealtime());
                        }

                    }
                });
            } else {
                LogUtil.e(TAG, "onAc invalid type: " + type);
            }
        } else {
            LogUtil.e(TAG, "onAc invalid id: " + id);
        }

    }

    /**
     * Delegates to EventPreprocessor at once on the caller's thread, without going through the
     * executor.
     */
    public static void setUserTag(String tag) {
        EventPreprocessor.setUserTag(tag);
    }

    /**
     * As with sign-in, the timestamps are taken when the queued task runs.
     */
    public static void onAccountSignOut() {
        TrackerExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ITracker tracker = TrackerRegistry.getTracker();
                if (tracker != null) {
                    tracker.onAccountSignOut(System.currentTimeMillis(), SystemClock.uptimeMillis(), SystemClock.elapsedRealtime());
                }

            }
        });
    }

    /**
     * Checked in order: tracker enabled; non-null event, data and file name with a data length
     * RuleUtil accepts; then module id, filled from TrackerConfig when empty; then event id. Any
     * failure logs and queues nothing.
     */
    public static void onDataEvent(DataEvent dataEvent) {
        if (!TrackerConfig.isTrackerEnabled()) {
            LogUtil.e(TAG, "tracker not enable!");
        } else if (dataEvent != null && dataEvent.getData() != null && dataEvent.getFileName() != null && RuleUtil.isLegalFileSize(dataEvent.getData().length)) {
            String moduleId = dataEvent.getModuleId();
            if (TextUtils.isEmpty(moduleId)) {
                dataEvent.setModuleId(TrackerConfig.getModuleId());
                moduleId = dataEvent.getModuleId();
            }

            if (!RuleUtil.isLegalModuleId(moduleId)) {
                LogUtil.e(TAG, "onDataEvent invalid moduleId:" + moduleId);
            } else {
                String eventId = dataEvent.getEventId();
                if (!RuleUtil.isLegalEventId(eventId)) {
                    LogUtil.e(TAG, "onDataEvent invalid eventId:" + eventId);
                } else {
                    TrackerExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            ITracker tracker = TrackerRegistry.getTracker();
                            if (tracker != null) {
                                // The whole event is logged only in the sensitive-log test mode.
                                if (TestUtil.isLogSensitiveTestMode()) {
                                    LogUtil.d(Tracker.TAG, "dataEvent:" + String.valueOf(dataEvent));
                                }

                                tracker.onDataEvent(dataEvent);
                            }

                        }
                    });
                }
            }
        } else {
            LogUtil.e(TAG, "onDataEvent data is invalid!");
        }

    }

    public static void onExit() {
        TrackerExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ITracker tracker = TrackerRegistry.getTracker();
                if (tracker != null) {
                    tracker.onExit();
                }

            }
        });
    }

    public static void onKillProcess() {
        TrackerExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // The registry's tracker is used through IKillProcess here, which is all this call
                // needs.
                IKillProcess tracker = TrackerRegistry.getTracker();
                if (tracker != null) {
                    tracker.onKillProcess();
                }

            }
        });
    }

    /**
     * Timestamps are taken here on the caller's thread, unlike the account calls, so they mark the
     * moment of the pause rather than when the task runs.
     */
    public static void onPause(ComponentName componentName) {
        onPause(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
    }

    /**
     * The event is converted to a SingleEvent before delivery: module id, event id and params
     * carry over, both long arguments are 0, and control is not passed on.
     */
    public static void onPublicEvent(final PublicEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "invalid parameters onPublicEvent");
        } else {
            String moduleId = event.getModuleId();
            if (TextUtils.isEmpty(moduleId)) {
                event.setModuleId(TrackerConfig.getModuleId());
                moduleId = event.getModuleId();
            }

            if (!RuleUtil.isLegalModuleId(moduleId)) {
                LogUtil.e(TAG, "onPublicEvent invalid moduleId:" + moduleId);
            } else {
                String eventId = event.getEventId();
                if (!RuleUtil.isLegalEventId(eventId)) {
                    LogUtil.e(TAG, "onPublicEvent invalid eventId:" + eventId);
                } else {
                    TrackerExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            ITracker tracker = TrackerRegistry.getTracker();
                            if (tracker != null) {
                                if (TestUtil.isLogSensitiveTestMode()) {
                                    LogUtil.d(Tracker.TAG, "publicEvent:" + String.valueOf(event));
                                }

                                // Both branches forward the params, because the first one is only
                                // taken when params is null.
                                tracker.onSingleEvent(event.getParams() == null && event.getControl() == null ? new SingleEvent(event.getModuleId(), event.getEventId(), 0L, 0L, null) : new SingleEvent(event.getModuleId(), event.getEventId(), 0L, 0L, event.getParams()));
                            }

                        }
                    });
                }
            }
        }
    }

    public static void onResume(ComponentName componentName) {
        onResume(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
    }

    /**
     * The task keeps a reference to the caller's event, so later changes to it may be seen when
     * the task runs.
     */
    public static void onSingleEvent(final SingleEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "invalid parameters onSingleEvent");
        } else {
            String moduleId = event.getModuleId();
            if (TextUtils.isEmpty(moduleId)) {
                event.setModuleId(TrackerConfig.getModuleId());
                moduleId = event.getModuleId();
            }

            if (!RuleUtil.isLegalModuleId(moduleId)) {
                LogUtil.e(TAG, "onSingleEvent invalid moduleId:" + moduleId);
            } else {
                String eventId = event.getEventId();
                if (!RuleUtil.isLegalEventId(eventId)) {
                    LogUtil.e(TAG, "onSingleEvent invalid eventId:" + eventId);
                } else {
                    TrackerExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            ITracker tracker = TrackerRegistry.getTracker();
                            if (tracker != null) {
                                if (TestUtil.isLogSensitiveTestMode()) {
                                    LogUtil.d(Tracker.TAG, "singleEvent:" + String.valueOf(event));
                                }

                                tracker.onSingleEvent(event);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same checks as onSingleEvent, but this event is never logged, even in test mode.
     */
    public static void onTraceEvent(final TraceEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "event is null onTraceEvent");
        } else {
            String moduleId = event.getModuleId();
            if (TextUtils.isEmpty(moduleId)) {
                event.setModuleId(TrackerConfig.getModuleId());
                moduleId = event.getModuleId();
            }

            if (!RuleUtil.isLegalModuleId(moduleId)) {
                LogUtil.e(TAG, "onTraceEvent invalid moduleId:" + moduleId);
            } else {
                String eventId = event.getEventId();
                if (!RuleUtil.isLegalEventId(eventId)) {
                    LogUtil.e(TAG, "onTraceEvent invalid eventId:" + eventId);
                } else {
                    TrackerExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            ITracker tracker = TrackerRegistry.getTracker();
                            if (tracker != null) {
                                tracker.onTraceEvent(event);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Runs synchronously. If no tracker is registered yet, the WebView is not registered and
     * nothing retries.
     */
    public static void registerWebview(WebView view) {
        ITracker tracker = TrackerRegistry.getTracker();
        if (tracker != null) {
            tracker.registerWebview(view);
        }
    }

    /**
     * Returns defaultVal unchanged; moduleId and eventId are not consulted.
     */
    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultVal) {
        return defaultVal;
    }

    /**
     * Calls with a null component or a non-positive timestamp are dropped without logging.
     * Throwable is caught inside the task, so a failing tracker call only logs its message.
     */
    public static void onPause(final ComponentName componentName, final long curStamp, final long upTimeStamp) {
        if (componentName != null && curStamp > 0L && upTimeStamp > 0L) {
            TrackerExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        ITracker tracker = TrackerRegistry.getTracker();
                        if (tracker != null) {
                            tracker.onPause(componentName, curStamp, upTimeStamp);
                        }
                    } catch (Throwable throwable) {
                        LogUtil.e(Tracker.TAG, "onPause error " + throwable.getMessage());
                    }

                }
            });
        }

    }

    /**
     * Same validation and error handling as onPause, forwarded to the tracker's onResume.
     */
    public static void onResume(final ComponentName componentName, final long curStamp, final long upTimeStamp) {
        if (componentName != null && curStamp > 0L && upTimeStamp > 0L) {
            TrackerExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        ITracker tracker = TrackerRegistry.getTracker();
                        if (tracker != null) {
                            tracker.onResume(componentName, curStamp, upTimeStamp);
                        }
                    } catch (Throwable throwable) {
                        LogUtil.e(Tracker.TAG, "onResume error " + throwable.getMessage());
                    }

                }
            });
        }

    }

    /**
     * Overload for the second WebView type, routed to the tracker's registerWebView method; like
     * the first overload, it runs on the caller's thread.
     */
    public static void registerWebview(com.vivo.v5.webkit.WebView webview) {
        ITracker tracker = TrackerRegistry.getTracker();
        if (tracker != null) {
            tracker.registerWebView(webview);
        }
    }
}
