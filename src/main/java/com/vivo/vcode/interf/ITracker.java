/*
 * Declares the calls the facade forwards: activity pause and resume, account sign-in and sign-out
 * with wall, uptime and realtime stamps, the three event kinds, manual reporting, exit, and
 * WebView registration.
 */
package com.vivo.vcode.interf;

import android.content.ComponentName;
import android.webkit.WebView;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * The tracker behind the Tracker facade; every call comes on the tracker core thread.
 */
public interface ITracker extends IKillProcess {
    void manualReport();

    void onAccountSignIn(String id, int type, long time, long upTime, long realTime);

    void onAccountSignOut(long time, long upTime, long realTime);

    void onDataEvent(DataEvent event);

    void onExit();

    void onSingleEvent(SingleEvent event);

    void onTraceEvent(TraceEvent event);

    void onPause(ComponentName componentName, long curStamp, long upTimeStamp);

    void onResume(ComponentName componentName, long curStamp, long upTimeStamp);

    void registerWebview(WebView webView);

    /**
     * Distinct from registerWebview by the case of one letter and by taking the other WebView
     * class.
     */
    void registerWebView(com.vivo.v5.webkit.WebView webView);
}
