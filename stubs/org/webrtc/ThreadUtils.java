/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 */
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {
    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
