/*
 * Receives calls from the public tracker interface and routes them. Each event is matched to a
 * ModuleInfo and passed to EventDispatcher, or dropped with a warning when no module is found.
 * Account changes go to preferences, resume and pause begin and end the duration session, and exit
 * and kill release the dispatcher. The constructor publishes the instance that getInstance
 * returns.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.webkit.WebView;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.EventReporter;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.prefs.PrefsStore;
import com.vivo.vcodeimpl.process.KillProcessRegistry;

/**
 * The tracker: resolves each event's module and hands the event to the dispatcher, which stores
 * and reports it; resume/pause mark session time; exit and kill flush what is held.
 */
public final class TrackerImpl implements ITracker {
    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);
    private static volatile TrackerImpl sInstance;

    public TrackerImpl() {
        sInstance = this;
    }

    public static TrackerImpl getInstance() {
        return sInstance;
    }

    private ModuleInfo resolve(String moduleId) {
        // ModuleIdManager looks the id up. A null result is the only case in which the three event
        // methods below drop the event.
        ModuleInfo moduleInfo = ModuleIdManager.getOrLoadModuleInfo(moduleId);
        if (moduleInfo == null) {
            LogUtil.w(TAG, "module not registered, event dropped: " + moduleId);
        }
        return moduleInfo;
    }

    @Override
    public void onSingleEvent(SingleEvent event) {
        ModuleInfo moduleInfo = resolve(event.getModuleId());
        if (moduleInfo != null) {
            EventDispatcher.getInstance().onSingleEvent(moduleInfo, event);
        }
    }

    @Override
    public void onTraceEvent(TraceEvent event) {
        ModuleInfo moduleInfo = resolve(event.getModuleId());
        if (moduleInfo != null) {
            EventDispatcher.getInstance().onTraceEvent(moduleInfo, event);
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        ModuleInfo moduleInfo = resolve(event.getModuleId());
        if (moduleInfo != null) {
            EventDispatcher.getInstance().onDataEvent(moduleInfo, event);
        }
    }

    @Override
    public void manualReport() {
        // Asks for an upload of every module id ModuleIdManager lists, one call per id.
        for (String moduleId : ModuleIdManager.getModuleIds()) {
            EventReporter.getInstance().uploadModule(moduleId);
        }
    }

    @Override
    public void onAccountSignIn(String id, int type, long time, long upTime, long realTime) {
        // Only the id and type are stored; the three time values are not kept.
        PrefsStore.AccountPrefs.setAccountId(id);
        PrefsStore.AccountPrefs.setAccountType(type);
    }

    @Override
    public void onAccountSignOut(long time, long upTime, long realTime) {
        // Removes the stored account through PrefsStore; the time values are not used.
        PrefsStore.AccountPrefs.clearAccount();
    }

    @Override
    public void onResume(ComponentName componentName, long curStamp, long upTimeStamp) {
        // Passes the wall-clock and uptime stamps to DurationEvent; the component name is not
        // used.
        DurationEvent.getInstance().begin(curStamp, upTimeStamp);
    }

    @Override
    public void onPause(ComponentName componentName, long curStamp, long upTimeStamp) {
        DurationEvent.getInstance().end(curStamp, upTimeStamp);
    }

    @Override
    public void onExit() {
        EventDispatcher.getInstance().release();
    }

    @Override
    public void onKillProcess() {
        // The kill registry is notified first, then the dispatcher gets the same release that
        // onExit does.
        KillProcessRegistry.getInstance().onKillProcess();
        EventDispatcher.getInstance().release();
    }

    @Override
    public void registerWebview(WebView webView) {
        // Registering a WebView only writes an info line and attaches nothing.
        LogUtil.i(TAG, "web view events are not collected");
    }

    @Override
    public void registerWebView(com.vivo.v5.webkit.WebView webView) {
        LogUtil.i(TAG, "web view events are not collected");
    }
}
