/*
 * Turns the system close-system-dialogs broadcast into home-press callbacks for any number of
 * registered listeners. The reason extra picks the callback: home key calls onHomePressed, recent
 * apps calls onHomeLongPressed, and any other or missing reason calls nothing. startWatch and
 * stopWatch register and unregister one receiver on the given context and are paired through a
 * flag.
 */
package com.vivo.upgrade.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class HomeWatcher {
    static final String TAG = "VivoBrowser.HomeWatcher";

    private Context mContext;
    private IntentFilter mFilter;
    private InnerReceiver mRecevier;
    /**
     * A list, not a set: adding the same listener twice makes it called twice, and each remove
     * drops one copy.
     */
    private ArrayList<OnHomePressedListener> mListenerList = new ArrayList<OnHomePressedListener>();
    /**
     * Makes repeated startWatch calls register once, and makes stopWatch before startWatch, or a
     * second stopWatch, do nothing instead of having unregisterReceiver throw.
     */
    private boolean mIsRegister = false;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mRecevier = new InnerReceiver();
    }

    public void addOnHomePressedListener(OnHomePressedListener listener) {
        mListenerList.add(listener);
    }

    public void removeOnHomePressedListener(OnHomePressedListener listener) {
        mListenerList.remove(listener);
    }

    public void startWatch() {
        if (mRecevier != null && !mIsRegister) {
            mIsRegister = true;
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    public void stopWatch() {
        if (mRecevier != null && mIsRegister) {
            mIsRegister = false;
            mContext.unregisterReceiver(mRecevier);
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    Log.d(TAG, "action:" + action + ",reason:" + reason);
                    // Listeners are iterated directly, so a callback must not add or remove
                    // listeners, or the list iterator throws ConcurrentModificationException.
                    if (!mListenerList.isEmpty()) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            for (OnHomePressedListener listener : mListenerList) {
                                listener.onHomePressed();
                            }
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            for (OnHomePressedListener listener : mListenerList) {
                                listener.onHomeLongPressed();
                            }
                        }
                    }
                }
            }
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
