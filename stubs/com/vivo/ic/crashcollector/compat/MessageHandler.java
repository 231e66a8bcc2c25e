/*
 * Stand-in for the vendor crash-collector SDK's per-Android-version hook (not on any registry):
 * finishes the activity a main-thread message was launching, pausing or stopping when it crashed.
 */
package com.vivo.ic.crashcollector.compat;

import android.os.Message;

public interface MessageHandler {
    void handleToken(Message message);

    void handleObject(Message message);

    void handleCallback(Message message);

    void handleDelayed(Message message);
}
